/*
 * Shows a group of poster images in a swipeable pager, with one indicator dot per image, and lets
 * the user collect or share the image on screen. onCreate binds the views, wires the listeners,
 * then sends one HTTP request keyed by the GroupId intent extra. Its callback sets the collect
 * state and fills detailImageLists, and updateView then builds one page and one dot per entry.
 * detailImageLists, viewList and dotList share indices, and oldPosition tracks the shown page for
 * the dot swap and for sharing. A single tap on the pager shows or hides the semi-transparent top
 * and bottom bars.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.Util;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.utils.ShareMenuShowUtil;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.app.choumei.hairstyle.vo.PosterDetailImageEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterShowActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	ImageView back;
	ViewPager mViewPager;
	LinearLayout indicatorLL;
	GestureDetector mDetector;
	TextView titleTv;
	TextView imageDesc;

	/**
	 * top,buttom RL
	 * */
	RelativeLayout topRl;
	RelativeLayout buttomRl;
	RelativeLayout posterShareRl;
	RelativeLayout collectRl;
	ImageView collectIv;
	ImageView shareIv;

	/**
	 * Tracks whether the top and bottom bars are shown; each single tap on the pager flips it.
	 */
	boolean showTopButtomRl = false;
	/**
	 * 1 when the current user has collected this group, 0 otherwise. The load response and each
	 * successful add or remove request set it, and onClick reads it to choose which request to
	 * send.
	 */
	private int collectTag = 0;

	/**
	 * Pages for the pager, one per entry of detailImageLists at the same index. updateView builds
	 * them once and the adapter reuses them.
	 */
	ArrayList<MyImageView> viewList;
	ArrayList<View> dotList;
	private Picasso mPicasso;
	/**
	 * updateView overwrites this for each image, so after it runs the field holds the save path of
	 * the last image.
	 */
	private String posterSaveImgPath = "";
	/**
	 * Index of the page now shown. It starts at 0, and onPageSelected updates it before the share
	 * handler reads it.
	 */
	private int oldPosition = 0;

	/**
	 * Created with empty share fields; the share touch handler fills in the current image's data
	 * before each showShareMenu call.
	 */
	ShareMenuShowUtil shareMenuShowUtil;
	
	/**
	 * 详情Data
	 * */
	ArrayList<PosterDetailImageEntity> detailImageLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_show);
		// Views must be bound and the lists created before loadData, because its callback writes
		// to collectIv and detailImageLists.
		setInitUp();
		addListener();
		loadData();
		shareMenuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", true,
				1, "");
	}

	private void loadData() {
		// Requests the images for the GroupId extra as the current user, so the response also says
		// whether that user has collected the group.
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.hairshow.example/Mcmphotos/photos/?")

		.append("&group_id=")
				.append(getIntent().getStringExtra("GroupId"))

				.append("&user_id=")
				.append(UILApplication.CurrentUserId);

		mClient.get(sb.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Any result other than 1 leaves the pager empty and shows no message.
					if (obj.optInt("result") == 1) {
						int collectyes = obj.optInt("collectyes");
						if (collectyes == 1) {
							collectTag = 1;
							collectIv.setBackgroundResource(R.drawable.poster_detail_select);
						} else {
							collectTag = 0;
							collectIv
									.setBackgroundResource(R.drawable.poster_detail_un);
						}
						// Each element is read for img, name, intro and shareurl, and optString
						// turns missing keys into empty strings. If data itself is absent, datas
						// is null, the loop throws, and the catch below shows the network toast.
						JSONArray datas = obj.optJSONArray("data");

						for (int i = 0; i < datas.length(); i++) {
							JSONObject one = datas.optJSONObject(i);
							PosterDetailImageEntity mEntity = new PosterDetailImageEntity(
									one.optString("img"),
									one.optString("name"),
									one.optString("intro"),
									one.optString("shareurl"));
							// Entries are appended in response order, which becomes the page
							// order.
							detailImageLists.add(mEntity);
						}
						

						// updateView throws Exception, so a failure while building pages also
						// lands in the catch below.
						updateView();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PosterShowActivity.this, "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				Toast.makeText(PosterShowActivity.this, "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	private void setInitUp() {
		mDetector = new GestureDetector(this, new MyGestureListener());
		mPicasso = Picasso.with(this);
		back = (ImageView) findViewById(R.id.back);
		mViewPager = (ViewPager) findViewById(R.id.poster_show_viewpager);
		indicatorLL = (LinearLayout) findViewById(R.id.poster_detail_IndicatorLL);
		collectIv = (ImageView) findViewById(R.id.collectIv);
		collectRl = (RelativeLayout) findViewById(R.id.collectRl);
		shareIv = (ImageView) findViewById(R.id.shareIv);
		posterShareRl = (RelativeLayout) findViewById(R.id.shareRl);
		titleTv = (TextView) findViewById(R.id.title_PosterTv);
		titleTv.setText(getIntent().getStringExtra("Title"));
		imageDesc = (TextView) findViewById(R.id.poster_desc);
		imageDesc.setText(getIntent().getStringExtra("Desc"));

		topRl = (RelativeLayout) findViewById(R.id.poster_showTopRL);
		// An alpha of 100 out of 255 leaves the bar backgrounds partly see-through over the image.
		topRl.getBackground().setAlpha(100);
		buttomRl = (RelativeLayout) findViewById(R.id.poster_showButtomRL);
		buttomRl.getBackground().setAlpha(100);

		viewList = new ArrayList<MyImageView>();
		dotList = new ArrayList<View>();
		detailImageLists = new ArrayList<PosterDetailImageEntity>();

	}

	private void addListener() {
		collectRl.setOnClickListener(this);
		// Pager touches go through onTouch to the gesture detector, which acts on single taps
		// only.
		mViewPager.setOnTouchListener(this);
		back.setOnClickListener(this);
		buttomRl.setOnClickListener(this);
		topRl.setOnClickListener(this);
		// Returning true for every event consumes ACTION_DOWN, which is what lets this view
		// receive the matching ACTION_UP.
		posterShareRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MobclickAgent.onEvent(PosterShowActivity.this,"发型分享按钮调用", "发型分享按钮调用");
					// Switches to the pressed icon; the up case restores the normal one.
					shareIv.setBackgroundResource(R.drawable.poster_share_down);
					break;
				case MotionEvent.ACTION_UP:
					shareIv.setBackgroundResource(R.drawable.poster_share_up);					
					// Nothing has loaded yet, so there is no current image to share.
					if (detailImageLists.size() == 0)
						break;
							// oldPosition is the page on screen, so the shared image, text, save
							// path and callback URL all come from the entry at that index.
							String sharePosterUrl = detailImageLists.get(oldPosition).getImgUrl();
							String name = detailImageLists.get(oldPosition).getName();							
							shareMenuShowUtil.setShareImgUrl(sharePosterUrl);
							shareMenuShowUtil.setShareContent(name);
							shareMenuShowUtil.setSaveImgPath(UploadUtil.getImagePath(sharePosterUrl, "PosterSave"));
							shareMenuShowUtil.setCallBackUrl(detailImageLists.get(oldPosition).getPosterShareUrl());
							shareMenuShowUtil.showShareMenu();		
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so that flows started from the share menu receive their replies.
		shareMenuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.collectRl:
			MobclickAgent.onEvent(this, "发型收藏按钮调用", "发型收藏按钮调用");
			// An empty CurrentUserId means nobody is logged in, so the login dialog is shown
			// instead of sending a request.
			if (!"".equals(UILApplication.CurrentUserId)) {
				// collectTag decides the direction: a collected group is removed, and any other
				// value adds it.
				if (collectTag == 1) {
					disCollectPoster();
				} else {
					doCollectPoster();
				}
			} else {
				Util.showLoginDialog(this, 18);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps held by every page that updateView built.
		recycleBitmap();
		// Replacing the content view detaches the old view tree, including the pager and its
		// pages.
		setContentView(R.layout.layout_null);
	}

	private void recycleBitmap() {
		for (int i = 0; i < viewList.size(); i++)
			viewList.get(i).recycleBitmap();

	}

	/**
	 * 取消收藏
	 * */
	private void disCollectPoster() {
		// Sends type=del for the current user and group. The icon and collectTag change only after
		// the server answers with result 1.
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.hairshow.example/Mcmphotos/collect/?")
				.append("type=").append("del").append("&user_id=")
				.append(UILApplication.CurrentUserId).append("&group_id=")
				.append(getIntent().getStringExtra("GroupId"));
		mClient.get(sb.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.optInt("result") == 1){
						// Notifies listeners of this action that the collect count of this group
						// changed. Type 0 marks a removal, and doCollectPoster sends 1 for an
						// addition.
						Intent mIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
						mIntent.putExtra("MsgType", WaterfallScrollView.UpdateCollectNum);
						mIntent.putExtra("Group_Id", getIntent().getStringExtra("GroupId"));
						mIntent.putExtra("Type", 0);
			   		    sendBroadcast(mIntent);
			   		    collectIv
			   					.setBackgroundResource(R.drawable.poster_detail_un);
			   			collectTag = 0;
					}
					else
						Toast.makeText(PosterShowActivity.this, "取消失败", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					// Parse errors are only logged here, whereas loadData also shows a toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				Toast.makeText(PosterShowActivity.this, "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * 收藏
	 * */
	private void doCollectPoster() {
		// Mirror of disCollectPoster with type=add; on success the icon shows as selected and
		// collectTag becomes 1.
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.hairshow.example/Mcmphotos/collect/?")
				.append("type=").append("add").append("&user_id=")
				.append(UILApplication.CurrentUserId).append("&group_id=")
				.append(getIntent().getStringExtra("GroupId"));
		mClient.get(sb.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.optInt("result") == 1){
						Intent mIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
						mIntent.putExtra("MsgType", WaterfallScrollView.UpdateCollectNum);
						mIntent.putExtra("Group_Id", getIntent().getStringExtra("GroupId"));
						mIntent.putExtra("Type", 1);
			   		    sendBroadcast(mIntent);
			   			collectIv
							.setBackgroundResource(R.drawable.poster_detail_select);
			   			collectTag = 1;
					}
					else
						Toast.makeText(PosterShowActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				Toast.makeText(PosterShowActivity.this, "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Builds the indicator dots and the pager pages, one per loaded image.
	 * */
	private void updateView() throws Exception {
		// Index i keeps detailImageLists, dotList and viewList aligned, which onPageSelected and
		// the share handler rely on.
		for (int i = 0; i < detailImageLists.size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 12 px left margin spaces the dots. Only the first dot starts selected, because the
			// pager opens on page 0.
			mParams.leftMargin = 12;
			iv.setLayoutParams(mParams);
			if (i == 0)
				iv.setBackgroundResource(R.drawable.poster_dot_select);
			else
				iv.setBackgroundResource(R.drawable.poster_dot_unselect);
			indicatorLL.addView(iv);
			dotList.add(iv);
			MyImageView poster_item = new MyImageView(this);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = ViewPager.LayoutParams.MATCH_PARENT;
			params.width = ViewPager.LayoutParams.MATCH_PARENT;
			poster_item.setLayoutParams(params);

			 // The save path comes from the image URL with the PosterSave tag, so the share
			 // handler computes the same path for the same image.
			 posterSaveImgPath = UploadUtil
					.getImagePath(detailImageLists.get(i).getImgUrl(), "PosterSave");

			DownLoadImageTask mDownLoadImageTask = new DownLoadImageTask(
					detailImageLists.get(i).getImgUrl(), posterSaveImgPath,
					poster_item, this, false, false);
			// Gives the download the screen width in pixels as its target width, matching the
			// full-width pages.
			mDownLoadImageTask.setReqWid(getResources().getDisplayMetrics().widthPixels);
			// Downloads run asynchronously and fill poster_item later, so each page joins the
			// pager before its image arrives.
			mDownLoadImageTask.execute();
			viewList.add(poster_item);

		}
		// The adapter is set only after the loop, since its getCount reads viewList.size().
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.poster_show_viewpager:
			// The detector's onDown, onScroll and onFling return false, so those events still
			// reach the pager and swiping works; only the up of a single tap is consumed.
			return mDetector.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Only single taps act; every other callback leaves the event unhandled.
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (showTopButtomRl) {
				showTopButtomRl = false;
				topRl.setVisibility(View.GONE);
				buttomRl.setVisibility(View.GONE);
			} else {
				showTopButtomRl = true;
				topRl.setVisibility(View.VISIBLE);
				buttomRl.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		
		}

		@Override
		public void onShowPress(MotionEvent e) {
		
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clears the previous dot before marking the new one, then records the position for
			// the next swap and for sharing.
			dotList.get(oldPosition).setBackgroundResource(
					R.drawable.poster_dot_unselect);
			dotList.get(position).setBackgroundResource(
					R.drawable.poster_dot_select);
			oldPosition = position;
			// The title and description start from the Title and Desc intent extras and switch to
			// the selected entry's text at the first page change.
			titleTv.setText(detailImageLists.get(position).getName());
			imageDesc.setText(detailImageLists.get(position).getDesc());
		}
	}

	/**
	 * Serves the prebuilt pages from viewList. instantiateItem adds the stored view and returns it
	 * as its key, and isViewFromObject matches that key by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached, not discarded, so it can be added again when the user
			// swipes back.
			container.removeView(viewList.get(position));

		}

	}
}
