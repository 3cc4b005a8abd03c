/*
 * Shows posters in a two-column waterfall inside a pull-to-refresh scroll view, loading pages as
 * JSON over HTTP and placing each poster in whichever column is currently shorter.
 * setUrlAndLocalPath must supply the URLs and cache path, and onLayout must have captured the
 * columns and column width before any page is parsed, because every poster is scaled to that
 * width. addImage keeps firstColumnHeight and secondColumnHeight as running pixel totals and
 * stores each image's top and bottom offsets in view tags. A polling thread, started on the first
 * touch release, reads those tags to load images inside the viewport and free bitmaps outside it.
 * Pull-down refresh inserts newer posters at the column tops and shifts the stored offsets of the
 * existing images to match.
 */
package com.app.choumei.hairstyle.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.PosterShowActivity;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UILApplication;
import com.app.choumei.hairstyle.asynctask.ScrollViewAsynctask;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.app.choumei.hairstyle.vo.PosterEntity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallScrollView extends PullToRefreshScrollView implements
		View.OnTouchListener {
	/**
	 * Set on the first changed layout so that column lookup and width measurement run only once.
	 */
	private boolean loadOnce;
	/**
	 * Full height of this view in pixels, used as the viewport height in every visibility test.
	 */
	private int scrollViewHeight;
	public RelativeLayout loadingRl;
	public static final String UpdateScrollViewAction = "com.app.choumei.hairstyle.UpdateScrollViewAction";
	/**
	 * Timestamp sent as since_time on both refresh and paging; it is taken from the first poster
	 * of the first page, and refreshes move it to the newest poster received.
	 */
	public String newestPosterTime = "";
	private String loadUrl = "";
	private String refreshUrl = "";
	private String cachePath = "";
	public int flag = 0;
	/**
	 * Paging counters owned by the caller; the failure handlers undo the caller's increment by
	 * decrementing curPage or curRefreshPage.
	 */
	public int totalPage = 2;
	public int curPage = 1;
	public int refreshTotalPage = 1;
	public int curRefreshPage = 0;
	public static final int PAGE_SIZE = 15;
	private Context mContext;
	public static final int UpdateCollectNum = 100;
	public static final int RefreshUserData = 101;
	private MyImageLoader imageLoader;
	private LayoutInflater mInflater;
	public LinearLayout firstColumn;
	private int columnWidth;
	public LinearLayout secondColumn;
	/**
	 * Running column heights in pixels, including date headers, margins and description areas; a
	 * new poster always goes to the smaller one, and the first column wins ties.
	 */
	public int firstColumnHeight;
	public int secondColumnHeight;
	/**
	 * Static, so every instance shares it and each constructor replaces it.
	 */
	public static Drawable loadingDrawable; // 占位图
	// 所有已添加的海报图片
	public List<MyImageView> imageViewList = new ArrayList<MyImageView>();
	public boolean exit = false;

	/**
	 * Runs on the thread that created the view, so the bitmap changes below touch views from that
	 * thread rather than from the polling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the polling thread; it checks every 500 ms until exit is set, and an
			// interrupt is only logged, so the loop keeps going.
			case 1:
				try {
					new Thread() {
						@Override
						public void run() {
							while (!exit) {
								checkVisibility();
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by checkVisibility for an image that has scrolled out of view; it drops the
			// view's bitmap on the handler's thread.
			case 2:
				MyImageView releasedView = (MyImageView) msg.obj;
				if (releasedView != null) {
					releasedView.setMyBitmap(null);
					releasedView.recycleBitmap();
				}
				break;
			case 3:
				// obj must be a list holding the target image view at index 0 and its bitmap at
				// index 1.
				@SuppressWarnings("unchecked")
				List<Object> actList = (ArrayList<Object>) msg.obj;
				MyImageView imageView = (MyImageView) actList.get(0);
				Bitmap bitmap = (Bitmap) actList.get(1);
				imageView.setMyBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called from the polling thread and does nothing unless the scroll offset moved since the
	 * last call, so a still list costs no work. The two branches are exact complements: each image
	 * is either released or queued for loading. Example: scrollY 1000 and a view height of 800
	 * give a window of 1000 to 1800, so an image with top 1900 is released and one spanning 1700
	 * to 2100 is loaded.
	 */
	public void checkVisibility() {
		try {
			int scrollY = getRefreshableView().getScrollY();
			if (scrollY != lastScrollY) {
				lastScrollY = scrollY;
				for (int i = 0; i < imageViewList.size(); i++) {
					MyImageView current = imageViewList.get(i);
					if (current != null) {
						int top = (Integer) current
								.getTag(R.string.border_top);
						int bottom = (Integer) current
								.getTag(R.string.border_bottom);
						String imgUrl = (String) current
								.getTag(R.string.poster_url);
						String fullPath = UploadUtil.getImagePath(imgUrl,
								cachePath);
						// Released through the handler so the view changes on its own thread,
						// while the cached bitmap for the same path is dropped from the loader
						// right away.
						if (bottom < scrollY || top > scrollY + scrollViewHeight) {
							Message message = new Message();
							message.what = 2;
							message.arg1 = i;
							message.obj = current;
							handler.sendMessage(message);
							imageLoader.recycleBitmap(fullPath);
						} else if (bottom >= scrollY
								&& top <= scrollY + scrollViewHeight) {
							 // Starts one task per visible image on every scroll change, even if
							 // that image is already showing.
							 ScrollViewAsynctask mScrollViewAsynctask = new ScrollViewAsynctask(
									 current, cachePath, columnWidth,
									 mContext);
							 mScrollViewAsynctask.execute();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts at 0, so a poll at the very top does nothing; images visible at that point were
	 * already loaded by addImage.
	 */
	private int lastScrollY = 0;

	public boolean firstStart = true;

	public WaterfallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		imageLoader = MyImageLoader.getInstance();
		mInflater = LayoutInflater.from(context);
		getRefreshableView().setOnTouchListener(this);
		// The touch listener goes on the inner scroll view, so the first finger lift there starts
		// the polling thread.
		loadingDrawable = getResources()
				.getDrawable(R.drawable.hairscan_loading);
	}

	/**
	 * Must be called before loadMoreImages or doUpRefresh, which build their request URLs from
	 * these fields; doGetPosters and doGetCollections also hide loadingRl.
	 */
	public void setUrlAndLocalPath(String url, String refreshUrl,
			String pathName, int flag, RelativeLayout loadingRl) {
		loadUrl = url;
		cachePath = pathName;
		this.refreshUrl = refreshUrl;
		this.flag = flag;
		this.loadingRl = loadingRl;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only on the first changed layout; later size changes keep the first height and
		// width.
		if (changed && !loadOnce) {
			scrollViewHeight = getHeight();
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			// Column width minus 10 dp; for example, a 540 px column at density 2 gives 540 - 20 =
			// 520 px, and every poster is scaled to this width.
			columnWidth = firstColumn.getWidth()
					- AndroidUtils.dipTopx(10f, getContext()); // 列宽
			loadOnce = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Fetches posters newer than newestPosterTime and puts them above the existing ones; the
	 * pull-to-refresh state is reset once the response is handled, whether it succeeds or fails.
	 */
	public void doUpRefresh(int refreshPage) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder(refreshUrl);
		sb.append("/?page=").append(refreshPage).append("&since_time=")
				.append(newestPosterTime).append("&user_id=")
				.append(UILApplication.CurrentUserId);
		mClient.get(sb.toString(), new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					int result = obj.optInt("result");
					if (result == 1) {
						refreshTotalPage = obj.optInt("totalpage", 0);
						JSONArray group = obj.optJSONArray("group");
						// Groups and items are walked backwards because each refreshed item goes
						// to the top of its column; the first item of the first group is inserted
						// last and so ends up on top.
						for (int i = group.length() - 1; i >= 0; i--) {
							JSONArray day = obj
									.optJSONArray(group.optString(i));
							for (int j = day.length() - 1; j >= 0; j--) {
								JSONObject one = day.optJSONObject(j);
								// This item is the newest one returned, so it becomes the new
								// since_time anchor.
								if (i == 0 && j == 0) {
									newestPosterTime = one
											.optString("add_time", "");
								}
								PosterEntity mEntity = new PosterEntity(
										one.optString("img"), one
												.optString("intro"), one
												.optString("collectnum"),
										one.optString("group_id"), one
												.optInt("collectyes"), one
												.optString("name"), 0, 0);
								setPosterDisplay(mEntity, one.optInt("width"),
										one.optInt("height"));
								// Only the first item of each group gets a date header; since it
								// is inserted last within its group, its header sits above that
								// group's other posters in its column.
								if (j == 0) {
									mEntity.setPublishTime(group.optString(i));
								}
								// Marks the entity for top insertion, which makes addImage shift
								// the offsets of the existing images.
								mEntity.setRefreshTag(1);
								addImage(mEntity);
							}
						}
					} else {
						Toast.makeText(getContext(), "已是最新", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
				onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
				// Undoes the caller's page increment so the same page is asked for again.
				curRefreshPage--;
				onRefreshComplete();
			}
		});
	}

	/**
	 * 加载更多图片
	 * 
	 * @param page
	 *            页码
	 * @param isCollect
	 *            是否查看收藏
	 */
	public void loadMoreImages(int page, boolean isCollect) {
		// The collections URL starts its query with "/?", while the posters URL is joined with
		// "&", so loadUrl for posters must already hold a query string.
		StringBuilder sb = new StringBuilder(loadUrl);
		if (isCollect) {
			sb.append("/?page=").append(page).append("&user_id=")
					.append(UILApplication.CurrentUserId);
			doGetCollections(sb.toString());
		} else {
			sb.append("&page=").append(page).append("&user_id=")
					.append(UILApplication.CurrentUserId).append("&since_time=")
					.append(newestPosterTime);
			doGetPosters(sb.toString());
		}
	}

	/**
	 * 获得海报
	 * 
	 * @param url
	 */
	private void doGetPosters(String url) {
		// On success the response's groups are walked in order, each one naming a key whose array
		// holds that group's posters, and each poster is appended to the bottom of a column.
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				// Hidden as soon as any response arrives, before parsing, so a parse failure still
				// clears it.
				loadingRl.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(content);
					int result = obj.optInt("result");
					if (result == 1) {
						// If the response has no totalpage, this falls back to 2, the same as the
						// field's starting value.
						totalPage = obj.optInt("totalpage", 2);
						JSONArray group = obj.optJSONArray("group");
						for (int i = 0; i < group.length(); i++) {
							JSONArray day = obj
									.optJSONArray(group.optString(i));
							for (int j = 0; j < day.length(); j++) {
								JSONObject one = day.optJSONObject(j);
								// The anchor is set only once, from the first poster of the first
								// page, so paging deeper keeps the original since_time.
								if (i == 0 && j == 0 && "".equals(newestPosterTime)) {
									newestPosterTime = one
											.optString("add_time", "");
								}
								PosterEntity mEntity = new PosterEntity(
										one.optString("img"), one
												.optString("intro"), one
												.optString("collectnum"),
										one.optString("group_id"), one
												.optInt("collectyes"), one
												.optString("name"), 0, 0);
								setPosterDisplay(mEntity, one.optInt("width"),
										one.optInt("height"));
								if (j == 0) {
									mEntity.setPublishTime(group.optString(i));
								}
								addImage(mEntity);
							}
						}
						onRefreshComplete();
					} else {
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
						Toast.makeText(getContext(), "已是最后一页",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(Throwable error, String content) {
				loadingRl.setVisibility(View.GONE);
				onRefreshComplete();
				// Failed page: the counter is stepped back so the same page is fetched next time.
				curPage--;
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Keeps the aspect ratio while fitting the column width; for example, a 600x900 image with
	 * columnWidth 300 gives scale 2.0 and a height of 450.
	 */
	private void setPosterDisplay(PosterEntity mEntity, int wid, int hei) {
		double scale = wid / (columnWidth * 1.0d);
		int realHeight = (int) (hei / scale);
		mEntity.setWid(columnWidth);
		mEntity.setHeight(realHeight);
	}

	/**
	 * 加载收藏
	 * 
	 * @param url
	 */
	private void doGetCollections(String url) {
		// Collections come as one flat "data" array, so no date header is set on these entities.
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					int result = obj.optInt("result");
					if (result == 1) {
						totalPage = obj.optInt("totalpage", 2);
						JSONArray data = obj.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject one = data.optJSONObject(i);
							PosterEntity mEntity = new PosterEntity(one
									.optString("img"),
									one.optString("intro"), one
											.optString("collectnum"), one
											.optString("group_id"), one
											.optInt("collectyes"), one
											.optString("name"), 0, 0);
							setPosterDisplay(mEntity, one.optInt("width"),
									one.optInt("height"));
							addImage(mEntity);
						}
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
					} else {
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
						Toast.makeText(getContext(), "亲，你还木有收藏~",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(Throwable error, String content) {
				loadingRl.setVisibility(View.GONE);
				onRefreshComplete();
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Used for a date header: picks the shorter column and reserves the header's height there, so
	 * the poster that follows goes to the same column.
	 */
	private LinearLayout findColumnToAdd(int timeLayoutHeight) {
		if (firstColumnHeight <= secondColumnHeight) {
			firstColumnHeight += timeLayoutHeight;
			return firstColumn;
		} else {
			secondColumnHeight += timeLayoutHeight;
			return secondColumn;
		}
	}

	/**
	 * Records the image's offsets within its column: top is the column height plus the margin, and
	 * bottom adds only the image height. The 60 dp description is added to the column height but
	 * not to the bottom offset, so the visibility test covers just the picture.
	 */
	private LinearLayout findColumnToAdd(ImageView imageView,
			int imageHeight, int marginTop, int posterDescHei) {
		if (firstColumnHeight <= secondColumnHeight) {
			imageView.setTag(R.string.border_top, firstColumnHeight + marginTop);
			imageView.setTag(R.string.border_bottom, firstColumnHeight
					+ marginTop + imageHeight);
			imageView.setTag(R.string.poster_img_ll_tag, 1);
			firstColumnHeight = firstColumnHeight + imageHeight + marginTop
					+ posterDescHei;
			return firstColumn;
		} else {
			imageView
					.setTag(R.string.border_top, secondColumnHeight + marginTop);
			imageView.setTag(R.string.border_bottom, secondColumnHeight
					+ marginTop + imageHeight);
			imageView.setTag(R.string.poster_img_ll_tag, 2);
			secondColumnHeight = secondColumnHeight + imageHeight + marginTop
					+ posterDescHei;
			return secondColumn;
		}
	}

	/**
	 * Only the first ACTION_UP posts message 1, which starts one polling thread; returning false
	 * lets the scroll view still handle the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (firstStart) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Message message = new Message();
				message.obj = WaterfallScrollView.this;
				message.what = 1;
				handler.sendMessageDelayed(message, 5);
				firstStart = false;
			}
		}
		return false;
	}

	/**
	 * The polling loop ends after its current 500 ms sleep, and every bitmap is freed at once, so
	 * reStartCheckVisibleThread is needed before images come back.
	 */
	public void stopCheckVisibleThread() {
		exit = true;
		for (int i = 0; i < imageViewList.size(); i++) {
			imageViewList.get(i).recycleBitmap();
		}
	}

	/**
	 * Each call posts message 1 and so starts one more polling thread; a loop only stops once exit
	 * becomes true.
	 */
	public void reStartCheckVisibleThread() {
		exit = false;
		Message message = new Message();
		message.obj = WaterfallScrollView.this;
		message.what = 1;
		handler.sendMessageDelayed(message, 5);
	}

	/**
	 * Builds the poster view and its optional date header, places them in a column, records pixel
	 * offsets for the visibility checks, then starts loading the image if it is on screen.
	 */
	private void addImage(final PosterEntity entity) {
		int wid = entity.getWid();
		int height = entity.getHeight();
		LinearLayout ll = null;
		int timeRealHei = 0, posterRealTotalHei = 0;
		// Header height is 70 dp plus a 4 dp top margin; a poster has an 8 dp top margin and a 60
		// dp description below the picture.
		int timeHeight = AndroidUtils.dipTopx(70f, getContext());
		int marginTimeTop = AndroidUtils.dipTopx(4f, getContext());
		int marginPosterTop = AndroidUtils.dipTopx(8f, getContext());
		int posterDescHeight = AndroidUtils.dipTopx(60f, getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid,
				height + posterDescHeight);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				wid, height);
		// A non-empty publish time adds a date header, which also fixes the column for the poster
		// that follows.
		if (!"".equals(entity.getPublishTime())) {
			LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
					wid, AndroidUtils.dipTopx(70f, getContext()));
			View posterTimeView = mInflater.inflate(
					R.layout.poster_item_time, null);
			TextView dayTv = (TextView) posterTimeView.findViewById(R.id.dayTv);
			TextView weekTv = (TextView) posterTimeView
					.findViewById(R.id.weekTv);
			TextView year_monthTv = (TextView) posterTimeView
					.findViewById(R.id.year_monthTv);
			// Publish time is split on "-" and parts 0, 1 and 2 are shown as year/month and day,
			// so it must have at least three dash-separated parts.
			dayTv.setText(entity.getPublishTime().split("-")[2]);
			weekTv.setText(UploadUtil.getCurrentWeek(entity.getPublishTime()));
			year_monthTv.setText(entity.getPublishTime().split("-")[0] + "/"
					+ entity.getPublishTime().split("-")[1]);
			ll = findColumnToAdd(timeHeight + marginTimeTop);
			timeRealHei += (timeHeight + marginTimeTop);
			timeParams.gravity = Gravity.CENTER_HORIZONTAL;
			timeParams.topMargin = marginTimeTop;
			posterTimeView.setLayoutParams(timeParams);
			if (ll != null) {
				if (entity.getRefreshTag() == 1) {
					// Refreshed items put their header at index 0; the poster is then inserted at
					// index 1 just below it.
					ll.addView(posterTimeView, 0);
				} else {
					ll.addView(posterTimeView);
				}
			}
		}
		View posterItemView = mInflater.inflate(R.layout.poster_item_two, null);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = marginPosterTop;
		posterItemView.setLayoutParams(params);
		MyImageView imageview = (MyImageView) posterItemView
				.findViewById(R.id.poster_item_displayIv);
		final TextView intr = (TextView) posterItemView
				.findViewById(R.id.poster_intrTv);
		final ImageView posterIv = (ImageView) posterItemView
				.findViewById(R.id.poster_collectIv);
		final TextView collNum = (TextView) posterItemView
				.findViewById(R.id.collect_countTv);
		intr.setText(entity.getName());
		collNum.setText(entity.getCollectNum());
		if (entity.getCollTag() == 1) {
			posterIv.setImageResource(R.drawable.poster_collect);
		} else {
			posterIv.setImageResource(R.drawable.poster_uncollect);
		}
		imageview.setTag(R.string.poster_url, entity.getPicUrl());
		imageview.setTag(R.string.poster_name, entity.getName());
		imageview.setTag(R.string.poster_collnum, entity.getCollectNum());
		imageview.setTag(R.string.poster_group_id, entity.getGroupId());
		imageview.setTag(R.string.poster_colltag, entity.getCollTag());
		imageview.setTag(R.string.poster_collectIv, posterIv);
		imageview.setTag(R.string.poster_collectNumTv, collNum);
		imageview.setTag(R.string.poster_entity, entity);
		imageview.setLayoutParams(imageParams);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getContext(),
						PosterShowActivity.class);
				mIntent.putExtra("GroupId", entity.getGroupId());
				mIntent.putExtra("Title", entity.getName());
				mIntent.putExtra("Desc", entity.getPosterShortDesc());
				getContext().startActivity(mIntent);
			}
		});
		// With no header the overload chooses the column and sets the offsets; with a header the
		// offsets are computed here in the same way for the column already chosen.
		if (ll == null) {
			ll = findColumnToAdd(imageview, height, marginPosterTop,
					posterDescHeight);
		} else {
			if (ll == firstColumn) {
				imageview.setTag(R.string.border_top, firstColumnHeight
						+ marginPosterTop);
				imageview.setTag(R.string.border_bottom, firstColumnHeight
						+ marginPosterTop + height);
				firstColumnHeight = firstColumnHeight + marginPosterTop
						+ height + posterDescHeight;
				imageview.setTag(R.string.poster_img_ll_tag, 1);
			} else {
				imageview.setTag(R.string.border_top, secondColumnHeight
						+ marginPosterTop);
				imageview.setTag(R.string.border_bottom, secondColumnHeight
						+ marginPosterTop + height);
				secondColumnHeight = secondColumnHeight + marginPosterTop
						+ height + posterDescHeight;
				imageview.setTag(R.string.poster_img_ll_tag, 2);
			}
		}
		// Total height this item adds to its column; for example, at density 2 it is 148 px for
		// the header, 16 px margin, a 450 px image and 120 px of description, which gives 734 px.
		posterRealTotalHei += (timeRealHei + marginPosterTop + height + posterDescHeight);
		if (entity.getRefreshTag() == 1) {
			// A top-inserted item's offsets are measured from the column top; with the numbers
			// above, top is 148 + 16 = 164 and bottom is 614.
			imageview.setTag(R.string.border_top, timeRealHei
					+ marginPosterTop);
			imageview.setTag(R.string.border_bottom, timeRealHei
					+ marginPosterTop + height);
			// Every image already in the same column moves down by this item's total height; the
			// new view is not in imageViewList yet, so it is not shifted.
			if (ll == firstColumn) {
				for (int i = 0; i < imageViewList.size(); i++) {
					MyImageView iv = imageViewList.get(i);
					int tag = (Integer) iv.getTag(R.string.poster_img_ll_tag);
					if (tag == 1) {
						int top = (Integer) iv
								.getTag(R.string.border_top);
						int bottom = (Integer) iv
								.getTag(R.string.border_bottom);
						iv.setTag(R.string.border_top, top + posterRealTotalHei);
						iv.setTag(R.string.border_bottom, bottom
								+ posterRealTotalHei);
					}
				}
			} else {
				for (int i = 0; i < imageViewList.size(); i++) {
					MyImageView iv = imageViewList.get(i);
					int tag = (Integer) iv.getTag(R.string.poster_img_ll_tag);
					if (tag == 2) {
						int top = (Integer) iv
								.getTag(R.string.border_top);
						int bottom = (Integer) iv
								.getTag(R.string.border_bottom);
						iv.setTag(R.string.border_top, top + posterRealTotalHei);
						iv.setTag(R.string.border_bottom, bottom + posterRealTotalHei);
					}
				}
			}
			if (ll != null) {
				// Index 1 when a header was just put at index 0, otherwise index 0, so the poster
				// lands directly under its own header.
				ll.addView(posterItemView, timeRealHei > 0 ? 1 : 0);
			}
		} else {
			if (ll != null) {
				ll.addView(posterItemView);
			}
		}
		imageViewList.add(imageview);
		// Loads this image right away if it is inside the viewport, because polling only acts
		// after the scroll offset changes.
		int scrollY = getRefreshableView().getScrollY();
		int top = (Integer) imageview.getTag(R.string.border_top);
		int bottom = (Integer) imageview.getTag(R.string.border_bottom);
		if (bottom >= scrollY && top <= scrollViewHeight + scrollY) {
			imageview.setImageDrawable(loadingDrawable);
			ScrollViewAsynctask mScrollViewAsynctask = new ScrollViewAsynctask(
					imageview, cachePath, columnWidth, mContext);
			mScrollViewAsynctask.execute();
		} else {
			imageview.setImageBitmap(null);
			imageview.setImageDrawable(loadingDrawable);
			String fullPath=UploadUtil.getImagePath(entity.getPicUrl(),
					cachePath);
			imageLoader.recycleBitmap(fullPath);
		}
	}

}
