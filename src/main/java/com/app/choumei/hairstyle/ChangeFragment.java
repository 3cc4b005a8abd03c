/*
 * Drives a hair try-on screen that shows a movable hair image over a user or model photo. Hairs
 * come from bundled assets, a local database of saved categories, or cached downloads. Almost
 * every hair change becomes an UPATE_HAIR_TRYON message on HairTryUpdateHandler, which calls
 * changeHairtry, which has Picasso load a file into MyTarget. MyTarget then places the bitmap on
 * the touch view and, in one-key mode, captures a screenshot and broadcasts for the next hair.
 * Shakes, list taps, the startup request and broadcasts all feed this same path.
 */
package com.app.choumei.hairstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.asynctask.CopyAssetFileToDiskTask;
import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.common.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.Pager;
import com.app.choumei.hairstyle.common.SlideMenuLayout;
import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFragment extends Fragment implements OnClickListener {
	public static final String HAIR_CATEGORY_URL = "http://news.hairstyle.example/mobile/index.php?m=iface&a=tryon";
	public static final String HAIR_GET_URL_BY_CATEGORY = "http://news.hairstyle.example/mobile/index.php?m=iface&a=tryhair";
	/**
	 * Asset folder names. In shake mode the folder follows UILApplication.currentGender: "Female"
	 * selects ASSET_SHAKE_PREFIX and any other value selects the male folder. Hair names beginning
	 * with "male" or "female" are read from ASSET_HAIRS_PREFIX instead.
	 */
	public static final String ASSET_SHAKE_PREFIX = "hairshake";
	public static final String ASSET_SHAKE_PREFIX_MALE = "hairshake_male";
	public static final String ASSET_HAIRS_PREFIX = "hairs";
	/**
	 * Intent extra key read in onResume for the default model image. Its value is either a file
	 * path beginning with "/" or a drawable resource id written as decimal text.
	 */
	public static final String MODEL_TAKE_URI = "modeluri";
	public ShakeListener mShakeListener = null;
	private Handler mShakeHandler = new Handler();
	private RelativeLayout topLayout;
	private ImageView shakeImage;
	private View mycontainer;
	private SlideMenuLayout menu;
	private Pager mPager;
	private List<HairstyleCategory> allMenus;
	private SoundPool mSound;
	private int mSoundID;
	private DatabaseService databaseService;
	/**
	 * UPATE_HAIR_TRYON, ACCESS_DATA_BY_INTERNET and UPDATE_HAIR_FROM_ASSET are message codes for
	 * HairTryUpdateHandler; GET_PICTURE_FROM_LOCAL is a request code checked in onActivityResult.
	 */
	public static final int One_Key_Change = 7;
	public static final int GET_HAIRSTYLE_CATEGORY = 0;
	public static final int GET_HAIRSTYLE_BY_CATEGORYID = 1;
	public static final int UPDATE_ADAPTER = 3;
	public static final int UPATE_HAIR_TRYON = 4;
	public static final int ACCESS_DATA_BY_INTERNET = 5;
	public static final int UPDATE_HAIR_FROM_ASSET = 6;
	public static final int GET_PICTURE_FROM_LOCAL = 10;
	/**
	 * Top edge of the window's visible frame in pixels. It is refreshed before each draw of
	 * topLayout and passed to setmImage together with the hair's position.
	 */
	private int mStatusBarHeight;

	/**
	 * View 变量
	 */
	// 图片
	private ImageButton openMoreHairsBtn;
	private ImageButton takePhotoBtn;
	private HorizontalListView mListview;
	private SlideMenuAdapter menuAdapter;
	private HairListAdapter mAdapter;

	private PopupWindow menuWindow;
	private View choosePhotoPopWindow;
	private LinearLayout mCamera, mLocalPhoto, mCancle, mTakeMoelArea;
	private ChangeSingleMultiTouchImageView touchhairImage;
	/**
	 * Static, so the last placed hair outlives this fragment's view; onResume hands it back to the
	 * touch view with setLoadAgain while it still has a drawable.
	 */
	private static ChangeSingleMultiTouchImageView.Img mCurrentHairImg;
	private MyImageView somebodyImage;
	private HairstyleVO hairImageObj;
	public FrameLayout user_tryonFl;
	private ImageView userTip1;
	private String modelImageResource;

	// 资源
	public Uri mImageUri;
	/**
	 * Picasso target used by every hair load. It is created in the startup request's onStart, so
	 * changeHairtry and showHairFromAsset rely on that callback having already run.
	 */
	public MyTarget mTarget;
	private ViewPager viewPager = null;
	private ImageView oneKeyChangeIv;

	public String imageFilePath = "";
	/**
	 * Index of the category page on screen; SlideMenuChangeListener keeps it in step, and the
	 * previous/next arrows move it by one.
	 */
	private int pagerIndex = 0;
	private ArrayList<View> menuViews = null;
	private ImageView imagePrevious = null;
	private ImageView imageNext = null;

	/**
	 * 广播接收
	 */
	private OneKeyChangeHairReceiver mChangeHairReceiver;
	PauseShakeReciever mPauseShakeReciever;
	private HairTryUpdateHandler updateHandler;
	private String currentMenuID;
	/**
	 * Hair lists per category, keyed by the numeric category id and held weakly so they can be
	 * collected. When an entry has been cleared, the handler rebuilds that category from database
	 * hairs alone.
	 */
	private SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap = new SparseArray<WeakReference<List<HairstyleVO>>>();
	/**
	 * Hair image views bound by the list adapter, tracked so their bitmaps can be recycled when
	 * the list is replaced or a recycle broadcast arrives.
	 */
	private List<MyImageView> hairViewList = new ArrayList<MyImageView>();

	public ChangeFragment() {
	}

	/**
	 * Inflates the try-on layout and, separately, the photo-source popup, which is built once here
	 * and reused by every tap on the photo button. shakeSetting must run before sendPosterHttp
	 * because it creates updateHandler, which the request's onStart callback posts to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hair_tryon, container, false);
		initView(rootView);
		choosePhotoPopWindow = inflater.inflate(R.layout.choose, container,
				false);
		initCaremaPopView(choosePhotoPopWindow);
		addListener();
		initData();
		shakeSetting();
		sendPosterHttp();
		return rootView;
	}

	/**
	 * Finds the views and registers the one-key change receiver on the activity; onDestroyView
	 * unregisters it. Both arrows start hidden until updatePopWindow or a page change shows them.
	 */
	private void initView(View rootView) {
		oneKeyChangeIv = (ImageView) rootView.findViewById(R.id.one_key_changeIv);
		user_tryonFl = (FrameLayout) rootView.findViewById(R.id.user_tryonFl);
		userTip1 = (ImageView) rootView.findViewById(R.id.usertip_iv);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.title);
		shakeImage = (ImageView) rootView.findViewById(R.id.shake_image);
		touchhairImage = (ChangeSingleMultiTouchImageView) rootView
				.findViewById(R.id.free_hair_iv);
		somebodyImage = (MyImageView) rootView.findViewById(R.id.somebody);
		openMoreHairsBtn = (ImageButton) rootView
				.findViewById(R.id.open_more_screen);
		takePhotoBtn = (ImageButton) rootView.findViewById(R.id.takephoto);
		mycontainer = (ViewGroup) rootView
				.findViewById(R.id.responsetouchContainer);
		mListview = (HorizontalListView) rootView.findViewById(R.id.listview);
		viewPager = (ViewPager) rootView.findViewById(R.id.slideMenu);
		imagePrevious = (ImageView) rootView.findViewById(R.id.ivPreviousButton);
		imagePrevious.setVisibility(View.INVISIBLE);
		imageNext = (ImageView) rootView.findViewById(R.id.ivNextButton);
		imageNext.setVisibility(View.INVISIBLE);
		mChangeHairReceiver = new OneKeyChangeHairReceiver();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.ChangeFragment.OneKeyChangeAction");
		getActivity().registerReceiver(mChangeHairReceiver, mFilter);
	}

	/**
	 * Builds a focusable popup (last constructor argument true) that spans the screen width; all
	 * four of its rows are handled by this fragment's onClick.
	 */
	private void initCaremaPopView(View view) {
		menuWindow = new PopupWindow(view, ViewPager.LayoutParams.MATCH_PARENT,
				ViewPager.LayoutParams.WRAP_CONTENT, true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		mCancle = (LinearLayout) view.findViewById(R.id.menu_close);
		mLocalPhoto = (LinearLayout) view.findViewById(R.id.menu_localphoto);
		mCamera = (LinearLayout) view.findViewById(R.id.menu_camera);
		mTakeMoelArea = (LinearLayout) view.findViewById(R.id.menu_model);
		mTakeMoelArea.setOnClickListener(this);
		mLocalPhoto.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	private void addListener() {
		takePhotoBtn.setOnClickListener(this);
		openMoreHairsBtn.setOnClickListener(this);
		SlideMenuItemListener listener = new SlideMenuItemListener();
		imagePrevious.setOnClickListener(listener);
		imageNext.setOnClickListener(listener);
		oneKeyChangeIv.setOnClickListener(this);

	}

	private void initData() {
		databaseService = new DatabaseService(getActivity());
		mAdapter = new HairListAdapter(getActivity());
		menuAdapter = new SlideMenuAdapter();
		viewPager.setAdapter(menuAdapter);
		// The guide overlay stays visible until it is tapped once. That tap stores "changetips" as
		// true in the activity's private preferences, so later launches skip the overlay.
		final SharedPreferences pre = getActivity().getPreferences(
				Activity.MODE_PRIVATE);
		// 显示用户引导页
		if (!pre.getBoolean("changetips", false)) {
			userTip1.setVisibility(View.VISIBLE);
			userTip1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userTip1.setVisibility(View.GONE);
					Editor editor = pre.edit();
					editor.putBoolean("changetips", true);
					editor.commit();
				}
			});
		}

		// 计算状态栏高度
		ViewTreeObserver observer = topLayout.getViewTreeObserver();
		// Returning true lets every draw go ahead. The listener stays attached, so the status bar
		// height is recomputed on every pre-draw pass, not just once.
		observer.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				Rect rectgle = new Rect();
				Window window = getActivity().getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				mStatusBarHeight = rectgle.top;
				return true;
			}
		});
	}

	/**
	 * Asks the server for the latest hair update time. The initial hair is chosen in onStart,
	 * before any response arrives, so it still appears when the request fails.
	 */
	private void sendPosterHttp() {
		AsyncHttpClient posterHttpClient = new AsyncHttpClient();
		posterHttpClient.get("http://api.hairstyle.example/Hair/getLastTime?sn=an",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						try {
							// If the launching intent carries no hair, a random shake asset is
							// picked. Its file name encodes the placement: "120-80.png" splits
							// into X "120" and Y "80". A passed-in hair instead gets the server
							// prefix added to its relative pTry, so changeHairtry treats it as an
							// http URL. If listing the assets throws, no hair is posted.
							hairImageObj = (HairstyleVO) getActivity()
									.getIntent().getSerializableExtra(
											HairViewByCategoryAdapter.HairstyleVO);
							if (hairImageObj == null) {
								// 随机显示
								AssetManager am = getActivity().getAssets();
								String[] allFiles;
								if ("Female"
										.equals(UILApplication.currentGender)) {
									allFiles = am.list(ASSET_SHAKE_PREFIX);
								} else {
									allFiles = am
											.list(ASSET_SHAKE_PREFIX_MALE);
								}
								Random random = new Random();
								String hairName = allFiles[random
										.nextInt(allFiles.length)];
								String[] array = hairName.substring(0,
										hairName.indexOf(".")).split("-");
								hairImageObj = new HairstyleVO();
								hairImageObj.setPositionX(array[0]);
								hairImageObj.setPositionY(array[1]);
								hairImageObj.setpTry(hairName);
							} else {
								hairImageObj.setpTry("http://news.hairstyle.example/mobile/"
										+ hairImageObj.getpTry());
							}
							// mTarget is created before the first hair message is sent, because
							// changeHairtry hands every load to it.
							mTarget = new MyTarget(ChangeFragment.this,
									user_tryonFl);
							Message msg = updateHandler.obtainMessage();
							msg.what = UPATE_HAIR_TRYON;
							msg.obj = hairImageObj;
							updateHandler.sendMessage(msg);
						} catch (IOException e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}

					@Override
					public void onSuccess(String result) {
						// Compares the response's "data" value with the saved "updatetime". A
						// newer value, such as 1700 against 1600, stores 1700, sets "hasnew" and
						// swaps the button icon; an equal or older value clears "hasnew". A parse
						// error leaves the preferences untouched.
						try {
							long updateTime = new JSONObject(result).getLong(
									"data");
							SharedPreferences sp = getActivity()
									.getSharedPreferences("hasnewhair",
											Activity.MODE_PRIVATE);
							long savedTime = sp.getLong("updatetime",
									0);
							if (updateTime > savedTime) {
								openMoreHairsBtn
										.setImageResource(R.drawable.more_hair_withnew);
								Editor editor = sp.edit();
								editor.putLong("updatetime", updateTime);
								editor.putBoolean("hasnew", true);
								editor.commit();
							} else {
								Editor editor = sp.edit();
								editor.putBoolean("hasnew", false);
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Sets up shaking. On each shake it records an analytics event, plays the drop animation and
	 * the sound, and pauses the listener so further shakes cannot stack. It then posts
	 * ShakeRunnable, which resumes the listener once the next hair is queued. The pause-shake
	 * receiver registered here lets other screens pause or resume the listener.
	 */
	private void shakeSetting() {
		// 设置音量调整为音频控制
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mPauseShakeReciever = new PauseShakeReciever();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.ChangeFragment.PauseShakeListener");
		getActivity().registerReceiver(mPauseShakeReciever, mFilter);
		// Use SoundPool to load Music
		mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mShakeListener = new ShakeListener(getActivity());
		updateHandler = new HairTryUpdateHandler(ChangeFragment.this);
		mShakeRunnable = new ShakeRunnable(ChangeFragment.this, updateHandler,
				mShakeListener);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						MobclickAgent.onEvent(getActivity(),"换发型摇一摇","换发型摇一摇调用");
						startAnim();
						mShakeListener.pause();
						playSoundPool();
						mShakeHandler.post(mShakeRunnable);
					}
				});
	}

	/**
	 * Reloads state that may have changed while the fragment was away: the new-hair flag, the
	 * shake listener (only while the fragment is visible), the sound, the model image and the
	 * category list.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangeFragment");
		if (menuWindow != null) {
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
		}

		// 显示发型更新
		SharedPreferences sp = getActivity().getSharedPreferences("hasnewhair",
				Activity.MODE_PRIVATE);
		boolean hasNew = sp.getBoolean("hasnew", false);
		if (hasNew) {
			openMoreHairsBtn.setImageResource(R.drawable.more_hair_withnew);
		}

		if (!isHidden()) {
			mShakeListener.resume();
		}
		// The sound is loaded on every resume and unloaded in onPause, so mSoundID is only
		// meaningful between those two calls.
		mSoundID = mSound.load(getActivity(), R.raw.shake_sound_male, 1);
		// 模特发型使用默认的模特
		modelImageResource = getActivity().getIntent().getStringExtra(
				MODEL_TAKE_URI);
		// 从模特页面返回时，检查是否有新的模特
		if (UILApplication.currentUserModelPic != null) {
			// A model chosen on another screen overrides the intent extra. A value starting with
			// "/" is decoded from disk as RGB_565, which uses half the bytes per pixel of
			// ARGB_8888. Any other non-empty value must parse as an integer resource id, otherwise
			// parseInt throws.
			modelImageResource = UILApplication.currentUserModelPic;
			if (modelImageResource.startsWith("/")) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					/*
					 * In most cases, the decoder will set Bitmap.Config.ARGB_8888
					 * to ensure that the decoded color is of high quality.
					 */
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					FileInputStream in = new FileInputStream(modelImageResource);
					somebodyImage.setMyBitmap(BitmapFactory.decodeStream(
							in, null, opts));
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On API levels up to JELLY_BEAN the bitmap goes through setMyBitmap. Later levels
				// clear the image and show the bitmap as the view's background instead.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					if (modelImageResource.length() > 0) {
						somebodyImage.setMyBitmap(Tools.readBitMap(
								getActivity(),
								Integer.parseInt(modelImageResource)));
					}
				} else {
					if (modelImageResource.length() > 0) {
						BitmapDrawable bd = new BitmapDrawable(getResources(),
								Tools.readBitMap(getActivity(),
										Integer.parseInt(modelImageResource)));
						somebodyImage.setImageBitmap(null);
						somebodyImage.setBackground(bd);
					}
				}
			}
		}

		// 模拟换发型
		if (mCurrentHairImg != null && mCurrentHairImg.getDrawable() != null) {
			touchhairImage.setLoadAgain(mCurrentHairImg);
		}

		// Two built-in categories are prepended, with ids Integer.MAX_VALUE - 1 and
		// Integer.MAX_VALUE; HairTryUpdateHandler recognises these ids and fills them from assets.
		// Because each is inserted at index 0, the MAX_VALUE entry ends up first, so it is the
		// category updatePopWindow loads.
		allMenus = databaseService.querySavedHairCategory();
		HairstyleCategory male = new HairstyleCategory();
		male.setId(String.valueOf(Integer.MAX_VALUE - 1));
		male.setCateName("男士");
		allMenus.add(0, male);

		HairstyleCategory female = new HairstyleCategory();
		female.setId(String.valueOf(Integer.MAX_VALUE));
		female.setCateName("女士");
		allMenus.add(0, female);
		updatePopWindow(allMenus);
	}

	/**
	 * Mirrors onResume: dismisses the popup, pauses the shake listener and unloads the sound, so
	 * none of them act while the fragment is off screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangeFragment");
		if (menuWindow != null) {
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
		}
		mShakeListener.pause();
		mSound.unload(mSoundID);
	}

	/**
	 * Unregisters the two receivers registered in initView and shakeSetting. They stay registered
	 * for the whole life of the view, including while it is paused.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mPauseShakeReciever);
		getActivity().unregisterReceiver(mChangeHairReceiver);
	}

	/**
	 * The camera and gallery rows continue through activity results to AdjustPhotoShapeActivity.
	 * The model row opens the model chooser, whose choice onResume reads back. Opening more hairs
	 * clears "hasnew" and restores the plain icon. The photo button toggles the popup at the
	 * bottom of mycontainer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_camera:
			MobclickAgent.onEvent(getActivity(),"换发型拍照"	,"换发型拍照调用");
			menuWindow.dismiss();
			takePhoto();
			break;
		case R.id.menu_localphoto: {
			// 从本地相册
			menuWindow.dismiss();
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			startActivityForResult(choosePictureIntent,
					GET_PICTURE_FROM_LOCAL);
		}
			break;
		case R.id.menu_model: {
			menuWindow.dismiss();
			Intent takeModel = new Intent(getActivity(),
					ChooseSystemModelActivity.class);
			startActivity(takeModel);
		}
			break;
		case R.id.menu_close:
			menuWindow.dismiss();
			mShakeListener.resume();
			break;
		case R.id.open_more_screen: {
			openMoreHairsBtn.setImageResource(R.drawable.more_hair);
			Editor editor = getActivity().getSharedPreferences("hasnewhair",
					Activity.MODE_PRIVATE).edit();
			editor.putBoolean("hasnew", false);
			editor.commit();
			Intent openCategory = new Intent(getActivity(),
					ViewMoreHairsActivity.class);
			startActivity(openCategory);
		}
			break;
		case R.id.takephoto: {
			if (!menuWindow.isShowing()) {
				menuWindow.showAtLocation(mycontainer,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				menuWindow.dismiss();
			}
		}
			break;
		case R.id.one_key_changeIv:
			MobclickAgent.onEvent(getActivity(),"模特百变按钮点击","模特百变按钮点击");
			Intent onekeyChange = new Intent(getActivity(),
					OneKeyChangeActivity.class);
			startActivity(onekeyChange);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks a camera app to write a full-size photo to a fixed temp.jpg in the app cache, replacing
	 * the previous one. Request code 20 then makes onActivityResult use the saved imageFilePath.
	 */
	public void takePhoto() {
		File dir = SaveOrLoadImage.getCacheDirectory(getActivity(),
				"choumeicache");
		imageFilePath = dir.getAbsolutePath() + "/temp.jpg";
		File imageFile = new File(imageFilePath);
		mImageUri = Uri.fromFile(imageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		intent.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startActivityForResult(intent, 20);
	}

	/**
	 * Acts only on RESULT_OK, so a cancelled pick or capture does nothing. Both handled branches
	 * pass a file path as "imgPath" to AdjustPhotoShapeActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PICTURE_FROM_LOCAL: {
				Uri originalUri = data.getData();
				File file = UploadUtil.uri2File(originalUri, getActivity());
				if (originalUri == null) {
					Tools.showFailCustomViewCrouton(getActivity(),
							R.string.open_local_picfail);
				} else {
					Intent second = new Intent(getActivity(),
							AdjustPhotoShapeActivity.class);
					second.putExtra("imgPath", file.getAbsolutePath());
					startActivity(second);
				}
			}
				break;
			case 20: {
				Intent second = new Intent(getActivity(),
						AdjustPhotoShapeActivity.class);
				second.putExtra("imgPath", imageFilePath);
				startActivity(second);
			}
				break;

			default:
				break;
			}
		}
	}

	// UPATE_HAIR_TRYON
	@SuppressWarnings("deprecation")
	public void changeHairtry(HairstyleVO vo) {
		// Stores the hair so MyTarget can read its placement and one-key index when the bitmap
		// arrives. An http pTry is loaded from the external cache file named by the URL's MD5, so
		// that file must already be downloaded. Names starting with "male" or "female" come from
		// the hairs asset folder; any other name is a shake asset for the current gender. A null
		// hair or a null pTry loads nothing.
		hairImageObj = vo;
		if (vo != null) {
			String hairTryUri = vo.getpTry();
			if (hairTryUri != null) {
				if (!"".equals(hairTryUri) && hairTryUri.startsWith("http")) {
					String filename = Md5FileNameGenerator.generator(hairTryUri);
					File file = new File(
							SaveOrLoadImage.getExternalCacheDir(getActivity()),
							filename);
					Picasso.with(getActivity()).load(file).into(mTarget);
				} else if (hairTryUri.startsWith("male")
						|| hairTryUri.startsWith("female")) {
					tryHair(ASSET_HAIRS_PREFIX, hairTryUri);
				} else if ("Female".equals(UILApplication.currentGender)) {
					tryHair(ASSET_SHAKE_PREFIX, hairTryUri);
				} else {
					tryHair(ASSET_SHAKE_PREFIX_MALE, hairTryUri);
				}
			}
		}
	}

	/**
	 * Shows a hair image file that is already on disk, through the shared mTarget.
	 */
	private void showHairFromAsset(Context context, String filePath) {
		Picasso.with(context).load(new File(filePath)).into(mTarget);
	}

	/**
	 * Assets are copied to disk once, and the database maps the MD5 of the asset name to the
	 * copied path. A hit shows that file straight away. A miss starts CopyAssetFileToDiskTask with
	 * updateHandler, whose UPDATE_HAIR_FROM_ASSET case displays any path delivered to it.
	 */
	public void tryHair(String prefix, String hairNameFromAsset) {
		if (hairNameFromAsset != null) {
			String filename = Md5FileNameGenerator.generator(hairNameFromAsset);
			String filePath = databaseService.findAssetFileByName(filename);
			if (filePath != null) {
				showHairFromAsset(getActivity(), filePath);
			} else {
				CopyAssetFileToDiskTask copyTask = new CopyAssetFileToDiskTask(
						getActivity(), updateHandler, prefix, hairNameFromAsset);
				copyTask.execute();
			}
		}
	}

	private ShakeRunnable mShakeRunnable;

	/**
	 * Drops the shake icon and brings it back. The first 500 ms moves it from half its height
	 * above its place to half below; the second part starts at 500 ms and moves it from half below
	 * back to rest, so the whole animation lasts one second.
	 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(500);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		shakeImage.startAnimation(animup);
	}

	/**
	 * Scales playback to the music stream's volume, so level 6 of 15 plays at 0.4 in both
	 * channels. If mSound is null, a new single-stream pool is created before playing.
	 */
	public void playSoundPool() {
		AudioManager mgr = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;
		if (mSound != null) {
			mSound.play(mSoundID, volume, volume, 1, 0, 1.0f);
		} else {
			mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSound.play(mSoundID, volume, volume, 1, 0, 1.0f);
		}
	}

	/**
	 * Parses a file name the same way as the shake code: the text before the first dot is split on
	 * "-" into X and then Y, so "30-45.png" gives "30" and "45". A name with no dot or no "-"
	 * throws.
	 */
	public HairstyleVO transformFileNameIntoObj(String filename) {
		HairstyleVO hv = null;
		if (filename == null) {
			hv = null;
		} else {
			String[] array = filename.substring(0, filename.indexOf("."))
					.split("-");
			hv = new HairstyleVO();
			hv.setPositionX(array[0]);
			hv.setPositionY(array[1]);
			hv.setpTry(filename);
		}
		return hv;
	}

	/**
	 * Puts the category's saved hairs in front of the given list: 2 saved hairs plus 5 passed in
	 * gives 7, with the saved pair first. Setting the adapter on the list view again rebinds every
	 * row.
	 */
	public void updateCurrentAdapter(int id, List<HairstyleVO> data) {
		if (data == null) {
			data = new ArrayList<HairstyleVO>();
		}
		List<HairstyleVO> hairs = databaseService
				.queryAllHairstleByCategoryID(String.valueOf(id));
		if (hairs != null) {
			data.addAll(0, hairs);
		}
		mAdapter.setHairs(data);
		mListview.setAdapter(mAdapter);
	}
	
	/**
	 * Splits the categories into slide-menu pages. Items per page depend on the exact screen size:
	 * 1080x1920 gives 6, 540x960 gives 4, 720x1280 gives 5, and any other size gives 3. The page
	 * count rounds up, so 14 categories at 5 per page make 3 pages.
	 */
	public void updatePopWindow(List<HairstyleCategory> menus) {
		menuAdapter.clearAll();
		if (menus == null) {
			menus = new ArrayList<HairstyleCategory>();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		menuViews = new ArrayList<View>();
		int one_screen_munus = 3;
		if (screenWidth == 1080 && screenHeight == 1920) {
			one_screen_munus = 6;
		} else if (screenWidth == 540 && screenHeight == 960) {
			one_screen_munus = 4;
		} else if (screenWidth == 720 && screenHeight == 1280) {
			one_screen_munus = 5;
		}
		if (menus.size() > one_screen_munus) {
			imageNext.setVisibility(View.VISIBLE);
		}
		int size;
		if (menus.size() % one_screen_munus == 0) {
			size = menus.size() / one_screen_munus;
		} else {
			size = menus.size() / one_screen_munus + 1;
		}
		menu = new SlideMenuLayout(getActivity(), updateHandler);
		int currentPage = 1;
		mPager = new Pager(currentPage, one_screen_munus, menus);
		for (int i = 0; i < size; i++) {
			mPager.setCurrentPage(currentPage);
			menuViews.add(menu.getSlideMenuLinerLayout(mPager.getPagerList(),
					screenWidth));
			currentPage++;
		}
		menuAdapter.updateData(menuViews);
		// 第一次显示第一个menu item菜单的第一页数据
		menu.getDataForMenuItem(menus.get(0).getId(), updateHandler);
		TextView first = (TextView) menu.getMenuList().get(0);
		first.setBackgroundResource(R.drawable.hair_title_press);
		first.setTextColor(getResources().getColor(R.color.white));
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener(
				menuViews));
	}
	
	public String getCurrentMenuID() {
		return currentMenuID;
	}

	public void setCurrentMenuID(String currentMenuID) {
		this.currentMenuID = currentMenuID;
	}

	/**
	 * Returns the live map itself, so the handler's lookups see entries that other code adds to
	 * it.
	 */
	public SparseArray<WeakReference<List<HairstyleVO>>> getmPageReferenceMap() {
		return mPageReferenceMap;
	}

	public void setmPageReferenceMap(
			SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap) {
		this.mPageReferenceMap = mPageReferenceMap;
	}

	/**
	 * Recycles the bitmap of every tracked hair view. It is called before the adapter swaps lists
	 * and when the recycle broadcast arrives.
	 */
	public void recycleImageViewList() {
		for (int i = 0; i < hairViewList.size(); i++) {
			hairViewList.get(i).recycleBitmap();
		}
	}

	/**
	 * inner class 单个分类发型适配器
	 */
	class HairListAdapter extends BaseAdapter {
		private Context mContext;
		private List<HairstyleVO> hairs;

		public HairListAdapter(Context context) {
			mContext = context;
		}

		public List<HairstyleVO> getHairs() {
			return hairs;
		}

		/**
		 * Before switching lists, recycles and forgets every tracked hair view, so bitmaps from
		 * the old rows are released before the new rows bind.
		 */
		public void setHairs(List<HairstyleVO> hairs) {
			// 发型适配器更新时，回收上一次的bitmap资源
			recycleImageViewList();
			// 上一次发型资源集合对象更新
			hairViewList.clear();
			this.hairs = hairs;
			notifyDataSetChanged();
		}

		/**
		 * Null or empty input returns early, so no refresh is triggered.
		 */
		public void addHairs(List<HairstyleVO> data) {
			if (data == null || data.size() == 0) {
				return;
			}
			if (hairs == null) {
				hairs = new ArrayList<HairstyleVO>();
			}
			hairs.addAll(data);
			notifyDataSetChanged();
		}

		public void clear() {
			if (hairs != null) {
				hairs.clear();
			}
		}

		@Override
		public int getCount() {
			return (hairs == null || hairs.size() == 0) ? 0 : hairs.size();
		}

		@Override
		public Object getItem(int position) {
			return hairs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored as the row's tag. The new badge shows only for database hairs
		 * marked as newly downloaded; ids containing "male", which also matches "female", always
		 * hide it. Non-empty preview names not starting with http are read from the packaged hairs
		 * assets; any other name is downloaded into its MD5-named cache file. A tap posts the hair
		 * for try-on and clears its new state in the database.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HairViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.viewitem, parent, false);
				holder = new HairViewHolder();
				holder.hairImage = (MyImageView) convertView
						.findViewById(R.id.hairimage);
				holder.newFlagImage = (MyImageView) convertView
						.findViewById(R.id.isNewHair_iv);
			} else {
				holder = (HairViewHolder) convertView.getTag();
			}
			hairViewList.add(holder.hairImage);
			final HairstyleVO vo = hairs.get(position);
			if (vo.getId() != null && vo.getId().contains("male")) {
				holder.newFlagImage.setVisibility(View.GONE);
			} else {
				if (databaseService.isHairExists(vo.getId())) {
					if (databaseService.isHairNewDownload(vo.getId())) {
						holder.newFlagImage.setVisibility(View.VISIBLE);
					} else {
						holder.newFlagImage.setVisibility(View.GONE);
					}
				} else {
					holder.newFlagImage.setVisibility(View.GONE);
				}
			}
			if (vo.getpShow() != null && !"".equals(vo.getpShow())
					&& !vo.getpShow().startsWith("http")) {
				holder.hairImage.setMyBitmap(ImageUtils
						.getBitmap(getClass().getResourceAsStream(
								"/assets/hairs/" + vo.getpShow())));
			} else {
				String filename = Md5FileNameGenerator.generator(vo.getpShow());
				File file = new File(
						SaveOrLoadImage.getExternalCacheDir(getActivity()),
						filename);
				DownLoadImageTask mDownLoadImageTask = new DownLoadImageTask(
						vo.getpShow(), file.getAbsolutePath(),
						holder.hairImage, mContext, false, false);
				mDownLoadImageTask.execute();
			}
			final ImageView newFlag = holder.newFlagImage;
			holder.hairImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(),"更换发型调用","更换发型调用");
					MyTarget.ChangeHairTypeTag = 1;
					Message message = updateHandler.obtainMessage();
					message.what = UPATE_HAIR_TRYON;
					message.obj = vo;
					updateHandler.sendMessage(message);
					newFlag.setVisibility(View.GONE);
					if (databaseService.isHairNewDownload(vo.getId())) {
						databaseService.updateHairStateOnStore(vo.getId());
					}
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * inner class 发型信息载体
	 */
	class HairViewHolder {
		public MyImageView hairImage;
		public MyImageView newFlagImage;
	}

	/**
	 * inner class viewpager适配器
	 */
	class SlideMenuAdapter extends PagerAdapter {
		/**
		 * Pages currently shown; updateData replaces the whole list at once.
		 */
		private ArrayList<View> allMenuViews;

		public void clearAll() {
			if (allMenuViews != null) {
				allMenuViews.clear();
				allMenuViews = null;
				notifyDataSetChanged();
			}
		}

		private void updateData(ArrayList<View> views) {
			if (allMenuViews != null) {
				allMenuViews.clear();
			}
			allMenuViews = views;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (allMenuViews == null || allMenuViews.size() == 0) ? 0
					: allMenuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes the pager drop and recreate every page on each
		 * notifyDataSetChanged. updatePopWindow depends on this when it rebuilds all the pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Adds the stored page view and returns that same view, so isViewFromObject can match them
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(allMenuViews.get(position));
			return allMenuViews.get(position);
		}
	}

	/**
	 * inner class viewpager页面切换监听器
	 */
	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
		private ArrayList<View> allViews;

		public SlideMenuChangeListener(ArrayList<View> views) {
			allViews = views;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Keeps pagerIndex and the arrows in step with the page. With 3 pages, pageCount is 2:
		 * page 0 shows only the next arrow, page 1 shows both, and page 2 shows only the previous
		 * arrow. Pages 0 and 1 also record analytics events.
		 */
		@Override
		public void onPageSelected(int position) {
			int pageCount = allViews.size() - 1;
			pagerIndex = position;
			if (position == 0) {
				MobclickAgent.onEvent(getActivity(),"换发型女士发型","换发型女士发型调用");
			}
			if (position == 1) {
				MobclickAgent.onEvent(getActivity(),"换发型男士发型","换发型男士发型调用");
			}
			if (position >= 0 && position < pageCount) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}
			if (position > 0 && position <= pageCount) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * inner class 菜单点击事件响应器
	 */
	class SlideMenuItemListener implements OnClickListener {

		/**
		 * Moves one page from pagerIndex. The arrows are hidden at either end, and the page change
		 * then runs onPageSelected, which sets pagerIndex and the arrows again.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPreviousButton:
				pagerIndex--;
				viewPager.setCurrentItem(pagerIndex);
				break;
			case R.id.ivNextButton:
				pagerIndex++;
				viewPager.setCurrentItem(pagerIndex);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * inner class 通过WeakReferences弱引用，防止内存泄露
	 */
	private static class HairTryUpdateHandler extends Handler {

		/**
		 * Held weakly so a queued message does not keep a destroyed fragment alive; messages that
		 * arrive after the fragment is collected are dropped.
		 */
		private WeakReference<ChangeFragment> mFragment;

		public HairTryUpdateHandler(ChangeFragment fragment) {
			mFragment = new WeakReference<ChangeFragment>(fragment);
		}

		/**
		 * UPATE_HAIR_TRYON sets the target back to plain display mode before changing the hair.
		 * One-key broadcasts call changeHairtry directly, so their screenshot mode stays in place.
		 */
		@Override
		public void handleMessage(Message msg) {
			ChangeFragment fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
				case UPATE_HAIR_TRYON:
					MyTarget.ChangeHairTypeTag = 1;
					HairstyleVO vo = (HairstyleVO) msg.obj;
					fragment.changeHairtry(vo);
					break;
				case ACCESS_DATA_BY_INTERNET:
					// msg.obj is a category id string that is parsed as an int. The two built-in
					// ids load asset hairs (MAX_VALUE with false, MAX_VALUE - 1 with true). Other
					// ids use the weakly held list, which may be null, plus the hairs saved in the
					// database.
					String id = (String) msg.obj;
					fragment.setCurrentMenuID(id);
					SparseArray<WeakReference<List<HairstyleVO>>> map = fragment
							.getmPageReferenceMap();
					WeakReference<List<HairstyleVO>> weakReference = map
							.get(Integer.parseInt(id));
					List<HairstyleVO> existHairs = null;
					if (weakReference != null) {
						existHairs = weakReference.get();
					}
					if (String.valueOf(Integer.MAX_VALUE).equals(id)) {
						List<HairstyleVO> femaleSexHair = Tools
								.loadHairsFromAsset(fragment.getActivity(),
										false);
						fragment.updateCurrentAdapter(Integer.MAX_VALUE,
								femaleSexHair);
					} else if (String.valueOf(Integer.MAX_VALUE - 1).equals(id)) {
						List<HairstyleVO> maleSexHair = Tools
								.loadHairsFromAsset(fragment.getActivity(),
										true);
						fragment.updateCurrentAdapter(Integer.MAX_VALUE - 1,
								maleSexHair);
					} else {
						fragment.updateCurrentAdapter(Integer.parseInt(id),
								existHairs);
					}
					break;
				case UPDATE_HAIR_FROM_ASSET:
					String hairFilePath = (String) msg.obj;
					if (hairFilePath != null) {
						fragment.showHairFromAsset(fragment.getActivity(),
								hairFilePath);
					}
					break;
				}
			}
		}
	}

	/**
	 * inner class 一键换发型时逐个换发型并截图的广播
	 */
	public class OneKeyChangeHairReceiver extends BroadcastReceiver {

		/**
		 * list and index survive between broadcasts, so a ChangeAll run can move forward one hair
		 * per broadcast.
		 */
		ArrayList<HairstyleVO> list = new ArrayList<HairstyleVO>();
		int index = 0;

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// A flag equal to CHANGE_HAIR_RECYCLE_FLAG only recycles the model and hair bitmaps.
			// Otherwise, tag 2 switches MyTarget into screenshot mode. ChangeAll with a list
			// restarts at hair 0. ChangeAll without a list, which MyTarget sends after each
			// screenshot, shows the next hair until index reaches the list size; a list of 3
			// produces screenshots 0, 1 and 2 and then stops.
			if (intent.getIntExtra("flag", 0) == Constant.CHANGE_HAIR_RECYCLE_FLAG) {
				somebodyImage.recycleBitmap();
				recycleImageViewList();
			} else {
				MyTarget.ChangeHairTypeTag = 2;
				switch (intent.getIntExtra("ChangeType", 0)) {
				case OneKeyChangeActivity.ChangeOne: {
					HairstyleVO one = (HairstyleVO) intent
							.getSerializableExtra("OneKeyChange");
					one.setOneKeyChangeIndex(intent.getIntExtra("Index", 0));
					changeHairtry(one);
				}
					break;
				case OneKeyChangeActivity.ChangeAll: {
					ArrayList<HairstyleVO> transferLists = (ArrayList<HairstyleVO>) intent
							.getSerializableExtra("OneKeyChange");
					if (transferLists != null) {
						index = 0;
						list = transferLists;
						HairstyleVO vo = list.get(0);
						vo.setOneKeyChangeIndex(0);
						index++;
						changeHairtry(vo);
					} else {
						if (list.size() != 0 && index < list.size()) {
							HairstyleVO vo = list.get(index);
							vo.setOneKeyChangeIndex(index);
							index++;
							changeHairtry(vo);
						}
					}
				}
					break;
				}

			}

		}
	}

	/**
	 * 
	 * @Description: 从主页面接受截图停顿暂停摇一摇的广播
	 */
	class PauseShakeReciever extends BroadcastReceiver {
		/**
		 * Type 1 pauses the shake listener and Type 2 resumes it; any other value, including the
		 * default 0, is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("Type", 0)) {
			case 1:
				mShakeListener.pause();
				break;
			case 2:
				mShakeListener.resume();
				break;
			}
		}
	}

	/**
	 * 
	 * @Description: 通过回调获取发型图片并显示在界面上，一键换发型时按照索引截图
	 */
	public static class MyTarget implements Target {
		/**
		 * Mode shared by all targets: 1 only displays the hair, while 2 also captures the try-on
		 * frame. It is static so the receiver, the handler and the list can switch it without
		 * holding a target.
		 */
		public static int ChangeHairTypeTag = 1;
		private WeakReference<ChangeFragment> mFragment;
		private View screenShotView;

		public MyTarget(ChangeFragment fragment, View screenShotView) {
			mFragment = new WeakReference<ChangeFragment>(fragment);
			this.screenShotView = screenShotView;
		}

		/**
		 * Sets the bitmap to the screen's density and places it at the hair's stored X and Y. In
		 * mode 2 it captures screenShotView to HeadPortraitDir plus index plus "cf_onekey", so
		 * index 2 ends in "2cf_onekey". It then broadcasts the index and path on the update-image
		 * action and asks the receiver for the next hair. A failed capture sends neither
		 * broadcast, which ends the run.
		 */
		@Override
		public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
			if (loadedImage != null) {
				ChangeFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				int index = fragment.hairImageObj.getOneKeyChangeIndex();
				StringBuilder sb = new StringBuilder(
						MyFragment.HeadPortraitDir);
				if (fragment != null) {
					ChangeSingleMultiTouchImageView hairImage = fragment.touchhairImage;
					DisplayMetrics dm = fragment.getResources()
							.getDisplayMetrics();
					loadedImage.setDensity(dm.densityDpi);
					BitmapDrawable bd = new BitmapDrawable(
							fragment.getResources(), loadedImage);
					hairImage.setmImage(bd,
							fragment.hairImageObj.getPositionX(),
							fragment.hairImageObj.getPositionY(),
							fragment.mStatusBarHeight);
					mCurrentHairImg = hairImage.getmImage();
				}

				sb.append(index).append("cf_onekey");
				if (ChangeHairTypeTag == 2) {
					if (ImageUtils.getViewCapture(screenShotView, sb
							.toString())) {
						Intent updateImgIntent = new Intent(
								"com.app.choumei.OneKeyChangeActivity.UpdateImgAction");
						updateImgIntent.putExtra("Index", index);
						updateImgIntent.putExtra("ImagePath", sb.toString());
						fragment.getActivity().sendBroadcast(updateImgIntent);
						Intent nextHairIntent = new Intent(
								"com.app.choumei.ChangeFragment.OneKeyChangeAction");
						nextHairIntent.putExtra("ChangeType",
								OneKeyChangeActivity.ChangeAll);
						fragment.getActivity().sendBroadcast(nextHairIntent);
					}
				}
			}
		}

		/**
		 * Only logs the failure. In mode 2 no next-hair broadcast goes out, so a one-key run stops
		 * at this hair.
		 */
		@Override
		public void onBitmapFailed() {
			Log.i("XS", "发型加载失败");
		}
	}

	/**
	 * 
	 * @Description: 摇一摇发型播放功能
	 */
	private static class ShakeRunnable implements Runnable {

		/**
		 * Position in the asset listing for the next shake, which wraps around. With 3 files, runs
		 * use 0, 1 and 2; the next run sees 3, uses 0 again and sets this field to 1.
		 */
		private int nextHairIndex = 0;
		private WeakReference<ChangeFragment> fragment;
		private ShakeListener mShakeListener;
		private Handler mHandler;

		public ShakeRunnable(ChangeFragment fragment, Handler handler,
				ShakeListener shakeListener) {
			this.fragment = new WeakReference<ChangeFragment>(fragment);
			mShakeListener = shakeListener;
			mHandler = handler;
		}

		/**
		 * Posted through mShakeHandler on each shake. It builds the hair from the file name as
		 * transformFileNameIntoObj does and posts it to the handler, then resumes the listener
		 * that onShake paused. If listing the assets throws, it also resumes the listener and
		 * shows a try-again message.
		 */
		@Override
		public void run() {
			ChangeFragment cf = fragment.get();
			try {
				if (cf != null) {
					AssetManager am = cf.getActivity().getAssets();
					String[] allFiles;
					if ("Female".equals(UILApplication.currentGender)) {
						allFiles = am.list(ASSET_SHAKE_PREFIX);
					} else {
						allFiles = am.list(ASSET_SHAKE_PREFIX_MALE);
					}
					int hairIndex = nextHairIndex;
					nextHairIndex++;
					if (hairIndex == allFiles.length) {
						hairIndex = 0;
						nextHairIndex = 1;
					}
					String hairName = allFiles[hairIndex];
					String[] array = hairName.substring(0,
							hairName.indexOf(".")).split("-");
					HairstyleVO hairImageObj = new HairstyleVO();
					hairImageObj.setPositionX(array[0]);
					hairImageObj.setPositionY(array[1]);
					hairImageObj.setpTry(hairName);
					Message msg = mHandler.obtainMessage();
					msg.what = UPATE_HAIR_TRYON;
					msg.obj = hairImageObj;
					mHandler.sendMessage(msg);
					mShakeListener.resume();
				}
			} catch (IOException e) {
				mShakeListener.resume();
				Tools.showFailCustomViewCrouton(cf.getActivity(),
						R.string.tryagain);
			}
		}

	}

}
