/*
 * Shows a nine-cell grid of hairstyle try-on images and drives it through broadcasts. On create it
 * picks nine random hairstyles from the local database. On the first resume it sends them out as
 * one ChangeAll request on the OneKeyChangeAction broadcast. UpdateIvReceiver takes replies
 * carrying an Index and an ImagePath, loads that image into the matching cell and stops that
 * cell's refresh spinner. Tapping a cell asks for one new hairstyle at its index, and tapping
 * change-all asks for a fresh nine. Confirm captures the grid region to a file and opens the
 * confirmation screen; imgViews and refreshViews share positions 0 to 8 with the broadcast Index.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.HairDbUtils;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
* @ClassName: OneKeyChangeActivity
* @Description: 百变一键换发相关的逻辑
*/
public class OneKeyChangeActivity extends Activity implements View.OnClickListener
{
	/**
	 * ChangeType value for a request whose OneKeyChange extra is the whole nine-item list, with no
	 * Index.
	 */
	public static final int ChangeAll = 13;
	/**
	 * ChangeType value for a request carrying one hairstyle and the Index of the cell to replace.
	 */
	public static final int ChangeOne = 12;

	/**
	 * 更新图片的广播接收器
	 */
	private UpdateIvReceiver mIvReceiver;

	/**
	 * The region captured to a file when the user confirms; it is what the next screen shows and
	 * shares.
	 */
	LinearLayout one_key_changeLl;// -------------分享区域
	
	MyImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9;
	ImageView changeAllIv,changeOkIv;
	ImageView refresh1, refresh2, refresh3, refresh4, refresh5, refresh6, refresh7, refresh8, refresh9;
	/**
	 * Both lists are filled in grid order by initUp, so position i here is Index i in the
	 * broadcasts and in the receiver.
	 */
	ArrayList<MyImageView> imgViews=new ArrayList<MyImageView>();
	ArrayList<ImageView> refreshViews=new ArrayList<ImageView>();
	private Animation refreshAnimation;
	private Drawable refreshDrawable;
	
	/**
	 * Replaced on each change-all tap and sent as a Serializable extra, since ArrayList is
	 * Serializable.
	 */
	ArrayList<HairstyleVO> randomHairList=new ArrayList<HairstyleVO>();//-----------九宫格发型数组
	RelativeLayout loadingRl,bottomView;
	ImageView loadingIv;
	
	HairDbUtils mDbUtils;
	DatabaseService ds;//拥有的数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before every findViewById below, which look up views in this layout.
		setContentView(R.layout.one_key_change);
		
		RelativeLayout top = (RelativeLayout) findViewById(R.id.common_title_Rl);
		bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		
		TextView change = (TextView) top.findViewById(R.id.common_titleTv);
		change.setText("百变");
		
		loadingRl = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);

		Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_image);

		// The spinner inside the loading overlay keeps running until the overlay is hidden.
		loadingIv.startAnimation(loadingAnimation);
		
		ImageView back = (ImageView) top.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// initUp must run before addListener, which uses the views and refreshDrawable assigned
		// there.
		initUp();
		addListener();
		
		mDbUtils=new HairDbUtils();
		
		ds = new DatabaseService(this);
		// The nine picks are only stored here; the request broadcast is sent in onResume, after
		// the receiver is registered.
		randomHairList=mDbUtils.getNineRandomHairTry(ds,this);
		
		// The overlay stays up and the bottom bar stays hidden until the receiver updates cell
		// index 8.
		loadingShow();
	}
	
	/**
	* <p>Description:加载进度条显示，百变按钮不可点击<br>
	*/
	private void loadingShow()
	{
		loadingRl.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.GONE);
	}
	
	/***
	* <p>Description:隐藏进度条，让百变按钮可点击<br>	
	*/
	private void loadingHide()
	{
		loadingRl.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}
	
	private void initUp()
	{
		 // One drawable shared by all nine refresh icons.
		 refreshDrawable = this.getResources().getDrawable(R.drawable.changing_change_icon);
			
			one_key_changeLl=(LinearLayout) findViewById(R.id.one_key_changeLl);

			changeAllIv = (ImageView) findViewById(R.id.change_allIv);
			changeOkIv = (ImageView) findViewById(R.id.change_okIv);
			refresh1 = (ImageView) findViewById(R.id.refresh1);
			refresh2 = (ImageView) findViewById(R.id.refresh2);
			refresh3 = (ImageView) findViewById(R.id.refresh3);
			refresh4 = (ImageView) findViewById(R.id.refresh4);
			refresh5 = (ImageView) findViewById(R.id.refresh5);
			refresh6 = (ImageView) findViewById(R.id.refresh6);
			refresh7 = (ImageView) findViewById(R.id.refresh7);
			refresh8 = (ImageView) findViewById(R.id.refresh8);
			refresh9 = (ImageView) findViewById(R.id.refresh9);
			iv1 = (MyImageView) findViewById(R.id.img1);
			iv2 = (MyImageView) findViewById(R.id.img2);
			iv3 = (MyImageView) findViewById(R.id.img3);
			iv4 = (MyImageView) findViewById(R.id.img4);
			iv5 = (MyImageView) findViewById(R.id.img5);
			iv6 = (MyImageView) findViewById(R.id.img6);
			iv7 = (MyImageView) findViewById(R.id.img7);
			iv8 = (MyImageView) findViewById(R.id.img8);
			iv9 = (MyImageView) findViewById(R.id.img9);
			
			imgViews.add(iv1);
			imgViews.add(iv2);
			imgViews.add(iv3);
			imgViews.add(iv4);
			imgViews.add(iv5);
			imgViews.add(iv6);
			imgViews.add(iv7);
			imgViews.add(iv8);
			imgViews.add(iv9);
			
			refreshViews.add(refresh1);
			refreshViews.add(refresh2);
			refreshViews.add(refresh3);
			refreshViews.add(refresh4);
			refreshViews.add(refresh5);
			refreshViews.add(refresh6);
			refreshViews.add(refresh7);
			refreshViews.add(refresh8);
			refreshViews.add(refresh9);
			
			// A single Animation instance started on whichever refresh icon is tapped; the
			// receiver clears it per cell.
			refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_image);
	}

	private void addListener()
	{
		changeAllIv.setOnClickListener(this);
		changeOkIv.setOnClickListener(this);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
		iv8.setOnClickListener(this);
		iv9.setOnClickListener(this);
		
		// Placeholders until the receiver supplies each cell's bitmap.
		iv1.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv2.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv3.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv4.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv5.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv6.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv7.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv8.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv9.setImageDrawable(WaterfallScrollView.loadingDrawable);
		
		refresh1.setImageDrawable(refreshDrawable);
		refresh2.setImageDrawable(refreshDrawable);
		refresh3.setImageDrawable(refreshDrawable);
		refresh4.setImageDrawable(refreshDrawable);
		refresh5.setImageDrawable(refreshDrawable);
		refresh6.setImageDrawable(refreshDrawable);
		refresh7.setImageDrawable(refreshDrawable);
		refresh8.setImageDrawable(refreshDrawable);
		refresh9.setImageDrawable(refreshDrawable);
		
		// Registered here, before onResume sends the first request, so replies can be handled; it
		// is unregistered in onDestroy.
		mIvReceiver = new UpdateIvReceiver();
		IntentFilter mFilter = new IntentFilter("com.app.choumei.OneKeyChangeActivity.UpdateImgAction");
		registerReceiver(mIvReceiver, mFilter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onPageStart("OneKeyChangeActivity");
		MobclickAgent.onResume(this);
		
		// Brings back the refresh icons that the confirm flow hides before capturing, for example
		// when returning from the confirmation screen.
		comfirmChange(true);
		
		// With flag at 1 only on the first resume, the initial nine are requested once; later
		// resumes keep the current grid.
		if(flag==1)
		{
			Intent intent = new Intent("com.app.choumei.ChangeFragment.OneKeyChangeAction");
			intent.putExtra("ChangeType", ChangeAll);
			intent.putExtra("OneKeyChange", randomHairList);
			sendBroadcast(intent);
			flag=2;
		}
		
	}

	/**
	 * 1 until the first ChangeAll request is sent in onResume, then 2.
	 */
	int flag=1;
	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPageEnd("OneKeyChangeActivity");
		MobclickAgent.onPause(this);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mIvReceiver);
		// Frees each cell's bitmap before the activity goes away.
		for(int i=0;i<imgViews.size();i++)
		{
			imgViews.get(i).recycleBitmap();
		}
		
		setContentView(R.layout.layout_null);
		System.gc();
	}

	@Override
	public void onClick(View v)
	{
		// Every cell and change-all send on this same action; only the confirm branch replaces the
		// intent.
		Intent intent=new Intent("com.app.choumei.ChangeFragment.OneKeyChangeAction");
		
		switch(v.getId())
		{
		// Index is the cell number minus one, matching imgViews order; for example, img5 sends
		// Index 4. The spinner starts before the broadcast, and the receiver stops it when that
		// index's image arrives.
		case R.id.img1:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 0);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh1.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img2:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 1);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh2.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img3:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 2);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh3.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img4:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 3);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh4.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img5:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 4);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh5.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img6:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 5);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh6.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img7:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 6);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh7.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img8:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 7);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh8.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		case R.id.img9:
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 8);
			
			intent.putExtra("OneKeyChange",mDbUtils.getOneHairTry());
			
			refresh9.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;

			
			
			
			
		// Picks a new nine, requests them all and shows the loading overlay again until cell index
		// 8 is updated.
		case R.id.change_allIv:
			MobclickAgent.onEvent(this, "百变换一换调用", "百变换一换调用");
			
			intent.putExtra("ChangeType", ChangeAll);
			randomHairList=mDbUtils.getNineRandomHairTry(ds,this);
			intent.putExtra("OneKeyChange", randomHairList);
			sendBroadcast(intent);
			
			loadingShow();
			
			break;
			
			
			
		// Refresh icons are hidden before the capture so they do not appear in the saved image. On
		// failure they are shown again; on success onResume shows them when the user comes back.
		case R.id.change_okIv:
			MobclickAgent.onEvent(this, "百变9宫格调用", "百变9宫格调用");

			comfirmChange(false);
			// A fixed file name, so each confirm overwrites the previous capture.
			String path=MyFragment.HeadPortraitDir+"onekey_change_confirm";
			if(ImageUtils.getViewCapture(one_key_changeLl, path))
			{
				intent=new Intent(this,OneKeyChangeConfirmedActivity.class);
				intent.putExtra("Path", path);
				startActivity(intent);
			}
			else
			{
				comfirmChange(true);
			}
			break;
		}

	}

	/**
	 * Shows or hides all nine refresh icons together.
	 */
	private void comfirmChange(boolean visibile)
	{
		if(visibile)
		{
			for(int i=0;i<refreshViews.size();i++)
			{
				refreshViews.get(i).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			for(int i=0;i<refreshViews.size();i++)
			{
				refreshViews.get(i).setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 更新图片的广播接收器
	 */
	class UpdateIvReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing Index reads as 0 and updates the first cell.
			int index = intent.getIntExtra("Index", 0);
			// The index is checked against both lists because it is used to look up a cell and its
			// spinner.
			if (index < 0 || index >= imgViews.size() || index >= refreshViews.size())
			{
				return;
			}
			MyImageView myImageView = imgViews.get(index);
			// The old bitmap is released before the new one replaces it.
			myImageView.recycleBitmap();
			
			// Passes a quarter of the screen width as the size argument; for example, 1080 px
			// gives 270.
			myImageView.setMyBitmap(ImageUtils.getImage(intent.getStringExtra("ImagePath"), getResources().getDisplayMetrics().widthPixels/4));
			
			refreshViews.get(index).clearAnimation();
			
			// Loading ends when cell index 8, the last cell in grid order, is updated.
			if(index==8)
				loadingHide();
		}
	}

}
