/*
 * Shows locally saved try-on images in a swipeable pager and lets the user share the current one.
 * The caller passes the file paths in "allPicUris" and the starting index in "pos". Sharing takes
 * the file name of the current page and builds the share image and callback addresses from it.
 * Page views are reported to the analytics SDK in onResume and onPause.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.choumei.hairstyle.utils.ShareMenuShowUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class HistoryViewPagerActivity extends Activity implements OnClickListener{
	private ImageButton backBtn;
	private ImageButton shareBtn;
	private ViewPager mPager;
	/**
	 * Created once in onCreate; share text and addresses are set again on each share tap.
	 */
	ShareMenuShowUtil menuShowUtil;
	ArrayList<String> picUrls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.history_try_image_pager);
		
		backBtn = (ImageButton) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		menuShowUtil = new ShareMenuShowUtil(this, "臭美","臭美试戴","","",false,1,"");
		shareBtn = (ImageButton)this.findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		
		mPager = (ViewPager) this.findViewById(R.id.adpager);
		int position;
		// Without a "pos" extra the pager opens on the first image.
		position = this.getIntent().getIntExtra("pos", 0);
		// File paths of the saved images; the same list backs the adapter, so pager positions
		// index it directly.
		picUrls = this.getIntent().getStringArrayListExtra("allPicUris");
		ImagePagerAdapter adapter = new ImagePagerAdapter(picUrls, this);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(position);
		}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryViewPagerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryViewPagerActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in an empty layout when the activity is destroyed.
		this.setContentView(R.layout.layout_null);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.share:
			MobclickAgent.onEvent(this, "试戴分享", "试戴分享调用");
			menuShowUtil.setShareContent(getResources().getString(R.string.tryon_share_append));
			// Uses the currently visible page to pick which image is shared.
			String picPath = picUrls.get(mPager.getCurrentItem());
			// Keeps only the text after the last slash, so "/sdcard/try/abc.png" becomes "abc.png"
			// for both share addresses.
			String imgUrl = picPath.substring(picPath.lastIndexOf("/")+1);
			menuShowUtil.setShareImgUrl("http://admin.hairapp.example/uploads/choumeitry/" + imgUrl);
			menuShowUtil.setCallBackUrl("http://api.hairapp.example/statichtml/trydownload.html?img="+ imgUrl);
			menuShowUtil.showShareMenu();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one page per file path and removes it again when the pager discards it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/** 图片文件路径 */
		private ArrayList<String> mPicUris;
		private LayoutInflater mInflater;
		private Context mContext;

		public ImagePagerAdapter(ArrayList<String> pics,Context context){
			this.mContext = context;
			this.mPicUris = pics;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return (mPicUris != null && mPicUris.size() !=0 ? mPicUris.size() : 0);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Inflated without a parent because the page is added to the pager by hand below.
			View viewContainer = mInflater.inflate(R.layout.history_pager_item, null);
			ImageView imageView = (ImageView) viewContainer.findViewById(R.id.image);
			// Loads from the local file path, showing the loading drawable while loading and on
			// error.
			Picasso.with(mContext).load(new File(mPicUris.get(position)))
			.placeholder(R.drawable.general_loading)
			.error(R.drawable.general_loading)
			.into(imageView);
			imageView.setTag(mPicUris.get(position));
			((ViewPager) view).addView(viewContainer, 0);
			return viewContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key because instantiateItem returns the page view itself.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
