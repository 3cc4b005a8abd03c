/*
 * Shows the captured grid image whose file path arrives as the Path extra, and offers home,
 * save-to-gallery and share actions. While the screen opens, a background thread uploads that file
 * and posts the returned name to mhandler, which stores it in shareImageUrl on the main thread.
 * Share does nothing until that name is non-empty.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.ShareMenuShowUtil;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.umeng.analytics.MobclickAgent;

/**
* 
* @ClassName: OneKeyChangeConfirmedActivity
* @Description: 百变发型确认展示界面（上传图片，用于分享）
*/
public class OneKeyChangeConfirmedActivity extends Activity implements View.OnClickListener
{
	MyImageView confirmed_shareIv;
	ImageView onekey_change_backhomeIv,onekey_change_saveIv,onekey_change_shareIv;
	/**
	 * Stays empty until the upload result arrives; the share branch checks it.
	 */
	String shareImageUrl="";
	String imageStorePath="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_change_confirmed);
		
		RelativeLayout top=(RelativeLayout) findViewById(R.id.common_title_Rl);
		TextView change=(TextView) top.findViewById(R.id.common_titleTv);
		change.setText("百变");
		
		ImageView back=(ImageView) top.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// initUp must come before the upload thread starts, because the thread reads the
		// imageStorePath that initUp sets.
		initUp();
		addListener();
		
		
		// The upload runs off the main thread, and its result is handed to mhandler so the field
		// is written on the thread that owns the Handler.
		new Thread(){
			public void run()
			{
				String filename = UploadUtil.upSaveLoadTryImg(imageStorePath);
				Message msg = mhandler.obtainMessage();
				msg.obj = filename;
				mhandler.sendMessage(msg);
			}
		}.start();
		
	}

	private void initUp()
	{
		imageStorePath=getIntent().getStringExtra("Path");
		
		confirmed_shareIv=(MyImageView) findViewById(R.id.confirmed_shareIv);
		
		onekey_change_backhomeIv=(ImageView) findViewById(R.id.onekey_change_backhomeIv);

		onekey_change_saveIv=(ImageView) findViewById(R.id.onekey_change_saveIv);
		onekey_change_shareIv=(ImageView) findViewById(R.id.onekey_change_shareIv);
		
		// Decoded with the full screen width as the size argument, since this image fills the
		// screen.
		confirmed_shareIv.setMyBitmap(ImageUtils.getImage(imageStorePath,getResources().getDisplayMetrics().widthPixels));
	}

	private void addListener()
	{
		onekey_change_backhomeIv.setOnClickListener(this);
		onekey_change_saveIv.setOnClickListener(this);
		onekey_change_shareIv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		
		switch(v.getId())
		{
		case R.id.onekey_change_backhomeIv:
			Intent homeIntent=new Intent(this,MainActivity.class);
			// CLEAR_TOP removes activities above an existing MainActivity, and finish closes this
			// one too.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			break;
			
		case R.id.onekey_change_saveIv:
			ContentResolver cr = getContentResolver();
			try
			{
				Bitmap bitmap= ImageUtils.getImageBySample(imageStorePath,1);
				// A null return means the insert failed; both outcomes show a toast and request a
				// media scan.
				String insertedUrl=MediaStore.Images.Media.insertImage(cr, bitmap, "百变", "一键百变");
				Toast mToast = new Toast(this);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				View view = LayoutInflater.from(this).inflate(R.layout.toast_save_thumb, null);
				TextView tv = (TextView) view.findViewById(R.id.toast_desc);
				mToast.setView(view);
				mToast.setDuration(Toast.LENGTH_SHORT);
				if(insertedUrl!=null)
				{
					tv.setText("百变保存成功");
					mToast.show();
					
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				else
				{
					tv.setText("百变保存失败");
					mToast.show();
					
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" +Environment.getExternalStorageDirectory())));
				}
				
				// The bitmap was only needed for the insert, so it is freed straight after.
				bitmap.recycle();
				System.gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.onekey_change_shareIv:
			
			MobclickAgent.onEvent(this, "百变9宫格分享调用", "百变9宫格分享调用");

			// TextUtils.isEmpty also treats null as empty, so share stays inert if the upload
			// returned nothing.
			if(!TextUtils.isEmpty(shareImageUrl))
			{
				
				// The callback link and the share image link are both built from the uploaded file
				// name.
				String url = "http://api.hairapp.example/statichtml/trydownload.html?img=" + shareImageUrl;
				ShareMenuShowUtil menuShowUtil = new ShareMenuShowUtil(OneKeyChangeConfirmedActivity.this,
						"一键百变", "瞬间拥有百变造型",
						"我的百变，瞬间拥有百变造型", "http://admin.hairapp.example/uploads/trial/" + shareImageUrl, true, 2, "");
				menuShowUtil.setSaveImgPath(imageStorePath);
				menuShowUtil.setCallBackUrl(url);
				menuShowUtil.showShareMenu();
			}
			break;
		}
	}

	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Runs on the main thread and enables the share action once the name is non-empty.
			shareImageUrl=(String) msg.obj;
		}
	};
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the displayed bitmap when the screen is destroyed.
		confirmed_shareIv.recycleBitmap();
		setContentView(R.layout.layout_null);
	}
}
