/*
 * Search screen: a keyword box with text and voice input sits above four tabbed book lists (hot,
 * category, rank, recommended) hosted in FragmentTabs. Typed text sent by the search button or the
 * keyboard's search key goes through submitSearch, which opens BookSearchResultActivity. Voice
 * input runs through SpeechHelper, and SpeechResultListener appends the recognized text to the
 * box. The radio group switches tabs through syncTabSelection, using tag strings that must match
 * those registered in onCreateView.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.lanlemex.widget.FragmentTabs;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.BookSearchResultActivity;
import com.drabelix.reader.internal.device.SpeechHelper;

/**
 * 描 述：搜素.
 */

public class SearchFragment
    extends BaseFragment
    implements OnClickListener, OnCheckedChangeListener
{

    private LinearLayout searchLayout;
    private ImageView searchButton;
    private ImageView voiceButton;
    
    private RadioButton hotRadio;
    private RadioButton categoryRadio;
    private RadioButton rankRadio;
    private RadioButton recommendRadio;
    private FragmentTabs tabs;
    private SpeechHelper speechHelper;
    /**
     * One listener instance, created with the fragment, is passed to every listen call and appends
     * its results into searchInput.
     */
    private RecognizerDialogListener speechListener = new SpeechResultListener(this);
    

    /**
     * Package-private so SearchClearListener, SearchEditorListener and SpeechResultListener can
     * reach it.
     */
    EditText searchInput;

    public void onClick(final View clicked)
    {
        if (searchButton == clicked) {
            submitSearch();
        } else if (voiceButton == clicked) {
            APUtil.hideSoftInputFromWindow(getActivity(), searchInput);
            // The box is emptied before listening because speech results are appended to the
            // current text rather than replacing it.
            searchInput.setText(null);
            speechHelper.listen(speechListener);
        }
    }

    /**
     * checkedId is ignored; the tab is chosen from the radio buttons' checked states.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        syncTabSelection();
    }

    /**
     * Maps the checked radio to its tab tag, checking hot, category, rank, then recommended. If
     * none is checked, it falls back to hot and checks that radio. The group listener then calls
     * this method again, and that pass finds hot checked and selects the same tab.
     */
    private void syncTabSelection()
    {
        if (hotRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_hot");
        } else if (categoryRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_category");
        } else if (rankRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_rank");
        } else if (recommendRadio.isChecked()) {
            tabs.setCurrentTabByTag("tag_recommend");
        } else {
            hotRadio.setChecked(true);
            tabs.setCurrentTabByTag("tag_hot");
        }
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View content = inflater.inflate(LayoutIds2.fragment_search, container, false);
        this.searchLayout = (LinearLayout)content.findViewById(ViewIds.search_layout);
        this.searchInput = (EditText)content.findViewById(ViewIds.search_input);
        this.searchButton = (ImageView)content.findViewById(ViewIds.search_button);
        this.voiceButton = (ImageView)content.findViewById(ViewIds.voice_button);
        this.tabs = (FragmentTabs)content.findViewById(ViewIds.fragment_tabs);
        RadioGroup tabGroup = (RadioGroup)content.findViewById(ViewIds.tab_group);
        this.hotRadio= (RadioButton)content.findViewById(ViewIds.tab_hot);
        this.categoryRadio= (RadioButton)content.findViewById(ViewIds.tab_category);
        this.rankRadio = (RadioButton)content.findViewById(ViewIds.tab_rank);
        this.recommendRadio = (RadioButton)content.findViewById(ViewIds.tab_recommend);
        this.searchLayout.setOnClickListener(new SearchClearListener(this));
        this.searchInput.setOnEditorActionListener(new SearchEditorListener(this));
        this.searchButton.setOnClickListener(this);
        this.voiceButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // setup must run before addTab. The child fragment manager makes the tab fragments belong
        // to this fragment.
        this.tabs.setup(getActivity(), getChildFragmentManager(), ViewIds.tab_content);
        this.tabs.addTab("tag_hot", HotBookFragment.class, null);
        this.tabs.addTab("tag_category", CategoryListFragment.class, null);
        this.tabs.addTab("tag_rank", RankListFragment.class, null);
        this.tabs.addTab("tag_recommend", RecommendedBookFragment.class, null);
        // Released in onDestroy.
        this.speechHelper = new SpeechHelper(getActivity());
        return content;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the speech helper created in onCreateView.
        speechHelper.release();
    }

    @Override
    public void onResume(final boolean isFirst)
    {
        // Only when isFirst is true is the tab set from the radio state; later resumes keep
        // whichever tab is showing.
        if (isFirst) {
            syncTabSelection();
        }
    }

    final void submitSearch()
    {
        // Trimmed, so input made only of spaces, e.g. "   ", counts as empty and shows a toast
        // instead of searching.
        String keywords = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keywords)) {
            APUtil.toast(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT);
        } else {
            APUtil.hideSoftInputFromWindow(getActivity(), searchInput);
            Intent intent = new Intent(getActivity(), BookSearchResultActivity.class);
            intent.putExtra("key_search", keywords);
            // Searches started from this screen always send search_type "0" along with the
            // keywords.
            intent.putExtra("search_type", "0");
            startActivity(intent);
        }

    }

    
}
