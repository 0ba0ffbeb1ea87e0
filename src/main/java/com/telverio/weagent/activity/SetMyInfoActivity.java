/*
 * Lets the user edit their display name and avatar. onCreate fills the views from intent extras
 * and opens the keyboard on the name field after a short delay. Tapping the avatar opens a popup
 * that starts the camera or the gallery. Either result goes through the system crop action, and
 * the crop result is saved as a timestamped portrait file whose path is kept in portraitPath. When
 * a network is available, Save uploads that file (if there is one), caches a copy under the avatar
 * path and sends the name edit. A successful upload reloads the avatar through showAvatar, either
 * from the local cache or by download.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.fragment.ForthFragment;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.ui.smartimage.WebImage;
import com.telverio.weagent.util.FileUtils;
import com.telverio.weagent.util.FilterStrUtil;
import com.telverio.weagent.util.ImageUtils;
import com.telverio.weagent.util.RPCJsonInter;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑名字
 * 
 */
public class SetMyInfoActivity extends Activity implements OnClickListener {

	// 请求码
	private static final int REQUEST_CROP = 0;
	/**
	 * onActivityResult switches on these codes: the camera (1) and the gallery (2) both go on to
	 * startActionCrop, whose result comes back as 0.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;

	/**
	 * Built in onCreate with itemsOnClick and shown when the avatar is tapped.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类
	private EditText mName;// 个人名
	private TextView mSave;// 保存
	private ImageView myAvatar;// 头像
	private TextView myAccount;// 账号
	private static final boolean isAvatarChanged = false;
	private static final String TAG = SetMyInfoActivity.class.getSimpleName();
	private ProgressDialog uploadDialog;

	/**
	 * Set by getCameraCacheUri to the file the camera writes to. It is kept in a field because the
	 * camera result comes back in a later callback that needs it for cropping.
	 */
	private Uri origUri;

	private SharedPreferences sp;

	private String name;
	private SharedPreferenceUtil mSharedPreferenceUtil;

	private TextView mTitle;
	private SharedPreferenceUtil preferenceUtil;

	private RPCJsonInter rpcJsonInter;

	/**
	 * Empty until a crop is saved, and Save only uploads when it is non-empty. TextUtils.isEmpty
	 * also treats the null that getPortraitPath can return as empty.
	 */
	private String portraitPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_my_info);
		Intent intent = getIntent();
		// getExtras() must be non-null, and "name" must be present because its length is read
		// below.
		String CountNum = (String) intent.getExtras().get("CountNum");
		String strAvatar = intent.getExtras().getString("avatar");
		name = intent.getExtras().getString("name");

		// Runs after name is read, since initView puts name into the EditText and into the
		// preference singleton.
		initView();

		rpcJsonInter = new RPCJsonInter(this);

		mTitle.setText("编辑资料");

		mSave.setVisibility(View.VISIBLE);

		// The avatar extra is treated as a local image path, loaded as a 70x70 thumbnail and
		// rounded.
		myAvatar.setImageBitmap(Util.toRoundBitmap(ImageUtils.loadImgThumbnail(
				strAvatar, 70, 70)));

		myAccount.setText(CountNum);
		// The cursor goes to the end and then the whole name is selected, so typing replaces the
		// current name.
		mName.setSelection(name.length());
		mName.selectAll();
		// showSoftInput runs from the timer 300 ms later instead of during onCreate, so the
		// requestFocus below has already run when it fires.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mName, 0);
			}

		}, 300);
		mName.requestFocus();

		// UploadTask shows this dialog in onPreExecute and dismisses it on both the success and
		// the failure paths.
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("上传图片");

		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();

		// itemsOnClick is an instance field initializer, so it is already set when onCreate passes
		// it here.
		menuWindow = new SelectPicPopupWindow(SetMyInfoActivity.this, itemsOnClick);
		
		myAvatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 显示窗口
				menuWindow.showAtLocation(
						v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes first; ids other than the two photo options only close it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo:
				startActionCamera();
				break;
			case R.id.tv_pick_photo:
				startImagePick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拍照获取图片
	 */
	protected void startActionCamera() {
		Intent allIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT is set only when storage is mounted. Otherwise the camera starts without an
		// output file, and getCameraCacheUri, with its toast, is not called.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			allIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraCacheUri());
		}
		startActivityForResult(allIntent, REQUEST_CAMERA);

	}

	/**
	 * 从相册获取图片
	 */
	protected void startImagePick() {
		Intent allIntent = new Intent(Intent.ACTION_PICK);
		allIntent.setType("image/*");
		startActivityForResult(allIntent, REQUEST_PICK);
	}

	/**
	 * Get a cache path from Uri
	 */
	private Uri getCameraCacheUri() {
		Uri uri;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// FILE_CAMERA_PATH is joined directly with the file name, so it must end with a
			// separator. The name is "camera", a 14-digit second-resolution timestamp and ".jpg",
			// so two captures in the same second share a file.
			File saveDir = new File(ForthFragment.FILE_CAMERA_PATH);
			if (saveDir.exists() == false) {
				saveDir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String origPath = ForthFragment.FILE_CAMERA_PATH + "camera"
					+ timeStamp + ".jpg";
			origUri = Uri.fromFile(new File(origPath));

			uri = origUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			uri = null;
		}
		return uri;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, and origUri and portraitPath keep their
		// previous values.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CROP:
			if (data != null) {
				// startActionCrop asks for return-data, so the 250x250 crop comes back as a bitmap
				// in the "data" extra.
				Bitmap bitmap = data.getParcelableExtra("data");
				try {

					// portraitPath is set before saving, so if the save throws it names a file
					// that does not exist, and UploadTask's exists() check then makes the upload
					// return false.
					portraitPath = getPortraitPath();
					ImageUtils.saveImageToSD(SetMyInfoActivity.this,
							portraitPath, bitmap, 100);
					myAvatar.setImageBitmap(bitmap);

					String path = ForthFragment.FILE_AVATAR_PATH
							+ getAvatarFileName();
					ImageUtils.saveImageToSD(SetMyInfoActivity.this,
							portraitPath, bitmap, 100);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// recycleBitmap has an empty body, so the bitmap is not recycled here.
				recycleBitmap(bitmap);
			}
			break;
		case REQUEST_CAMERA:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The photo is read from origUri, saved when the camera was started, because with
				// EXTRA_OUTPUT the returned data cannot be relied on to carry it.
				startActionCrop(origUri);// 拍照后裁剪
			}
			break;
		case REQUEST_PICK:
			if (data != null) {
				// The picked image's content Uri is passed straight to the crop action.
				Uri uri = data.getData();
				startActionCrop(uri);// 选图后裁剪
			}
			break;
		}
	}

	/**
	 * For user id "42" this gives "42/weagent_avatar_42.jpg". The same name is the upload key, the
	 * local cache suffix under FILE_AVATAR_PATH and the download path.
	 */
	private String getAvatarFileName() {
		String userId = mSharedPreferenceUtil.getUserId();
		return userId + "/weagent_avatar_" + userId + ".jpg";
	}

	private void showAvatar() {

		// The no-argument Handler binds to the calling thread's looper. showAvatar is called from
		// onPostExecute, so handleMessage runs on the main thread, where the ImageView can be
		// updated. A what of 1 carries the downloaded bitmap, and any other value falls back to
		// the bundled drawable.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = null;
				if (msg.what == 1) {
					Log.i(TAG, "获取又拍云图片");
					bitmap = (Bitmap) msg.obj;
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.aa);
				}
				myAvatar.setImageBitmap(Util.toRoundBitmap(bitmap));
				String avatarPath = ForthFragment.FILE_AVATAR_PATH
						+ getAvatarFileName();

				try {
					// Only a downloaded avatar is cached locally, not the default image. Later
					// calls then take the local branch.
					if (msg.what == 1) {
						ImageUtils.saveImageToSD(null, avatarPath, bitmap, 100);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				recycleBitmap(bitmap);
			}
		};

		String avatarPath = ForthFragment.FILE_AVATAR_PATH
				+ getAvatarFileName();
		File avatarFile = new File(avatarPath);
		// The local cache is checked first (a 200x200 thumbnail); the network is used only when no
		// cached file exists.
		if (avatarFile.exists()) {
			Log.i(TAG, "获取本地图片");
			Bitmap bitmap = ImageUtils.loadImgThumbnail(avatarPath, 200, 200);
			myAvatar.setImageBitmap(Util.toRoundBitmap(bitmap));

			recycleBitmap(bitmap);
		} else {
			final String avatar = "http://img-bucket.example/avatar/"
					+ getAvatarFileName();
			// The download runs on a plain thread and posts what 1 with the bitmap, or -1 when
			// getBitmap returns null.
			new Thread() {
				public void run() {
					WebImage webImage = new WebImage(avatar);
					Bitmap bitmap = webImage.getBitmap(SetMyInfoActivity.this);
					if (bitmap != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
		}

	}

	/**
	 * Returns a new timestamped path under FILE_PORTRAIT_PATH, or null after a toast when external
	 * storage is not mounted.
	 */
	private String getPortraitPath() {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File saveDir = new File(ForthFragment.FILE_PORTRAIT_PATH);
			if (saveDir.exists() == false) {
				saveDir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			path = ForthFragment.FILE_PORTRAIT_PATH + "portrait" + timeStamp
					+ ".jpg";
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			path = null;
		}

		return path;
	}

	private void recycleBitmap(Bitmap bitmap) {
	}

	private void startActionCrop(Uri data) {
		// Requests a square 1:1 crop scaled to 250x250, returned inline (return-data) rather than
		// written to a file, and read back under REQUEST_CROP.
		Intent allIntent = new Intent("com.android.camera.action.CROP");
		allIntent.setDataAndType(data, "image/*");
		allIntent.putExtra("crop", "true");
		allIntent.putExtra("aspectX", 1);
		allIntent.putExtra("aspectY", 1);
		allIntent.putExtra("outputX", 250);
		allIntent.putExtra("outputY", 250);
		allIntent.putExtra("outputFormat", "JPEG");
		allIntent.putExtra("noFaceDetection", true);
		allIntent.putExtra("return-data", true);
		startActivityForResult(allIntent, REQUEST_CROP);
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		// The name row and the Save button both send clicks to this activity's onClick, which
		// switches on the view id.
		findViewById(R.id.ll_my_name).setOnClickListener(this);
		mName = (EditText) findViewById(R.id.et_my_name);
		mName.setText(name);

		myAccount = (TextView) findViewById(R.id.tv_my_account);
		myAvatar = (ImageView) findViewById(R.id.iv_my_avatar);

		mTitle = (TextView) findViewById(R.id.title_view);

		mSave = (TextView) findViewById(R.id.tv_save);
		mSave.setOnClickListener(this);

		// 得到preferemce
		sp = getSharedPreferences("weAgent", Context.MODE_PRIVATE);
		preferenceUtil = SharedPreferenceUtil.getInstance();
		preferenceUtil.setUser(sp);

		preferenceUtil.setName(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Without a network nothing is uploaded, cached or edited.
			if (Util.isNetworkAvailable(this)) {
				if (!TextUtils.isEmpty(portraitPath)) {
					// The upload runs asynchronously, while copyFile runs at once on the main
					// thread. The cache copy therefore exists before the upload finishes, and
					// showAvatar later finds it locally.
					new UploadTask().execute();

					// 缓存
					String path = ForthFragment.FILE_AVATAR_PATH
							+ getAvatarFileName();
					FileUtils.copyFile(portraitPath, path);
				}
				// 修改姓名
				new EditTask().execute();
			} else {
				Util.toast("保存失败,请连接网络", this);
			}
			break;
		default:
			break;
		}
	}

	public void title_button(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetMyInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetMyInfoActivity");
		MobclickAgent.onPause(this);
	}

	private class EditTask extends AsyncTask<Void, Void, String> {
		private JSONObject resJson;

		// 后台执行
		@Override
		protected String doInBackground(Void... params) {

			// The EditText is read inside doInBackground and written to the shared name field,
			// which onPostExecute then puts back into the view.
			name = mName.getText().toString();
			name = FilterStrUtil.filterStr(name);
			// An empty filtered name, or the placeholder text, skips the server call;
			// onPostExecute then shows the empty-name toast.
			if ("".equals(name) || "未设置".equals(name)) {
				return name;
			}

			resJson = rpcJsonInter.edit(name);
			try {
				// If the response has no "code", the catch falls through to returning name, which
				// cannot match the success code, so no success toast is shown.
				return resJson.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return name;
		}

		// 主线程中执行
		@Override
		protected void onPostExecute(String result) {
			mName.setText(name);
			// Only this exact result code updates the stored name and shows the success toast.
			if ("120300".equals(result)) {
				preferenceUtil.setName(name);// 更新个人信息
				// 提示成功
				Util.toast("保存成功!", SetMyInfoActivity.this);

			}
			if ("".equals(name) || "未设置".equals(name)) {
				Util.toast("姓名为空或含特殊字符!", SetMyInfoActivity.this);
			}
		}
	}

	private class UploadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploadDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Asks the server with uploadAvatar(fileName) first. Only when it returns the code
			// checked below is the portrait file sent with Uploader under the same name, and an
			// empty or null upload result counts as failure.
			String fileName = getAvatarFileName();
			String code = new RPCJsonInter(SetMyInfoActivity.this)
					.uploadAvatar(fileName);
			if (code.equals("120100")) {
				String result = null;
				File portrait = new File(portraitPath);
				if (portrait.exists()) {
					result = Uploader.upload(fileName,
							portrait.getAbsolutePath());
				}
				if(TextUtils.isEmpty(result)){
					uploadDialog.dismiss();
					return false;
				}else{
					return true;
				}
			} else {
				uploadDialog.dismiss();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a successful upload reloads the avatar and dismisses the dialog here; the
			// failure paths dismissed it in doInBackground.
			if (result) {
				showAvatar();
				uploadDialog.dismiss();
			}
		}

	}

}
