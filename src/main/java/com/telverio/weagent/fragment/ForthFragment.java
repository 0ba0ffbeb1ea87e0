/*
 * Shows the signed-in agent's account page: the account number, the display name and a round
 * avatar, plus entries to the profile, password, about and phone-service screens and a logout
 * confirmation. Changing the avatar starts with a tap on the image and goes through the picker
 * popup to the camera or the gallery, then to a square 250×250 crop. onActivityResult saves the
 * crop locally and starts UploadTask, which then calls showAvatar to redisplay it. showAvatar
 * reads the per-user file under FILE_AVATAR_PATH if it exists. Otherwise it downloads the avatar
 * on a worker thread and hands the bitmap to a main-thread Handler, which shows it and caches it.
 * Request codes 1 (camera), 2 (gallery) and 0 (crop) link each started activity to its branch in
 * onActivityResult.
 */
package com.telverio.weagent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.AboutUs;
import com.telverio.weagent.activity.ChangePasswod;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.activity.PhoneService;
import com.telverio.weagent.activity.SetMyInfoActivity;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.ui.smartimage.SmartImageView;
import com.telverio.weagent.ui.smartimage.WebImage;
import com.telverio.weagent.util.ImageUtils;
import com.telverio.weagent.util.Interface;
import com.telverio.weagent.util.RPCJsonInter;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.User;
import com.telverio.weagent.util.Util;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ForthFragment extends BaseFragment implements OnClickListener,Interface {

	/**
	 * Width and height in pixels of the thumbnail decoded from the locally cached avatar. This is
	 * not the crop request code, which is 0.
	 */
	private static final int CROP = 200;
	private static final String TAG = ForthFragment.class.getSimpleName();
	/**
	 * Remote base path. getAvatarFileName() is appended to it when the avatar has to be
	 * downloaded.
	 */
	public static final String UPYUN_AVATAR_PATH="http://avatar-bucket.example/avatar/";
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/WeAgent/";
	public static final String FILE_CAMERA_PATH = FILE_SAVEPATH + "/Camera/";
	public static final String FILE_PORTRAIT_PATH = FILE_SAVEPATH+ "/Portrait/";
	public static final String FILE_AVATAR_PATH = FILE_SAVEPATH + "/Avatar/";
	private SelectPicPopupWindow menuWindow;
	/**
	 * Camera output Uri set by getCameraCacheUri(). It is kept in a field because a camera result
	 * (request 1) is cropped from this Uri, not from the returned Intent.
	 */
	private Uri origUri;
	private SmartImageView face;
	/**
	 * Timestamped local file holding the last crop, which UploadTask uploads. It is null when
	 * external storage was not mounted at save time.
	 */
	private String portraitPath;
	private TextView CountNum;
	private TextView mTextView;
	private TextView mName;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private SharedPreferences sp;
	private ProgressDialog uploadDialog;
	private RPCJsonInter rpcJsonInter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_forth, null);
		// Stores this fragment as the Interface callback in User's static field, so code that
		// holds that field can call activityClose() below.
		User.activityClose = this;// 设置退出方法
		CountNum = (TextView) mView.findViewById(R.id.count_num);
		sp = getActivity().getSharedPreferences("weAgent", Context.MODE_PRIVATE); 

		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// The shared helper must be bound to the private weAgent preferences before any getter
		// reads from it, including initName() and getAvatarFileName().
		mSharedPreferenceUtil.setUser(sp);
		rpcJsonInter = new RPCJsonInter(getActivity());

		CountNum.setText(mSharedPreferenceUtil.getUserAccount());
		CountNum.setText(mSharedPreferenceUtil.getUserAccount());

		CountNum = (TextView) mView.findViewById(R.id.count_num);
		mTextView = (TextView) mView.findViewById(R.id.title_view);
		mTextView.setText("我的账户");
		mName = (TextView) mView.findViewById(R.id.my_name);
		//从本地获取用户名，若无则设置为未设置
		mName.setText(initName());
		// Fetches the current name from the server in the background. The locally stored name
		// shown above stays until IndexTask returns a different one.
		new IndexTask().execute();
		mView.findViewById(R.id.ll_my_info).setOnClickListener(this);
		mView.findViewById(R.id.title_relativelayout).setVisibility(View.INVISIBLE);
		// Spinner dialog that UploadTask shows before it starts and dismisses on both success and
		// failure.
		uploadDialog = new ProgressDialog(mActivity);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("上传图片");
		// 获取头像
		face = (SmartImageView) mView.findViewById(R.id.my_image);
		showAvatar();
		
		mView.findViewById(R.id.forth_relativelayout4).setOnClickListener(this);

		mView.findViewById(R.id.forth_relativelayout2).setOnClickListener(this);

		mView.findViewById(R.id.forth_relativelayout3).setOnClickListener(this);
		mView.findViewById(R.id.tologin).setOnClickListener(this);

		// The popup's take-photo and pick-photo items are handled by itemsOnClick, which dismisses
		// the popup first.
		menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(mView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the name and the avatar on every start, so values changed while another screen
		// was in front appear on return.
		mName.setText(initName());
		showAvatar();
	}

	/**
	 * 初始化用户姓名
	 * 
	 * @return String类型
	 */
	private String initName() {
		String name = mSharedPreferenceUtil.getName();
		Log.i("getName()", name);
		if ("".equals(name)) {
			name = "未设置";
		}
		return name;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;// 图片的路径
		// A cancelled camera, gallery or crop screen only logs and
		// changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			Log.i(TAG, "RESULT_IS_NOT_OK");
		} else { // 调用裁剪放回
			Bitmap photo = null;
			Uri uri = null;
			switch (requestCode) {
			// The camera wrote its picture to origUri through EXTRA_OUTPUT, so the crop starts
			// from that Uri. With storage unmounted nothing happens.
			case 1: // 拍照
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActionCrop(origUri);// 拍照后裁剪
				}
				break;
			case 2: // 图片库
				if (data != null) {
					uri = data.getData();
					startActionCrop(uri);// 选图后裁剪
				}
				break;
			case 0: // 裁剪
				if (data != null) {
					// return-data was set in startActionCrop, so the cropped bitmap arrives inline
					// as the data extra.
					photo = data.getParcelableExtra("data");

					try {
						// 头像保存
						portraitPath = getPortraitPath();
						ImageUtils.saveImageToSD(mActivity, portraitPath, photo, 100);
						path = FILE_AVATAR_PATH+ getAvatarFileName();
						ImageUtils.saveImageToSD(mActivity,path , photo, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
					recycleBitmap(photo);
				}
				// The upload is started once a portrait path is set, even when the crop returned no data.
				if (portraitPath != null) {
					new UploadTask().execute();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every navigation branch. The logout branch builds its own Intent
		// inside the dialog listener.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_my_info:
			intent.setClass(getActivity(), SetMyInfoActivity.class);
			intent.putExtra("CountNum", CountNum.getText());
			// Passes the local cache path of the avatar, not the remote one.
			intent.putExtra("avatar", FILE_AVATAR_PATH + getAvatarFileName());
			intent.putExtra("name", mName.getText());
			startActivity(intent);
			break;
		case R.id.forth_relativelayout4:
			intent.setClass(mActivity, ChangePasswod.class);
			startActivity(intent);
			break;
		case R.id.forth_relativelayout2:
			intent.setClass(mActivity, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.forth_relativelayout3:
			intent.setClass(mActivity, PhoneService.class);
			startActivity(intent);
			break;
		case R.id.tologin:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			// The positive button clears the stored keep-login flag, records a custom logout
			// event, opens Login and finishes the host. The negative button only closes the
			// dialog.
			builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSharedPreferenceUtil.setIsKeepLoginFalse();
					Properties prop = new Properties();
					prop.setProperty("类型","注销次数");
					StatService.trackCustomKVEvent(mActivity, "注销", prop);
					Intent intent = new Intent();
					intent.setClass(mActivity, Login.class);
					startActivity(intent);
					mActivity.finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			}).setTitle("注销").setMessage("您确定要注销吗？").create().show();
			break;
		}
	}

	@Override
	public void activityClose() {
		// Finishes the host activity, not just this fragment.
		this.mActivity.finish();
	}

	private class IndexTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on a worker thread. The returned string is handled on the main thread in
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... params) {
			//重设名字
			return rpcJsonInter.index(getActivity());
		}

		@Override
		protected void onPostExecute(String name) {
			// For this reply the user is sent to Login and the host activity is finished. The name
			// check below still runs afterwards.
			if("invalid diploma".equals(name)){
				Toast.makeText(getActivity(), "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), Login.class);
				startActivity(intent);
				getActivity().finish();
			}
			// A null or empty reply, or a name equal to the local one, leaves the label unchanged.
			// A null reply fails both equals calls before name!=null is reached.
			if (!"".equals(name)&& !initName().equals(name) && name!=null ) {
				mName.setText(name);
			}
		}
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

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
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraCacheUri());
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 选择图片库图片
	 */
	protected void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); // 相片类型
		startActivityForResult(intent, 2);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startActionCrop(Uri uri) {
		// Uses the crop action with a 1:1 frame and a 250×250 output returned inline as a bitmap
		// rather than written to a file. The result comes back with request code 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250); // 输出图片大小
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Used both as the remote key and as the path below FILE_AVATAR_PATH. For example, user id 42
	 * gives "42/weagent_avatar_42.jpg".
	 */
	private String getAvatarFileName() {
		String userId = this.mSharedPreferenceUtil.getUserId();
		return userId + "/weagent_avatar_" + userId + ".jpg";
	}

	/**
	 * 上传头像任务
	 */
	private class UploadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploadDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag = true;
			String fileName = getAvatarFileName();
			RPCJsonInter rpcInter = new RPCJsonInter(mActivity);
			// The labeled block lets either failure skip the remaining steps, leaving flag false.
			yun: {
				String ret = rpcInter.uploadAvatar(fileName);
				// The RPC call must reply with exactly this code before the file goes to the
				// storage service. Any other reply ends the task with false.
				if (!ret.equals("120100")) {
					flag = false;
					uploadDialog.dismiss();
					break yun;
				}
				File avatarFile = new File(portraitPath);
				String u=null;
				// A missing portrait file leaves u null, which counts as a failed upload, the same
				// as an empty reply from Uploader.
				if (avatarFile.exists()) {
					u = Uploader.upload(fileName,
							avatarFile.getAbsolutePath());
				}
				if (TextUtils.isEmpty(u)) {
					flag = false;
					uploadDialog.dismiss();
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// showAvatar loads the cache file if onActivityResult managed to write it, and
				// downloads the new upload otherwise.
				showAvatar();
				uploadDialog.dismiss();
			}
		}

	}

	private void ToastMessage(Activity mActivity, String string) {
		Toast.makeText(mActivity, string, Toast.LENGTH_SHORT).show();
	}

	private void showAvatar() {
		Log.i(TAG, "GET_PIC");
		// 处理获取图片后的操作
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap;
				// what 1 carries a downloaded bitmap. The worker sends -1 when the download gives
				// null, which falls back to the default drawable.
				if (msg.what == 1) {
					// 网络获取；
					Log.i(TAG, "获取又拍云图片");
					bitmap = (Bitmap) msg.obj;
				} else {
					// 获取失败，设置默认图片；
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.aa);
				}

				face.setImageBitmap(Util.toRoundBitmap(bitmap));
				String path = FILE_AVATAR_PATH + getAvatarFileName();
				try {
					// Only a downloaded avatar is written to the cache path, not the default image.
					// Later calls then load it locally instead of downloading it again.
					if (msg.what == 1) {
						ImageUtils.saveImageToSD(null, path, bitmap, 100);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				recycleBitmap(bitmap);
			}
		};
		// 获取图片过程
		String path = FILE_AVATAR_PATH + getAvatarFileName();
		File file = new File(path);
		// Cache hit: decodes a CROP×CROP (200×200) thumbnail synchronously, with no network access
		// and no Handler.
		if (file.exists()) {
			Log.i(TAG, "获取本地图片");
			Bitmap bitmap = ImageUtils.loadImgThumbnail(path, CROP, CROP);
			face.setImageBitmap(Util.toRoundBitmap(bitmap));
			recycleBitmap(bitmap);
		} else {
			final String avatar = UPYUN_AVATAR_PATH + getAvatarFileName();
			// Cache miss: downloads on a plain thread so the network call stays off the main
			// thread, then posts the result to the handler.
			new Thread() {
				@Override
				public void run() {
					WebImage webImage = new WebImage(avatar);
					Bitmap bitmap = webImage.getBitmap(mActivity);
					if (bitmap != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			}.start();

		}
	}

	/**
	 * 临时存储获取的头像
	 * 
	 * @return
	 */
	private Uri getCameraCacheUri() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_CAMERA_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The timestamp has second resolution, so two captures within the same second get the
			// same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());

			String origPath = FILE_CAMERA_PATH + "camera" + timeStamp + ".jpg";
			origUri = Uri.fromFile(new File(origPath));
			return origUri;
		} else {
			ToastMessage(mActivity, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	/**
	 * Builds a name the same way as getCameraCacheUri, but under the Portrait folder. When storage
	 * is unmounted it shows a toast and returns null, and then onActivityResult starts no upload
	 * unless an earlier path is still set.
	 */
	private String getPortraitPath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_PORTRAIT_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			return FILE_PORTRAIT_PATH + "portrait" + timeStamp
					+ ".jpg";
		} else {
			ToastMessage(mActivity, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	private void recycleBitmap(Bitmap bitmap) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics library can
		// time how long this page is visible.
		MobclickAgent.onPageStart("ForthFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForthFragment");
	}

}
