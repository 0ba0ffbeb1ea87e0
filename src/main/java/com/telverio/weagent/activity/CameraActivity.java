/*
 * Runs a camera screen where the user takes up to eight photos, sees them as thumbnails in a
 * horizontal strip, deletes any of them and returns the path list to the caller. onCreate loads
 * the paths passed in, builds their thumbnails and waits for the preview surface, whose callback
 * opens the camera when the surface is created and releases it when the surface is destroyed. A
 * shot goes through takePicture, then picturecallback, which calls newFile, then TurnToSmallPic,
 * then addView. imageUrls is the shared state: the take button's limit, the delete buttons and the
 * save button all work on it.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.util.ImgListUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity {

	private SurfaceView cameraPreview;
	private LayoutInflater mInflater;
	private LinearLayout mGallery;
	/**
	 * Base folder on external storage, fixed when the class loads; newFile writes photos into the
	 * Camera subfolder below it.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WeAgent/";
	private static final String FILE_CAMERA_PATH = FILE_SAVEPATH + "/Camera/";
    private ProgressDialog progressDialog;
    private Camera camera;
    private Intent intent;
    /**
     * Paths of every photo on the strip. It is added to by TurnToSmallPic and removed from by the
     * delete buttons, and it is returned on save; onCreate replaces this initial list with the
     * caller's list.
     */
    private List<String> imageUrls = new ArrayList<String>();
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Photo limit: the take button works only while imageUrls holds fewer than this many paths.
	 */
	private int NUMBER = 8;
	private ImgListUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		util = new ImgListUtil(this);
		mInflater = LayoutInflater.from(this);
		// Photos the caller already has count toward the limit and show on the strip, so a second
		// visit continues the same set.
		imageUrls = getIntent().getStringArrayListExtra("imageUrls");
		for(String picPath: imageUrls){
			addView(picPath, 150, 200);
		}
		cameraPreview = (SurfaceView) findViewById(R.id.cammeraPreview);
		// The camera is opened only from surfaceCreated, because setPreviewDisplay needs a live
		// surface.
		cameraPreview.getHolder().addCallback(cameraPreviewCallback);
		findViewById(R.id.btnTakePic).setOnClickListener(btnClickHandler);
		findViewById(R.id.btnSave).setOnClickListener(btnClickHandler);
		findViewById(R.id.btnCancel).setOnClickListener(btnClickHandler);
		
	}
	/**
	 * 压缩图片使得图片大小为计算好的的大小
	 * @param path
	 * @param H_rectCut
	 * @param W_rectCut
	 */
	public void TurnToSmallPic(String path,int W_rectCut,int H_rectCut){
		// The path is recorded before compression, so it stays in the list even if saving the
		// smaller image fails; a null path (the shot could not be written) is not recorded.
		if (path != null) {
			imageUrls.add(path);
		}
		// picturecallback passes a 750 by 750 target here, so the rewritten file is smaller than
		// the raw shot.
		Bitmap bitmap = ImgListUtil.compressBySize(path, W_rectCut,H_rectCut);
		// The EXIF tag is read from the file newFile just wrote, before saveFile replaces it.
		int pic_degree = readPictureDegree(path);
		bitmap = rotate(bitmap,pic_degree);
		try {
			// Overwrites the original shot in place at JPEG quality 70; a failure is only logged,
			// and the path stays listed.
			saveFile(bitmap, path, 70);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加view可方便裁剪
	 * @param path
	 * @param W_rectCut
	 * @param H_rectCut
	 */
	public void addView(final String path,int W_rectCut,int H_rectCut){
		Bitmap bitmap_forShow = ImgListUtil.compressBySize(path, W_rectCut,H_rectCut);
		// Only the thumbnail passes through cutBitmap; the stored file is left as TurnToSmallPic
		// saved it.
		bitmap_forShow = util.cutBitmap(bitmap_forShow);
		mGallery = (LinearLayout) findViewById(R.id.ScrollLinearLayout);
		final View view = mInflater.inflate(R.layout.gallery_list, mGallery, false);
		ImageView btnDeletePic = (ImageView) view.findViewById(R.id.btnDelPic);
		// Each delete button holds its own row and path; List.remove(Object) drops the first equal
		// path.
		btnDeletePic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGallery.removeView(view);
				imageUrls.remove(path);
			}
		});
		ImageView img = (ImageView) view.findViewById(R.id.imageview);
		img.setImageBitmap(bitmap_forShow);
		mGallery.addView(view);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// Scrolling is posted so that it runs after the new row is laid out; called at once, it
		// would stop short of the new thumbnail.
		horizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		
	}
	//读取图片的旋转角度，无法识别时按90度处理
	public static int readPictureDegree(String path) {
		// The starting value 90 stays for ORIENTATION_NORMAL, for a missing tag and on
		// IOException, because none of these match a case. For example, a file tagged ROTATE_180
		// gives 180 and an untagged file gives 90, which matches the preview's
		// setDisplayOrientation(90).
		int degree = 90;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	//拍照按钮响应
	private OnClickListener btnClickHandler = new OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.btnTakePic:
				if(camera == null){
					// Opening failed, or a failed shot released it: there is nothing to take with.
					Toast.makeText(CameraActivity.this, "相机不可用", Toast.LENGTH_SHORT).show();
				}else if(imageUrls.size() < NUMBER){
					// The dialog is shown before the shot and dismissed at the end of
					// picturecallback, whether the shot succeeds or fails.
					startProgressDialog();
					// The JPEG data arrives in picturecallback; with seven photos listed the
					// eighth is allowed, and with eight the limit toast shows instead.
					camera.takePicture(shuttercallback, null, picturecallback); 
				}else{
					Toast.makeText(CameraActivity.this, "最多拍摄"+NUMBER+"张照片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnCancel:
				// Leaves without setResult, so the caller gets RESULT_CANCELED and no list.
				finish();
				break;
			case R.id.btnSave:
				intent = new Intent();
				// The list goes back under "pic_name", which is not the "imageUrls" key that
				// onCreate reads.
				intent.putStringArrayListExtra("pic_name", (ArrayList<String>)imageUrls);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}

		private PictureCallback picturecallback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Order matters: the file must exist before TurnToSmallPic reads its EXIF data and
				// addView decodes it. The preview stops after takePicture, so startPreview is
				// needed for the next shot.
				try {
					Log.i("camera", "picturecallback is using");
					//新建一张图片的文件，获得图片的地址
					String path = newFile(data);
					//把拍摄到的照片变为指定大小
					TurnToSmallPic(path, 750, 750);
					//将图片显示在图片列表
					addView(path, 150, 200);
					//等camera拍摄完成之后让它继续预览
					camera.startPreview();
				} catch (Exception e) {
					Log.e("camera_default", "default");
					// On failure the camera is released and the field cleared, so a later shot or
					// pause does not use the released camera.
					releaseCamera();
					e.printStackTrace();
				}
				// Runs on both success and failure, so the dialog opened by the take button is
				// closed either way.
				stopProgressDialog();
			}
		};
		
		//快门回调
		 ShutterCallback shuttercallback = new ShutterCallback(){
		  public void onShutter(){
		     Log.i("camera", "shuttercallback was userd");
		}};
	};
	//图片旋转
    public Bitmap rotate(Bitmap bitmap, float degree) {    
        // Example: with a degree of 90, a 750 by 500 bitmap comes back as 500 by 750; the final
        // true turns on filtering.
        Matrix matrix = new Matrix();    
        matrix.postRotate(degree);    
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
    } 
    
    //图片存储
    public void saveFile(Bitmap bm, String fileName, int quality) throws Exception {
		File dirFile = new File(fileName);
		// The old file is deleted so that the compressed image replaces the one at the same path.
		if (dirFile.exists()) {
			dirFile.delete();
		}
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		bos.flush();
		bos.close();
	}
    //创建文件，返回文件目录
    private String newFile(byte[] bytes) {
		String path = null;
		// 先判断是否安装有sd卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(FILE_CAMERA_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file is named by the current milliseconds; if that name already exists, nothing
			// is written and null is returned.
			File f = new File(dir, System.currentTimeMillis() + ".jpg");
			if (!f.exists()) {
				try {
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(bytes);
					fos.flush();
					fos.close();
					// The path is set only after the bytes are written and the stream is closed,
					// so an IOException leaves it null.
					path = f.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "无法保存图片，请检查SD卡是否插上", Toast.LENGTH_SHORT).show();
		}
		return path;
	}

    private void startProgressDialog() {
	    // A new dialog is made for each shot; being cancelable, the user can dismiss it with back
	    // while processing runs.
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("照片处理中");
	    progressDialog.setCancelable(true);
	    progressDialog.show();
    }
	
    private void stopProgressDialog() {
    	progressDialog.dismiss();
    }

    private Callback cameraPreviewCallback = new Callback(){
		public void surfaceDestroyed(SurfaceHolder holder) { stopPreview(); }
		public void surfaceCreated(SurfaceHolder holder) { startPreview(); }
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}  
    };
    
    //相机开启预览
    private void startPreview() {
    	try {
			// Camera.open() opens the first back-facing camera and throws RuntimeException if it
			// is busy or missing.
			camera = Camera.open();
			camera.setPreviewDisplay(cameraPreview.getHolder());
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (IOException e) {
			// The IOException comes from setPreviewDisplay, after open succeeded, so the camera is
			// not null here.
			camera.stopPreview();
			camera.release();
			camera = null;
			e.printStackTrace();
		} catch (RuntimeException e) {
			// The camera is busy or missing: the screen stays open without a preview.
			releaseCamera();
			e.printStackTrace();
		}
    }
    
    private void stopPreview() {
    	releaseCamera();
    }
    
    //释放相机
    private void releaseCamera() {
    	// The null check lets surfaceDestroyed, onPause and the failure paths all call this
    	// without double-releasing.
    	if (camera != null) {
    		camera.release();
    		camera = null;
    	}
    }
    //对相机进行的操作
    @Override
    protected void onPause() {
    	// camera is null here if opening or preview setup failed.
    	if (camera != null) {
    		camera.stopPreview();
    	}
    	releaseCamera();
    	super.onPause();
    }
    
    /**
     * Zero means back has not been pressed yet; afterwards it holds the time of the last warning.
     */
    private long lastClickTime = 0;

    /**
     * 连续按两次back键才退出
     */
    @Override
    public void onBackPressed() {
        if (lastClickTime <= 0) {
            Toast.makeText(CameraActivity.this, "再按一次放弃照片",
                    Toast.LENGTH_SHORT).show();
            lastClickTime = System.currentTimeMillis();
        } else {
            long currentClickTime = System.currentTimeMillis();
            // Example: a warning at time t and a press at t+1500 ms finishes; a press at t+2500 ms
            // warns again and restarts the two-second window.
            if (currentClickTime - lastClickTime < 2000) {
                finish();
            } else {
                Toast.makeText(CameraActivity.this, "再按一次放弃照片",
                        Toast.LENGTH_SHORT).show();
                lastClickTime = System.currentTimeMillis();
            }
        }
    }
}
