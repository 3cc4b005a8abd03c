/*
 * Shows the photo named by the "imgPath" extra, decoded within the screen size and rotated by its
 * EXIF orientation, in a CameraMultiTouchImageView under a mask overlay. A tip image slides in and
 * out when the help or tip view is clicked. It shows on the first visit only, tracked in this
 * activity's preferences. On "next" the done overlay is drawn, and snapshots of the whole
 * container and of the photo view alone go into the static maskedPhoto and plainPhoto before
 * HairTryFinalActivity starts with two cache file paths. In onDestroy those bitmaps and the
 * overlay are passed to UploadUtil.clearBitmap.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.CameraMultiTouchImageView;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class AdjustPhotoShapeActivity extends Activity implements View.OnClickListener{
	private CameraMultiTouchImageView previewImage;
	private String imgPath;
	Bitmap zhezhaoBMP;

	Bitmap bitmapFinal = null;
	private ImageView zhezhaoIV, helpIV;
	private boolean showTip = true;
	
	// 控制动画播放
	private Animation enterAnim, exitAnim;
	private ImageView tipIV;
	
	private String imageResPath; // 合成后分享的路径
	private String imageFilePath; // 作为分享前的路径存在
	private FrameLayout getResultContainer;
	int flag = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adjust_photo);
		File dir = SaveOrLoadImage.getCacheDirectory(this, "choumeicache");
		// Both paths sit in the "choumeicache" cache directory. They are only handed to the next
		// screen as extras; nothing here writes to them.
		imageFilePath = dir.getAbsolutePath() + "/share.png";
		imageResPath = dir.getAbsolutePath() + "/shareRes.png";
		getResultContainer = (FrameLayout) findViewById(R.id.cameraContainer);
		zhezhaoIV = (ImageView) findViewById(R.id.zhezhao_iv);
		findViewById(R.id.beforeStep).setOnClickListener(this);
		findViewById(R.id.nextStep).setOnClickListener(this);
		previewImage = (CameraMultiTouchImageView) findViewById(R.id.preview_area);
		imgPath = getIntent().getStringExtra("imgPath");
		getResources().getDimensionPixelSize(R.dimen.headerbar_height);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen size in pixels is the target bound given to ImageUtils.getImage for decoding.
		int width = (int) (dm.widthPixels*1.0f);
		int height = (int) (dm.heightPixels*1.0f);
		String deviceBrand = Build.BRAND;
		bitmapFinal = ImageUtils.getImage(imgPath, width,height);// 含有旋转属性
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			String orientationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// When the tag is missing, the value falls back to ORIENTATION_NORMAL (1), which
			// leaves the bitmap unrotated except in the brand case below.
			orientation = orientationStr != null ? Integer.parseInt(orientationStr) : ExifInterface.ORIENTATION_NORMAL;
			// A case-sensitive "samsung" brand with normal orientation is turned -90 degrees. EXIF
			// 6, 3 and 8 map to 90, 180 and 270 degrees. Other values, such as the mirrored ones,
			// keep the decoded bitmap.
			if ("samsung".equals(deviceBrand) &&orientation == 1) {
				bitmapFinal = rotate(bitmapFinal, -90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				bitmapFinal = rotate(bitmapFinal, 90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				bitmapFinal = rotate(bitmapFinal, 180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				bitmapFinal = rotate(bitmapFinal, 270);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmapFinal);
		previewImage.setmImage(bd);

		helpIV = (ImageView) findViewById(R.id.help_iv);
		helpIV.setOnClickListener(this);
		enterAnim = AnimationUtils.loadAnimation(this,
				R.anim.umeng_xp_slide_in_from_left);
		exitAnim = AnimationUtils.loadAnimation(this,
				R.anim.umeng_xp_slide_out_from_right);
		// The tip is hidden only when the slide-out ends, so it stays visible while it animates
		// away.
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tipIV.setVisibility(View.GONE);
			}
		});
		tipIV = (ImageView) findViewById(R.id.tip_iv);
		tipIV.setOnClickListener(this);
		tipIV.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns a filtered, rotated copy and hands the source to UploadUtil.clearBitmap, so callers
	 * must use only the returned bitmap. A 90 or 270 degree turn swaps the sides, e.g. 800x600
	 * becomes 600x800.
	 */
	public Bitmap rotate(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(degree);
		Bitmap mbitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		UploadUtil.clearBitmap(bitmap);
		return mbitmap;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_iv:
		case R.id.tip_iv:
			// showTip starts true and onResume sets it false after the first visit. The first
			// click after that slides the tip in.
			showTip = !showTip;
			if (showTip) {
				tipIV.setVisibility(View.VISIBLE);
				tipIV.startAnimation(enterAnim);
			} else
				tipIV.startAnimation(exitAnim);
			break;
		case R.id.beforeStep:
			finish();
			break;
		case R.id.nextStep:
			MobclickAgent.onEvent(this, "发型调整调用", "发型调整调用");
			try{
				helpIV.setVisibility(View.GONE);
				tipIV.setVisibility(View.GONE);
				zhezhaoBMP = Tools.readBitMap(this, R.drawable.zhezhao_done);
				zhezhaoIV.setImageBitmap(zhezhaoBMP);
				// Turning the cache off then on drops any earlier snapshot, so buildDrawingCache
				// captures the current layout with the overlay just set.
				getResultContainer.setDrawingCacheEnabled(false);
				getResultContainer.setDrawingCacheEnabled(true);
				getResultContainer.buildDrawingCache();
				// maskedPhoto holds the whole container with overlay and plainPhoto only the adjusted photo;
				// both are static so the next activity can read them.
				maskedPhoto = getResultContainer.getDrawingCache();
				
				// The same reset is repeated for the photo view alone, giving the adjusted photo
				// without the overlay.
				previewImage.setDrawingCacheEnabled(false);
				previewImage.setDrawingCacheEnabled(true);
				previewImage.buildDrawingCache();
				plainPhoto = previewImage.getDrawingCache();
				
				
				// Only file paths travel in the intent; the bitmaps reach the next screen through
				// the static fields.
				Intent intent = new Intent(this, HairTryFinalActivity.class);
				intent.putExtra("picture", imageFilePath);
				intent.putExtra("imageResPath", imageResPath);
				startActivity(intent);

			}catch(Exception e){
				e.printStackTrace();
				
				Toast.makeText(this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
			}catch(OutOfMemoryError e){
				Log.e("AdjustPhotoShapeActivity", "error:"+e.toString());
				Toast.makeText(this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	public static Bitmap maskedPhoto=null;
	public static Bitmap plainPhoto=null;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful GET_PICTURE_FROM_LOCAL result is handled. The picked URI is turned
		// into a file, and a new instance of this activity opens on that file's path.
		if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case Constant.GET_PICTURE_FROM_LOCAL:
					Uri selectedImage = data.getData();
					File currentSelectedFile = UploadUtil.uri2File(selectedImage, this);
				if (selectedImage==null) {
					Tools.showFailCustomViewCrouton(this, R.string.open_local_picfail);
					
				}else {
				       
					Intent intent = new Intent(this, AdjustPhotoShapeActivity.class);
					intent.putExtra("imgPath", currentSelectedFile.getAbsolutePath());
					startActivity(intent);
				}
				
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdjustPhotoShapeActivity");
		MobclickAgent.onResume(this);
		helpIV.setVisibility(View.VISIBLE);
		// getPreferences is private to this activity. The "first" flag is written false on the
		// first resume, so the hint and tip appear only once.
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("first", true);
		if (first) {
			Tools.showFailCustomViewInCroutonBelow(this, R.string.dispear_when_click, R.id.alternate_view_group);
			tipIV.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("first", false);
			edit.commit();
		}else{
			showTip=false;
			tipIV.setVisibility(View.GONE);
		}
		flag=2;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdjustPhotoShapeActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The statics are shared by all instances and are overwritten on each "next". Here they
		// are passed to clearBitmap together with the overlay.
		UploadUtil.clearBitmap(zhezhaoBMP);
		UploadUtil.clearBitmap(maskedPhoto);
		UploadUtil.clearBitmap(plainPhoto);
	}
}
