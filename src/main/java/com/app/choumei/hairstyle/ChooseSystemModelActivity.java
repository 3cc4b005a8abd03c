/*
 * Offers four built-in model pictures in the history grid layout. Each "path" handed to
 * HairTryHistorAdapter is a drawable resource id written as a string. Tapping one sets
 * UILApplication.currentGender and currentUserModelPic, starts MainActivity with the same path as
 * "modeluri", and finishes. Any message to the handler reveals the noTry image.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ChooseSystemModelActivity extends Activity implements View.OnClickListener{
	ImageView back;
	private HairTryHistorAdapter adapter;
	private ImageView noTry;
	private Handler emptyHandler;
	private int modelFirst = R.drawable.sys_model;
	private int modelSecond = R.drawable.modelsecond;
	private int modelThird = R.drawable.modelthird;
	private int modelFourth = R.drawable.modelfourth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		noTry = (ImageView) findViewById(R.id.noTry);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		String modelName1 = "model1";
		String modelName2 = "model2";
		String modelName3 = "model3";
		String modelName4 = "model4";

		String[] modelNameArray = { modelName1, modelName2, modelName3,
				modelName4 };
		String[] modelNameArray2 = new String[modelNameArray.length];

		// Resource ids become decimal strings, taking the place where the history screen passes
		// file paths.
		String pathmodelFirst = String.valueOf(modelFirst);
		String pathmodelSecond = String.valueOf(modelSecond);
		String pathmodelThird = String.valueOf(modelThird);
		String pathmodelFourth = String.valueOf(modelFourth);

		String[] modelPathArray = { pathmodelFirst, pathmodelSecond,
				pathmodelThird, pathmodelFourth };

		emptyHandler = new ChooseSystemHandler(noTry);
		adapter = new HairTryHistorAdapter(modelNameArray, modelPathArray,
				this, emptyHandler);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 1, the second model, is Male; positions 0, 2 and 3 set Female.
				if(position == 1){
					UILApplication.currentGender = "Male";
				}else {
					UILApplication.currentGender = "Female";

				}
				// 点击图片
				HistoryPicture data = (HistoryPicture) adapter.getItem(position);
				Intent intent = new Intent(ChooseSystemModelActivity.this,
						MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes anything above an existing MainActivity in the
				// task, and this activity finishes as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("modeluri", data.getPath());
				UILApplication.currentUserModelPic=data.getPath();
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseSystemModelActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseSystemModelActivity");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	private static class ChooseSystemHandler extends Handler{
		private WeakReference<ImageView> image;
		public ChooseSystemHandler(ImageView iv) {
			image = new WeakReference<ImageView>(iv);
		}
		@Override
		public void handleMessage(Message msg) {
			ImageView iv  = image.get();
			if(iv!=null){
				iv.setVisibility(View.VISIBLE);	
			}
		}
	}
}
