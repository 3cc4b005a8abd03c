/*
 * Shows a screen whose button saves a bundled drawable into the device's image gallery and whose
 * back arrow closes it. onCreate sets the layout, looks up the two views in setInitUp and then
 * wires them in addListener, which needs those views first. Saving decodes the drawable, inserts
 * it through MediaStore with a fixed title and description, and confirms with a centered custom
 * toast; any exception is only printed, so a failed save shows nothing. onResume and onPause
 * report page and session timing to Umeng analytics.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class MyAttentionActivity extends Activity implements View.OnClickListener{
	
	ImageView back;
	Button storeImageBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attention);
        setInitUp();
        addListener();
    }
	
	private void setInitUp(){
		back = (ImageView)findViewById(R.id.back);
		storeImageBtn = (Button)findViewById(R.id.my_attention_storeImgBtn);
	}
	
	private void addListener(){
		storeImageBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_attention_storeImgBtn:
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.choumei_qr), "臭美公众号二维码", "臭美二维码");
				Toast mToast = new Toast(this);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				View view = LayoutInflater.from(this).inflate(R.layout.toast_save_thumb, null);
				mToast.setView(view);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyAttentionActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAttentionActivity");
		MobclickAgent.onPause(this);
	}
}
