/*
 * Lets a signed-in user change their nickname, signature and avatar, and submits them to the
 * server together with the typed password. Tapping the avatar opens an image picker. The picked
 * image comes back through handleActivityResult, goes to a square crop activity, and the cropped
 * result is decoded, resized and kept in avatarBitmap. Save validates the form, turns any pending
 * avatar into a string and sends a ModifyUserInfoRequest; the uploading flag blocks repeat
 * requests until onAsyncTaskFinish. On success that callback updates the locally stored UserInfo,
 * evicts the avatar URL from Picasso's cache and finishes the activity.
 */
package com.drabelix.reader.internal.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlemex.task.APAsyncTask.OnAsyncTaskListener;
import com.lanlemex.util.APUtil;
import com.lanlemex.util.BitmapUtil;
import com.lanlemex.util.FileUtil;
import com.lanlemex.util.IOUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.drabelix.reader.internal.DimenIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.MyCropImageActivity;
import com.drabelix.reader.internal.cropimage.CropImage;
import com.drabelix.reader.internal.json.entity.UserInfo;
import com.drabelix.reader.internal.json.request.ModifyUserInfoRequest;
import com.drabelix.reader.internal.json.response.ModifyUserInfoResponse;
import com.drabelix.reader.internal.json.task.SimpleJsonTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.PicassoCaches;

import java.io.File;

public final class EditProfileFragment extends BaseFragment implements
		OnClickListener, OnAsyncTaskListener, OnActionBarListener {
	private APActionBar actionBar;
	private ImageView avatarView;
	private EditText nicknameInput, passwordInput, signatureInput;
	private Button saveButton;
	/**
	 * The cropped avatar waiting to be uploaded; null until a crop succeeds, and the previous
	 * bitmap is recycled whenever a new one replaces it.
	 */
	private Bitmap avatarBitmap;
	/**
	 * True from the moment a save request starts until its callback runs, so extra taps on save in
	 * between are ignored.
	 */
	private boolean uploading;

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 从相册选取图片后，进入裁剪界面
		if (requestCode == 9162
				&& resultCode == Activity.RESULT_OK) {
			// The picked image's Uri; the keyboard is hidden before the crop screen opens over
			// this form.
			Uri uri = data.getData();
			APUtil.hideSoftInputFromWindow(getActivity(), nicknameInput);
			// Every crop writes to the same "cropped" file in the cache directory, overwriting the
			// previous one; asSquare keeps the avatar square.
			CropImage.of(uri,
					Uri.fromFile(new File(getActivity().getCacheDir(),
							"cropped"))).asSquare()
					.start(getActivity(), MyCropImageActivity.class);
		} else if (requestCode == CropImage.REQUEST_CROP) {
			// 裁剪结果
			Bitmap bitmap = null;
			// A cancelled crop matches neither branch, so the current avatar stays as it is and no
			// message is shown.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				File file = BitmapUtil.getFromMediaUri(getActivity(), uri);
				if (file != null) {
					// The file is first decoded to about the avatarSize dimension, then forced to
					// 200 by 200 pixels whatever that dimension is.
					int reqWidth = getResources().getDimensionPixelSize(
							DimenIds.avatarSize);
					bitmap = BitmapUtil.decodeImage(file.getAbsolutePath(),
							reqWidth);
					if (bitmap != null) {
						bitmap = BitmapUtil.resize(bitmap, 200, 200);
					}
				}
				if (bitmap != null) {
					avatarView.setImageBitmap(bitmap);
					// The old bitmap is recycled only after the view already shows the new one, so
					// the ImageView never draws a recycled bitmap.
					if (avatarBitmap != null) {
						avatarBitmap.recycle();
						avatarBitmap = null;
					}
					avatarBitmap = bitmap;
				} else {
					Toast.makeText(getActivity(), "设置头像失败",
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == CropImage.RESULT_ERROR) {
				Toast.makeText(getActivity(), "设置头像失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(LayoutIds2.fragmentEditProfile, container, false);
		actionBar = (APActionBar) contentView
				.findViewById(ViewIds.actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("个人资料");
		actionBar.setOnActionBarListener(this);
		avatarView = (ImageView) contentView.findViewById(ViewIds.avatar);
		nicknameInput = (EditText) contentView.findViewById(ViewIds.nickname);
		passwordInput = (EditText) contentView.findViewById(ViewIds.password);
		signatureInput = (EditText) contentView.findViewById(ViewIds.signature);
		saveButton = (Button) contentView
				.findViewById(ViewIds.submit);
		avatarView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The form is filled from locally stored UserInfo; the password field is left empty, so
		// the user must type it on every save.
		UserInfo userInfo = UserInfo.readFromLocal(getActivity());
		Picasso.with(getActivity()).load(userInfo.getImage()).noPlaceholder()
				.skipMemoryCache().into(avatarView);
		nicknameInput.setText(userInfo.getNickname());
		signatureInput.setText(userInfo.getPersonalizedsignature());
		return contentView;
	}

	@Override
	public void onAction(APActionBar actionBar, int position, View itemView) {

	}

	@Override
	public void onActionUp(APActionBar actionBar) {
		getActivity().finish();
	}

	@Override
	public void onAsyncTaskFinish(String asyncId, Object result) {
		// The callback can arrive after the fragment is detached or while the activity is closing;
		// returning early then avoids touching a missing activity.
		if (getActivity() == null)
			return;
		if (getActivity().isFinishing())
			return;
		// Matches the id given to SimpleJsonTask.from in onClick; results carrying any other id
		// are ignored.
		if ("modify_user_info".equals(asyncId)) {
			ModifyUserInfoResponse response = (ModifyUserInfoResponse) result;
			dismissProgressDialog();
			// Cleared before the response is inspected, so every outcome, including a null
			// response, lets the user try again.
			uploading = false;
			if (response != null) {
				String ret = response.getRet();
				if ("1".equals(ret)) {
					getActivity().setResult(Activity.RESULT_OK);
					UserInfo userInfo = UserInfo
							.readFromLocal(getActivity());
					// The uid is replaced only when the response carries a non-empty one; nickname
					// and signature are taken from the form fields, not from the response.
					if (!TextUtils.isEmpty(response.getUid())) {
						userInfo.setUid(response.getUid());
					}
					userInfo.setNickname(nicknameInput.getText()
							.toString());
					userInfo.setPersonalizedsignature(signatureInput
							.getText().toString());
					userInfo.writeIntoLocal(getActivity());
					// The URL is the one already stored locally, which this method does not
					// change; removing its Picasso cache entry makes the next load of that URL
					// fetch the image again.
					String newImage = userInfo.getImage();
					if (!TextUtils.isEmpty(newImage)) {
						Object cache = PicassoCaches.getCache(Picasso.with(getActivity()));
						if (cache != null) {
							Request request = new Request.Builder(Uri.parse(newImage)).build();
							String cacheKey = PicassoCaches.createKey(request);
							PicassoCaches.remove(Picasso.with(getActivity()), cacheKey);
						}
					}
					APUtil.toast(getActivity(),
							"修改成功", Toast.LENGTH_SHORT);
					getActivity().finish();
				} else {
					// Codes 2, 3 and 4 get their own messages; any other code, including null,
					// falls back to the unknown-error text.
					String msg = "";
					if ("2".equals(ret)) {
						msg = "用户名已存在";
					} else if ("3".equals(ret)) {
						msg = "您输入的密码错误";
					} else if ("4".equals(ret)) {
						msg = "修改密码失败";
					}
					if (TextUtils.isEmpty(msg)) {
						msg = "未知错误";
					}
					APUtil.toast(getActivity(), msg,
							Toast.LENGTH_SHORT);
				}
			} else {
				// A null result is reported as a network error.
				APUtil.toast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (saveButton == v) {
			if (uploading) {
				return;
			}
			String nickname = nicknameInput.getText().toString();
			String password = passwordInput.getText().toString();
			String signature = signatureInput.getText().toString();
			if (TextUtils.isEmpty(nickname)) {
				APUtil.toast(getActivity(), "请输入昵称",
						Toast.LENGTH_SHORT);
				return;
			}
			// The length must be between 6 and 16 inclusive: 5 characters is rejected, 6 and 16
			// are accepted, and 17 is rejected.
			int length = password.length();
			if (!(length >= 6 && length <= 16)) {
				APUtil.toast(getActivity(), "请输入6到16位密码",
						Toast.LENGTH_SHORT);
				return;
			}
			ModifyUserInfoRequest request = new ModifyUserInfoRequest(
					getActivity());
			UserInfo userInfo = UserInfo.readFromLocal(getActivity());
			request.setUid(userInfo.getUid());
			request.setNickname(nickname);
			// The one typed password fills both the old-password and new-password fields of the
			// request.
			request.setOldpassword(password);
			request.setNewpassword(password);
			request.setPersonalizedsignature(signature);
			// An empty string is sent when no avatar was cropped or the bitmap has been recycled.
			String image = "";
			if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
				String directory = FileUtil
						.concatPath(FileUtil
								.getExternalPackageDir(getActivity()), "image");
				// The bitmap goes through a fixed file under the external package directory, is
				// read back as bytes, and the file is deleted; a failed read leaves the image
				// empty.
				File imageFile = new File(directory, "image_uploaded");
				BitmapUtil.saveIntoFile(avatarBitmap, imageFile, 60);
				byte[] bytes = IOUtil.readBytesFromFile(imageFile);
				imageFile.delete();
				image = bytes == null ? "" : APUtil.toHexString(bytes);
			}
			request.setImage(image);
			SimpleJsonTask task = SimpleJsonTask.from(getActivity(),
					"modify_user_info", this);
			task.configAndExecute(request, ModifyUserInfoResponse.class);
			// Set only after the task has started, and the progress dialog stays up until
			// onAsyncTaskFinish dismisses it.
			uploading = true;
			showProgressDialog(getString(StringIds.loading));
		} else if (avatarView == v) {
			Activity activity = getActivity();
			// The picker is started from the activity, not the fragment, so Android returns the
			// result to the activity with request code 9162, the code handleActivityResult checks
			// for.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			try {
				activity.startActivityForResult(intent, 9162);
			} catch (ActivityNotFoundException e) {
				// Thrown when no installed app can handle an image GET_CONTENT intent.
				Toast.makeText(activity, StringIds.noPickerApp, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
