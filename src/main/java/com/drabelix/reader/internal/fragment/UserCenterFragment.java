/*
 * User center: shows the cached profile, a menu of account actions and three settings rows, and
 * refreshes the profile from the server on every resume. onCreateView only binds views and creates
 * empty menu lists; refreshUserInfo fills everything, so it must run after view creation. It runs
 * again whenever stored state changes: after a settings toggle, a logout, a shelf-style choice or
 * a successful login reply. On resume the stored user is drawn at once, and if logged in, a login
 * request is sent with the stored credentials; onAsyncTaskFinish merges the reply into the stored
 * user and redraws. Menu ids 1–7 link createMenuItem to onItemClick.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlemex.adapter.OnItemBlockClickListener;
import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.lanlemex.widget.APActionDialog;
import com.lanlemex.widget.APPromptDialog;
import com.lanlemex.widget.ListLayout;
import com.lanlemex.widget.ListLayout.OnItemClickListener;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.BookHistoryActivity;
import com.drabelix.reader.internal.activity.SignActivity;
import com.drabelix.reader.internal.adapter.BlockAdapter;
import com.drabelix.reader.internal.entity.UserMenuItem;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.LoginKuaiTingRequest;
import com.drabelix.reader.internal.json.response.LoginKuaiTingResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述：个人中心. 
 */

public class UserCenterFragment extends BaseFragment implements OnClickListener, OnItemBlockClickListener,OnAsyncTaskListener,OnActionBarListener,OnItemClickListener {

    private APActionBar actionBar;
    private ImageView avatar;
    private TextView nicknameView;
    private TextView signatureView;
    private TextView experienceView;
    private TextView contributionView;
    private TextView reviewView;
    private ListLayout shelfList;
    private ListLayout settingsList;
    private List<UserMenuItem> shelfItems;
    private List<UserMenuItem> settingsItems;


    /**
     * Package-private so the logout confirm and cancel listeners can dismiss it; it is replaced
     * each time logout is chosen.
     */
    APPromptDialog logoutDialog;


    /**
     * UserCenterHandler returns early from a message once the activity is gone or finishing.
     */
    protected Handler handler = new UserCenterHandler(this);

    /**
     * Builds the menu entry for an id: 1 edit profile, 2 history, 3 share, 4 logout. Ids 5 and 6
     * are checkbox rows that read their current state from LocalPrefs, and 7 is shelf style with a
     * subtitle of grid or list. Any other id gets an id but no title. onItemClick switches on this
     * id, not on the list position.
     */
    private UserMenuItem createMenuItem(int index) {
        UserMenuItem menuItem = new UserMenuItem();
        menuItem.setId(index);
        switch (index) {
            case 1:
                menuItem.setTitle("修改个人资料");
                break;
            case 2:
                menuItem.setTitle("浏览历史");
                break;
            case 3:
                menuItem.setTitle("分享");
                break;
            case 4:
                menuItem.setTitle("注销");
                break;
            case 5:
                menuItem.setTitle("默认进入书架");
                menuItem.setCheckMode();
                menuItem.setChecked(LocalPrefs.isFirstIntoShelf(this.getActivity()));
                break;
            case 6:
                menuItem.setTitle("仅wifi下更新");
                menuItem.setCheckMode();
                menuItem.setChecked(LocalPrefs.isUpdateOnlyWifi(this.getActivity()));
                break;
            case 7:
                menuItem.setTitle("书架样式");
                if(LocalPrefs.isBookShelfGrid(getActivity())){
                	menuItem.setSubtitle("九宫格");
                }else{
                	menuItem.setSubtitle("列表");
                }               
                break;
        }
        return menuItem;
    }

    /**
     * Redraws the header and both menus from userInfo, or from the stored record when null is
     * passed. Both menu lists are cleared and rebuilt on every call, so checkbox states and the
     * shelf-style subtitle match LocalPrefs at that moment.
     */
    void refreshUserInfo(UserInfo userInfo){
    	if(userInfo == null){
        	userInfo = UserInfo.readFromLocal(this.getActivity());
        }
    	if(userInfo.isLogin()){
        	// The default avatar is set first, so a slow or failed Picasso load still leaves an
        	// image. skipMemoryCache makes Picasso skip its memory cache for this load.
        	this.avatar.setImageDrawable(this.getActivity().getResources().getDrawable(DrawableIds.default_avatar));
        	Picasso.with(this.getActivity()).load(userInfo.getImage()).noPlaceholder().skipMemoryCache().into(this.avatar);
        	this.nicknameView.setText(userInfo.getNickname());
        	this.signatureView.setText("个性签名: " + userInfo.getPersonalizedsignature());
        	// When logged in, a missing count shows as empty text; logged-out users see "0"
        	// instead.
        	if(!TextUtils.isEmpty(userInfo.getExperience())){
        		this.experienceView.setText(userInfo.getExperience());
    		}else{
    			this.experienceView.setText("");
    		}
        	if(!TextUtils.isEmpty(userInfo.getContributions())){
        		this.contributionView.setText(userInfo.getContributions());
    		}else{
    			this.contributionView.setText("");
    		}
        	if(!TextUtils.isEmpty(userInfo.getReviewcount())){
        		this.reviewView.setText(userInfo.getReviewcount());
    		}else{
    			this.reviewView.setText("");
    		}       	        	          	
        }else{
        	this.avatar.setImageDrawable(this.getActivity().getResources().getDrawable(DrawableIds.default_avatar));
        	this.nicknameView.setText("点击图标登录");
        	this.signatureView.setText("登录后您可以享受云同步以及更多特权");
        	this.experienceView.setText("0");
        	this.contributionView.setText("0");
        	this.reviewView.setText("0");
        }
    	// Logged in, the shelf menu holds ids 1, 2, 3, 4 (edit profile, history, share, logout);
    	// logged out, only 2 and 3. Positions therefore shift between the two states, which is why
    	// clicks are resolved by id.
    	this.shelfItems.clear();
    	if(userInfo.isLogin()){
    		this.shelfItems.add(createMenuItem(1));
		}
    	this.shelfItems.add(createMenuItem(2));
    	this.shelfItems.add(createMenuItem(3));
    	if(userInfo.isLogin()){
    		this.shelfItems.add(createMenuItem(4));
		}
    	this.shelfList.setDividerResourceId(LayoutIds2.list_divider);
    	this.shelfList.setAdapter(new BlockAdapter(getActivity(), shelfItems));
    	this.shelfList.setOnItemClickListener(this);
    	
    	this.settingsItems.clear();
    	this.settingsItems.add(createMenuItem(5));
    	this.settingsItems.add(createMenuItem(6));
    	this.settingsItems.add(createMenuItem(7));
    	this.settingsList.setDividerResourceId(LayoutIds2.list_divider);
    	// Only the settings adapter gets a block click listener, so checkbox taps reach
    	// onItemBlockClick with the row index.
    	BlockAdapter adapter = new BlockAdapter(getActivity(), settingsItems);
        adapter.setListView(settingsList);
        adapter.setItemBlockClickListener(this);
        this.settingsList.setAdapter(adapter);
        this.settingsList.setOnItemClickListener(this);
    } 

    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View content = inflater.inflate(LayoutIds2.fragment_user_center, container, false);
        this.actionBar = (APActionBar) content.findViewById(ViewIds.action_bar);
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setTitle("用户中心");
        this.actionBar.setOnActionBarListener(this);
        this.avatar = (ImageView) content.findViewById(ViewIds.avatar);
        this.nicknameView = (TextView) content.findViewById(ViewIds.nickname);
        this.signatureView = (TextView) content.findViewById(ViewIds.signature);
        this.experienceView = (TextView) content.findViewById(ViewIds.experience);
        this.contributionView = (TextView) content.findViewById(ViewIds.contributions);
        this.reviewView = (TextView) content.findViewById(ViewIds.review_count);
        this.shelfList = (ListLayout) content.findViewById(ViewIds.user_menu_list);
    	this.settingsList = (ListLayout) content.findViewById(ViewIds.settings_list);
    	this.avatar.setOnClickListener(this);
    	this.shelfItems = new ArrayList<UserMenuItem>();
    	this.settingsItems = new ArrayList<UserMenuItem>();
        return content;
    }

    @Override
    public void onAction(APActionBar actionBar, int id, View view) {
    }

    @Override
    public void onActionUp(APActionBar actionBar) {

    }

    @Override
    public void onClick(final View clicked) {
        // A tap on the avatar opens sign-in only when LocalPrefs.isLoggedIn is false; a logged-in
        // user gets no action. This check differs from the UserInfo.isLogin check used when
        // drawing.
        if(this.avatar == clicked){
        	if(!LocalPrefs.isLoggedIn(getActivity())){
        		Intent intent = new Intent(getActivity(),SignActivity.class);
        		intent.putExtra("todo", "todo_sign_in");
        		startActivity(intent);
        	}
        }
    }

	@Override
	public void onItemBlockClick(View parent, final View view, int index, int blockId) {
		if(index == 0){
			LocalPrefs.getEditor(getActivity()).putInt("is_first_into_shelf", (LocalPrefs.isFirstIntoShelf(getActivity()) ? 0 : 1)).commit();
			refreshUserInfo(null);
		}else if(1 == index){
			LocalPrefs.getEditor(getActivity()).putInt("is_update_only_wifi", (LocalPrefs.isUpdateOnlyWifi(getActivity()) ? 0 : 1)).commit();
			refreshUserInfo(null);
		}
		
	}


	@Override
	public void onItemClick(ListLayout parent, int position, View view) {
        // Looks up the tapped row in whichever list raised the event. An out-of-range position
        // leaves menuItem null, and the tap is ignored.
        UserMenuItem menuItem = null;
        if (shelfList == parent) {
        	 if (position >= 0 && position  < shelfItems.size()) {
                 menuItem = shelfItems.get(position);
             } 
        } else if (settingsList == parent) {
        	 if (position >= 0 && position  < settingsItems.size()) {
                 menuItem = settingsItems.get(position);
             } 
        }        
        if (menuItem != null) {
            switch (menuItem.getId()) {
            case 1:
                Intent intent = new Intent(getActivity(),SignActivity.class);
        		intent.putExtra("todo", "todo_modify_user_info");
        		startActivity(intent);
                break;
            case 2:
                startActivity(new Intent(getActivity(), BookHistoryActivity.class));
                break;
            case 3:
            	APUtil.handleShare(getActivity(), "分享", getString(StringIds.share_content));
                break;
            // A new prompt is built on each choice; its left button confirms and its right button
            // cancels.
            case 4:
           	    logoutDialog = APPromptDialog.Builder.from(getActivity())
            			.setMsg("确定要注销吗?")
            			.setLeftButton("确定", new LogoutConfirmListener(this))
            			.setRightButton("取消", new LogoutCancelListener(this))
            			.create();
           	    logoutDialog.show();
                break;
            // A row tap on ids 5 and 6 does nothing; their toggling happens through
            // onItemBlockClick.
            case 5:
                break;
            case 6:
                break;
            case 7:
            	// Offers grid (action 1) and list (action 2); BookshelfStyleListener saves the
            	// choice and redraws.
            	APActionDialog.Builder builder = new APActionDialog.Builder(getActivity());
                builder.setTitle("书架样式");
                builder.setOnActionDialogListener(new BookshelfStyleListener(this));
                builder.addAction(1, "九宫格");
                builder.addAction(2, "列表");
                APActionDialog actionDialog = builder.build();
                actionDialog.show();
          
            default:
                break;
            }
        }
    }

	@Override
	public void onResume(boolean isFirst) {
		// The stored user is drawn at once, before any network reply arrives.
		UserInfo userInfo = UserInfo.readFromLocal(getActivity());
		refreshUserInfo(userInfo);
		if(userInfo.isLogin()){
			// Logs in again with the stored username and password to fetch fresh profile data;
			// this fragment is the task listener, so the reply arrives in onAsyncTaskFinish.
			LoginKuaiTingRequest request = new LoginKuaiTingRequest(getActivity());
			request.setUsername(userInfo.getUsername());
			request.setPassword(userInfo.getPassword());
			SimpleJsonTask.from(getActivity(), null,this).configAndExecute(request, LoginKuaiTingResponse.class);
		}
	}

	
	public void onAsyncTaskFinish(String taskName, Object resp) {
    	// The reply can arrive after the fragment's activity is gone or finishing; then nothing is
    	// read or drawn.
    	if(getActivity() == null || getActivity().isFinishing()){
    		return;
    	}
    	if(resp != null){
    		LoginKuaiTingResponse loginResp = (LoginKuaiTingResponse)resp;
    		// ret "1" is the only value treated as success; any other reply leaves the stored data
    		// and the screen unchanged.
    		if(loginResp != null && "1".equals(loginResp.getRet())){
    			// The stored record is read again here rather than reusing the one from onResume.
    			// Profile fields are overwritten from the reply and saved before the redraw, and
    			// fields not set here, such as the password, keep the values just read.
    			UserInfo userInfo = UserInfo.readFromLocal(getActivity());
    			userInfo.setUid(loginResp.getUid()).setUsername(loginResp.getUsername())
    			          .setNickname(loginResp.getNickname()).setExperience(loginResp.getExperience())
    			          .setContributions(loginResp.getContributions()).setReviewcount(loginResp.getReviewcount())
    			          .setImage(loginResp.getImage()).setPersonalizedsignature(loginResp.getPersonalizedsignature())
    			          .writeIntoLocal(getActivity());
    			refreshUserInfo(userInfo);
    		}
    	}
    }
}
