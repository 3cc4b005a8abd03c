/*
 * Overlays a chosen hair image on the user's photo, lets the user pick hairs from a paged category
 * menu, a horizontal list or a shake gesture, and saves or shares a screenshot of the result. Menu
 * selections and onResume send ACCESS_DATA_BY_INTERNET to HairTryUpdateHandler, which fills
 * HairListAdapter; list taps and ShakeRunnable send UPATE_HAIR_TRYON, and changeHairtry resolves
 * the image source and has Picasso deliver the bitmap to MyTarget, which places it on the touch
 * view. For one-key changes, OneKeyChangeHairReceiver steps through a broadcast list of hairs, and
 * MyTarget captures each result and broadcasts a request for the next one. The state shared along
 * this path is hairImageObj, read by MyTarget when a bitmap arrives, the static mCurrentHairImg,
 * reapplied in onResume, and MyTarget's static mode flag.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.asynctask.CopyAssetFileToDiskTask;
import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.asynctask.SaveBeforeShareTask;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.Pager;
import com.app.choumei.hairstyle.common.ShareListChooseDialog;
import com.app.choumei.hairstyle.common.SingleMultiTouchImageView;
import com.app.choumei.hairstyle.common.SlideMenuLayout;
import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * Activity for hair try on
 */
public class HairTryFinalActivity extends Activity implements OnClickListener {

    /**
     * Path of the saved screenshot.
     */
    private static String filePath;

    /**
     * Container whose drawing cache becomes the saved PNG when the download button is pressed.
     */
    private View topContainer;

    /**
     * Toggles the model photo between its plain and masked versions; its background shows which
     * one is current.
     */
    private ImageView          headBtn;
    private ImageView          goBtn;
    /**
     * Hidden together with topLayout while the screenshot is taken, so neither bar appears in the
     * saved image.
     */
    private View               hairBar;

    private final String       TAG                = "HairTryFinalActivity";
    /**
     * True while the masked photo is shown; the head button flips it on each click.
     */
    private boolean            clickRecord        = false;
    /**
     * Handed to MyTarget as the view captured after each one-key hair change.
     */
    public FrameLayout         user_tryonFl;
    /**
     * Paused after each shake and resumed by ShakeRunnable once the new hair is requested, so one
     * shake yields one hair change.
     */
    ShakeListener              mShakeListener     = null;
    private ImageView          shakeImage;
    private ImageView          backBtn;
    private ImageView          downloadBtn;
    private ImageView          homeBtn;

    private RelativeLayout     topLayout;
    /**
     * Replaced by a fresh SaveHandler on every save.
     */
    private Handler            mHandler;
    /**
     * Refreshed before every draw from the top of the visible window frame, then passed to
     * setmImage when a hair bitmap is placed.
     */
    private int                mStatusBarHeight;

    /** broadcast receiver for one key change Action */
    private OneKeyChangeHairReceiver mChangeHairReceiver;

    /**
     * Runs ShakeRunnable on the main thread: 600 ms after creation and 1400 ms after each shake.
     */
    private Handler            mShakeHandler      = new Handler();
    private Intent             mIntent;
    private SingleMultiTouchImageView touchhairImage;
    /**
     * Shows the user's photo, either the plain or the masked version.
     */
    private MyImageView        somebodyImage;
    /**
     * Holds at most one stream; the sound is loaded in onResume and unloaded in onPause, so
     * mSoundID is only valid between the two.
     */
    private SoundPool          mSound;
    private int                mSoundID;
    /**
     * The single Picasso target reused for every hair load. It is kept in a field because Picasso
     * holds targets only weakly.
     */
    private Target             mTarget;

    private HairTryUpdateHandler updateHandler;
    /**
     * Registered in onResume and unregistered in onPause, so the two calls stay balanced.
     */
    private NetWorkReceiver    networkReceiver    = new NetWorkReceiver();
    private HorizontalListView mListview;

    private HairListAdapter    mAdapter;
    private DatabaseService    databaseService;
    private ShakeRunnable      mShakeRunnable;
    private ImageButton        openMoreHairsBtn;

    /**
     * Current menu page; onPageSelected sets it, and the arrow buttons step it by one.
     */
    private int                pagerIndex         = 0;
    /**
     * One view per menu page, rebuilt on each updatePopWindow call.
     */
    private ArrayList<View>    menuViews          = null;
    private ViewPager          viewPager          = null;
    private ImageView          imagePrevious      = null;
    private ImageView          imageNext          = null;
    /**
     * Saved categories with the two built-in entries put in front; the first entry is what
     * onResume loads.
     */
    private List<HairstyleCategory> allMenus;
    private Pager              mPager;

    private SlideMenuLayout    menu;
    private SlideMenuAdapter   menuAdapter;

    /**
     * current category id
     **/
    private String             currentMenuID;

    /**
     * Weak references to the hair list of each category,
     * keyed by the integer category id.
     */
    private SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap = new SparseArray<WeakReference<List<HairstyleVO>>>();

    /** currently selected hair image. */
    private static SingleMultiTouchImageView.Img mCurrentHairImg;

    /**
     * The hair most recently passed to changeHairtry. MyTarget reads its position and one-key
     * index when the bitmap arrives, so it is set before the load starts.
     */
    private HairstyleVO hairImageObj;
    /**
     * Every hair image view handed out by getView; a reused row is added again each time it is
     * rebound. The bitmaps are recycled in setHairs and onDestroy.
     */
    private List<MyImageView> hairViewList = new ArrayList<MyImageView>();

    /**
     * Hides or shows both bars for the capture; INVISIBLE rather than GONE keeps the layout from
     * shifting, so the captured image keeps its geometry.
     */
    private void savePrepareTask(final boolean flag) {
        if (flag) {
            topLayout.setVisibility(View.VISIBLE);
            hairBar.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.INVISIBLE);
            hairBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before addListener and initData, because both use the views it looks
        // up; the receiver registered in initView calls changeHairtry, which needs mTarget from
        // initData, but broadcasts are only delivered after onCreate returns.
        super.onCreate(savedInstanceState);
        // Volume keys now control the music stream, the stream the shake sound plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.hair_try_final);
        mIntent = this.getIntent();
        initView();
        addListener();
        initData();

        sendBroadcastToChange();
    }

    private void initData() {

        // Records the status bar height before each draw and returns true so drawing goes ahead;
        // the listener stays attached, so this runs on every frame.
        ViewTreeObserver observer = topLayout.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Rect rectgle = new Rect();
                Window window = HairTryFinalActivity.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                mStatusBarHeight = rectgle.top; // 状态栏高度
                return true;
            }
        });

        mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        menuAdapter = new SlideMenuAdapter();
        viewPager.setAdapter(menuAdapter);
        databaseService = new DatabaseService(this);

        // Created here and resumed in onResume, which runs after onCreate.
        mShakeListener = new ShakeListener(this);

        updateHandler = new HairTryUpdateHandler(this);
        mShakeRunnable = new ShakeRunnable(this, updateHandler, mShakeListener);
        // The first run picks a shake hair without any shake, so a hair appears about 600 ms after
        // start.
        mShakeHandler.postDelayed(mShakeRunnable, 600);
        mTarget = new MyTarget(this, user_tryonFl);

        // Each shake plays a 1000 ms animation and the sound, ignores further shakes, and 1400 ms
        // later the runnable changes the hair and re-arms the listener.
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                MobclickAgent.onEvent(HairTryFinalActivity.this,
                        "换发型摇一摇", "换发型摇一摇调用");
                startAnim();
                mShakeListener.pause();
                playSoundPool();
                mShakeHandler.postDelayed(mShakeRunnable, 1400);
            }
        });

        // Created last; the first setHairs call comes from the message posted in onResume.
        mAdapter = new HairListAdapter(this);

    }

    /**
     * Sends the one key change broadcast once, while the
     * recycle flag is still set, then clears the flag.
     */
    private void sendBroadcastToChange() {
        // The flag defaults to "yes", so the first run sends the broadcast; commit writes "false"
        // synchronously, so later calls of this method send nothing.
        SharedPreferences recycleFlagPref = getSharedPreferences(
                "hair",
                Context.MODE_PRIVATE);

        String recycleFlag = recycleFlagPref.getString(
                "hair_recycle_flag",
                "yes");
        if (recycleFlag.equals("yes")) {
            Intent intent = new Intent(
                    "com.app.choumei.ChangeFragment.OneKeyChangeAction");
            intent.putExtra("flag",
                    Constant.CHANGE_HAIR_RECYCLE_FLAG);
            sendBroadcast(intent);
            
            recycleFlagPref.edit()
                    .putString("hair_recycle_flag",
                            "false").commit();
        }
    }

    /**
     * Starts with the plain photo, matching the normal state of the mask button.
     */
    private void initView() {
        user_tryonFl = (FrameLayout) findViewById(R.id.user_tryonFl);
        somebodyImage = (MyImageView) findViewById(R.id.somebody);
        // Shows the plain photo now, matching the mask button's initial background.
        changeModelImg(AdjustPhotoShapeActivity.plainPhoto);

        topLayout = (RelativeLayout) findViewById(R.id.headBar);
        hairBar = findViewById(R.id.hairBar);
        topContainer = findViewById(R.id.topContainer);
        shakeImage = (ImageView) findViewById(R.id.shake_image);
        touchhairImage = (SingleMultiTouchImageView)findViewById(R.id.free_hair_iv);
        backBtn = (ImageView) findViewById(R.id.try_back_btn);
        downloadBtn = (ImageView) findViewById(R.id.try_download_btn);
        homeBtn = (ImageView) findViewById(R.id.try_home_btn);
        openMoreHairsBtn = (ImageButton) findViewById(R.id.open_more_screen);
        viewPager = (ViewPager) findViewById(R.id.slideMenu);
        imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
        // Both arrows stay hidden until updatePopWindow or onPageSelected decides they are needed.
        imagePrevious.setVisibility(View.INVISIBLE);

        imageNext = (ImageView) findViewById(R.id.ivNextButton);
        imageNext.setVisibility(View.INVISIBLE);

        mListview = (HorizontalListView) findViewById(R.id.listview);
        headBtn = (ImageView) findViewById(R.id.try_head_btn);
        headBtn.setBackgroundResource(R.drawable.mask_button_normal);
        goBtn = (ImageView) findViewById(R.id.try_go_btn);
        // receives one key change requests
        mChangeHairReceiver = new OneKeyChangeHairReceiver();

        // Registered here and unregistered in onDestroy, so one-key broadcasts still arrive while
        // this activity is paused behind another.
        IntentFilter mFilter = new IntentFilter(
                "com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
        this.registerReceiver(mChangeHairReceiver, mFilter);
    }

    private void addListener() {
        imageNext.setOnClickListener(new ImageNextOnclickListener());
        imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());

        openMoreHairsBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        headBtn.setOnClickListener(this);

    }

    /**
     * If wrapping the bitmap throws, bd stays null and the photo view is simply cleared; the view
     * is set to null first to drop the previous image.
     */
    private void changeModelImg(Bitmap bimap) {
        BitmapDrawable bd = null;
        try {
            bd = new BitmapDrawable(getResources(), bimap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        somebodyImage.setImageBitmap(null);
        somebodyImage.setImageDrawable(bd);
    }

    @Override
    protected void onResume() {
        // Menus are rebuilt on every resume, so categories saved since the last visit show up. Two
        // entries are inserted at index 0: the male one first, then the female one in front of it,
        // giving female, male, then saved ones. Their ids, Integer.MAX_VALUE and MAX_VALUE - 1,
        // are matched by the handler to load hairs from the assets.
        super.onResume();
        MobclickAgent.onPageStart("HairTryFinalActivity");
        MobclickAgent.onResume(this);
        
        // Chooses the icon with or without the new-hair badge from the stored flag.
        SharedPreferences sp = getSharedPreferences("hasnewhair", Activity.MODE_PRIVATE);
        boolean hasnew = sp.getBoolean("hasnew", false);
        if(hasnew){
            openMoreHairsBtn.setImageResource(R.drawable.more_hair_withnew);
        }
        else{
            openMoreHairsBtn.setImageResource(R.drawable.more_hair);
        }
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        mShakeListener.resume();
        // Reloaded each resume because onPause unloads it.
        mSoundID = mSound.load(HairTryFinalActivity.this, R.raw.shake_sound_male, 1);

        // Reapplies the last placed hair; the field is static, so the hair survives when views are
        // rebuilt.
        if (mCurrentHairImg != null && mCurrentHairImg.getDrawable() != null) {
           touchhairImage.setLoadAgain(mCurrentHairImg);
        }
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

        // Requests the hairs of the first entry (the female one), which also sets currentMenuID.
        Message m = updateHandler.obtainMessage();
        m.what = Constant.ACCESS_DATA_BY_INTERNET;
        m.obj = allMenus.get(0).getId();
        updateHandler.sendMessage(m);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HairTryFinalActivity");
        MobclickAgent.onPause(this);
        // Pairs with the registration in onResume; the shake listener is also paused so no hair
        // change happens in the background.
        unregisterReceiver(networkReceiver);
        mShakeListener.pause();
        // Unload sound
        mSound.unload(mSoundID);
    }

    @Override
    protected void onDestroy() {
        // The pending shake runnable is removed so it cannot fire after destruction. The one-key
        // receiver is unregistered and bitmaps are recycled. Swapping in an empty layout detaches
        // the old views.
        super.onDestroy();
        Crouton.cancelAllCroutons();
        mShakeHandler.removeCallbacks(mShakeRunnable);
        mShakeListener.pause();
        unregisterReceiver(mChangeHairReceiver);
        recycleImageViewList();
        setContentView(R.layout.layout_null);
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_more_screen:
                // Opening the list clears the new-hair badge icon.
                openMoreHairsBtn.setImageResource(R.drawable.more_hair);
                Intent openCategory = new Intent(HairTryFinalActivity.this,
                        ViewMoreHairsActivity.class);
                startActivity(openCategory);
                break;
            case R.id.try_back_btn:
                finish();
                break;
            case R.id.try_home_btn:
                // CLEAR_TOP brings back an existing MainActivity and drops the activities above
                // it.
                Intent homeIntent = new Intent(HairTryFinalActivity.this, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.try_head_btn:
                // Toggles between the masked and plain photo and swaps the button background to
                // match.
                if (!clickRecord) {
                    clickRecord = true;
                    headBtn.setBackgroundResource(R.drawable.no_mask_button_normal);
                    changeModelImg(AdjustPhotoShapeActivity.maskedPhoto);
                } else {
                    clickRecord = false;
                    headBtn.setBackgroundResource(R.drawable.mask_button_normal);
                    changeModelImg(AdjustPhotoShapeActivity.plainPhoto);
                }
                break;
            case R.id.try_download_btn:

                MobclickAgent.onEventBegin(HairTryFinalActivity.this,
                        "换发型保存", "换发型后图片保存调用");
                // Hides the bars, captures topContainer from its drawing cache and writes a PNG to
                // the external storage root named by the current millis, e.g. 1234 gives
                // ".../1234.png". PNG is lossless, so the quality value 30 has no effect. A false
                // result from compress is turned into an exception, which shows the retry toast
                // and restores the bars.
                try {
                    savePrepareTask(false);
                    topContainer.setDrawingCacheEnabled(true);
                    topContainer.buildDrawingCache();
                    Bitmap destBmp = topContainer.getDrawingCache();
                    filePath = Environment.getExternalStorageDirectory()
                            .getPath() + "/" + System.currentTimeMillis()
                            + ".png";
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        if (!destBmp.compress(CompressFormat.PNG, 30, fos)) {
                            throw new Exception();
                        }
                    } finally {
                        fos.close();
                    }
                    topContainer.setDrawingCacheEnabled(false);
                    savePrepareTask(true);

                    if (filePath != null) {
                        // Receives the save task's result; filePath is a static field, so the
                        // handler can still reach the screenshot on the failure path.
                        mHandler = new SaveHandler(this);

                        SaveBeforeShareTask task = new SaveBeforeShareTask(
                                this, mHandler, null, filePath);
                        task.execute();

                    }
                } catch (Exception e) {
                    Log.e(TAG, "error:" + e.toString());
                    Toast.makeText(this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
                    savePrepareTask(true);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG,
                            "OutOfMemoryError:" + e.toString());
                    Toast.makeText(this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
                    savePrepareTask(true);
                }

                break;
            case R.id.try_go_btn:
                MobclickAgent.onEvent(HairTryFinalActivity.this, "拍照后百变调用",
                        "拍照后百变调用");
                Intent goIntent = new Intent(HairTryFinalActivity.this,
                        OneKeyChangeFinalActivity.class);
                startActivity(goIntent);
                break;

        }
    }

    /**
     * Static with a weak reference, so queued save results do not keep the activity alive;
     * messages arriving after it is gone are dropped.
     */
    private static class SaveHandler extends Handler {
        private WeakReference<HairTryFinalActivity> mActivity;

        public SaveHandler(final HairTryFinalActivity ac) {
            mActivity = new WeakReference<HairTryFinalActivity>(ac);
        }

        @Override
        public void handleMessage(final Message msg) {
            final HairTryFinalActivity ac = mActivity.get();
            if (ac != null) {
                switch (msg.what) {
                    // Even on failure, the screenshot already written at filePath is inserted into
                    // the media store and announced to the scanner, then a crouton is shown.
                    case Constant.SAVE_FAILURE:
                        try {
                            File failFile = new File(
                                    filePath);
                            MediaStore.Images.Media.insertImage(
                                    ac.getContentResolver(),
                                    failFile.getAbsolutePath(),
                                    failFile.getName(), failFile.getName());
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri scanuri = Uri.fromFile(failFile);
                            intent.setData(scanuri);
                            ac.sendBroadcast(intent);

                            Tools.showFailCustomViewCrouton(ac,
                                    R.string.savetolocal);
                        } catch (Exception e) {
                            Log.e("HairTryFinalActivity",
                                    "SAVE_FAILURE error:"
                                            + e.toString());
                        }
                        break;
                    // An empty path skips everything; a path whose file is missing skips the
                    // gallery insertion but still ends the timed event and opens the share dialog.
                    case Constant.SAVE_SUCCESS:
                        String picturepath = (String) msg.obj;
                        if (!TextUtils.isEmpty(picturepath)) {
                            File file = new File(picturepath);
                            if (file != null && file.exists()) {
                                try {
                                    MediaStore.Images.Media.insertImage(
                                            ac.getContentResolver(),
                                            file.getAbsolutePath(),
                                            file.getName(), file.getName());
                                    Intent intent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri scanuri = Uri
                                            .fromFile(new File(picturepath));
                                    intent.setData(scanuri);
                                    ac.sendBroadcast(intent);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Closes the timed analytics event started when the save button was
                            // pressed.
                            MobclickAgent.onEventEnd(mActivity.get(), "换发型保存",
                                    "换发型后图片保存调用");
                            new ShareListChooseDialog(ac, "", "", picturepath,
                                    ac.getString(R.string.tryon_share_append),
                                    R.style.MyDialogStyle).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Loads the hair file asynchronously; the result arrives in MyTarget.onBitmapLoaded.
     */
    private void showHairFromAsset(final Context context, final String filePath) {
        final File hairFile = new File(filePath);
        Picasso.with(context).load(hairFile).into(mTarget);
    }

    /** try a hair style. */
    private void tryHair(final String prefix, final String hairNameFromAsset) {
        // Looks up a disk copy of the asset by its generated name. Without one, the copy task is
        // started with the asset folder prefix; this handler's UPDATE_HAIR_FROM_ASSET case is
        // where a copied path is shown.
        final String filename = Md5FileNameGenerator.generator(hairNameFromAsset);
        final DatabaseService ds = new DatabaseService(this);
        final String filePath = ds.findAssetFileByName(filename);
        if (filePath != null) {
            showHairFromAsset(HairTryFinalActivity.this, filePath);
        } else {
            CopyAssetFileToDiskTask copyTask =  new CopyAssetFileToDiskTask(this, updateHandler, prefix, hairNameFromAsset);
            copyTask.execute();
        }
    }

    /**
     * Start animation.
     */
    public void startAnim() {
        // Two vertical translations in one set: the first runs from 0 to 500 ms, and the second,
        // offset by 500 ms, runs from 500 to 1000 ms.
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
     * Play SoundPool.
     */
    public void playSoundPool() {
        // Scales playback by the current music volume; for example, level 6 of a maximum of 15
        // plays at 0.4 on both channels.
        float streamVolumeCurrent;
        float streamVolumeMax;
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;

        if (mSound != null) {
            mSound.play(mSoundID, volume, volume, 1, 0, 1.0f); // playing audio
        } else {
            mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            mSound.play(mSoundID, volume, volume, 1, 0, 1.0f); // playing audio
        }
    }

    /**
     * Static with a weak context, so a pending post does not keep the activity alive; it steps
     * through the gender's shake asset folder in order and wraps around.
     */
    private static class ShakeRunnable implements Runnable {
        private WeakReference<Context>   mContext;
        private int nextHairIndex = 0;
        private Handler mHandler;
        private ShakeListener mShakeListener;

        public ShakeRunnable(Context context, Handler handler, ShakeListener shakeListener) {
            this.mContext = new WeakReference<Context>(context);
            this.mShakeListener = shakeListener;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            Context context = mContext.get();
            if (context != null) {
                try {
                    String[] allFiles;
                    if ("Female".equals(UILApplication.currentGender)) {
                        allFiles = context.getAssets().list("hairshake");
                    } else {
                        allFiles = context.getAssets().list("hairshake_male");
                    }
    
                    // With 3 files, calls yield 0, 1, 2; on the fourth call hairIndex equals 3, so
                    // it restarts at 0 and the next call gets 1.
                    int hairIndex = nextHairIndex++;
                    if (hairIndex == allFiles.length) {
                        nextHairIndex = 1;
                        hairIndex = 0;
                    }
                    String hairName = allFiles[hairIndex];
                    // The file name encodes the position: for "120-80.png", the text before the
                    // first dot splits on "-" into X "120" and Y "80".
                    String[] array = hairName.substring(0, hairName.indexOf(".")).split("-");
                    HairstyleVO hairImageObj = new HairstyleVO();
                    hairImageObj.setPositionX(array[0]);
                    hairImageObj.setPositionY(array[1]);
                    hairImageObj.setpTry(hairName);
                    Message msg = mHandler.obtainMessage();
                    msg.what = Constant.UPATE_HAIR_TRYON;
                    msg.obj = hairImageObj;
                    mHandler.sendMessage(msg);
                    // Re-arms shake detection after the hair request, on success and on a failed
                    // asset listing alike.
                    mShakeListener.resume();
                } catch (IOException e) {
                    mShakeListener.resume();
                    Tools.showFailCustomViewCrouton(context, R.string.tryagain);
                }
            }
        }

    }

    /**
     * Same name-to-position parsing as ShakeRunnable; a null name returns null.
     */
    public HairstyleVO transformFileNameIntoObj(String filename){
        HairstyleVO hv = null;
        if (filename == null) {
            return null;
        }
        String[] array = filename.substring(0, filename.indexOf(".")).split("-");
        hv = new HairstyleVO();
        hv.setPositionX(array[0]);
        hv.setPositionY(array[1]);
        hv.setpTry(filename);
        return hv;
    }

    /**
     * Shows the saved hairs of a category followed by the given data.
     * @param id category id
     * @param data hairs to show after the saved ones
     */
    public void updateCurrentAdapter(int id, List<HairstyleVO> data) {
        // Saved hairs for the category are inserted at the front of the passed list itself, so the
        // caller's list grows; e.g. 2 saved plus 5 passed gives 7 with the saved first. Resetting
        // the adapter also rebuilds the visible rows.
        if (data == null) {
            data = new ArrayList<HairstyleVO>();
        }
        final List<HairstyleVO> hairs = databaseService.queryAllHairstleByCategoryID(String.valueOf(id));
        if (hairs != null) {
            data.addAll(0, hairs);
        }
        mAdapter.setHairs(data);
        mListview.setAdapter(mAdapter);
    }
    
    public void updatePopWindow(List<HairstyleCategory> menus) {
        // Drops the old pages first, so the pager shows no stale views while rebuilding.
        menuAdapter.clearAll();
        if (menus == null) {
            menus = new ArrayList<HairstyleCategory>();
        }

        // Items per menu screen depend on exact resolutions; any other size keeps 3.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        menuViews = new ArrayList<View>();
        int one_screen_munus = 3;

        if ((screenWidth == 1080)
                && (screenHeight == 1920)) {
            one_screen_munus = 6;
        } else if ((screenWidth == 540)
                && (screenHeight == 960)) {
            one_screen_munus = 4;
        } else if ((screenWidth == 720)
                && (screenHeight == 1280)) {
            one_screen_munus = 5;
        }

        // The next arrow appears only when the menus do not fit on one screen.
        if (menus.size() > one_screen_munus) {
            imageNext.setVisibility(View.VISIBLE);
        }
        
        // Page count is the ceiling of menus over items per screen: 8 menus at 3 per screen gives
        // 2 + 1 = 3 pages, and 6 gives 2.
        int size = 0;
        if (menus.size() % one_screen_munus == 0) {
            size = menus.size() / one_screen_munus;
        } else {
            size = (menus.size() / one_screen_munus) + 1;
        }

        menu = new SlideMenuLayout(this, updateHandler);

        int currentPage = 1;
        mPager = new Pager(currentPage, one_screen_munus, menus);
        // The Pager is moved to pages 1..size in turn, and each page's sublist becomes one menu
        // view.
        for (int i = 0; i < size; i++) {
            mPager.setCurrentPage(currentPage);
            menuViews.add(menu.getSlideMenuLinerLayout(mPager.getPagerList(),
                    screenWidth));
            currentPage++;
        }
        menuAdapter.updateData(menuViews);

        // Loads the first category's data through the same handler and highlights its label as
        // selected.
        menu.getDataForMenuItem(menus.get(0).getId(), updateHandler);
        TextView first = (TextView) menu.getMenuList().get(0);
        first.setBackgroundResource(R.drawable.hair_title_press);

        first.setTextColor(getResources().getColor(R.color.white));

        // The new listener gets the freshly built views, so its page count matches the adapter.
        viewPager.setOnPageChangeListener(new SlideMenuChangeListener(
                menuViews));
    }

    /**
     * Updates the previous/next buttons when the menu page changes.
     */
    class SlideMenuChangeListener implements OnPageChangeListener {

        /**
         * Same list the adapter shows; its size gives the last page index.
         */
        private ArrayList<View> allViews;

        public SlideMenuChangeListener(ArrayList<View> views) {
            this.allViews = views;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // pageCount is the last index; with 3 pages, page 0 shows only next, page 1 shows both
            // arrows and page 2 shows only previous.
            int pageCount = this.allViews.size() - 1;
            pagerIndex = position;

            if (position == 0) {
                MobclickAgent.onEvent(HairTryFinalActivity.this,
                        "换发型女士发型", "换发型女士发型调用");
            }

            if (position == 1) {
                MobclickAgent.onEvent(HairTryFinalActivity.this,
                        "换发型男士发型", "换发型男士发型调用");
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
     * Serves the prebuilt menu page views; the views themselves are used as the page keys.
     */
    class SlideMenuAdapter extends PagerAdapter {

        private ArrayList<View> allMenuViews;

        /**
         * Nulls the list so getCount returns 0 until updateData supplies new views.
         */
        public void clearAll() {
            if(allMenuViews != null) {
                allMenuViews.clear();
                allMenuViews = null;
                notifyDataSetChanged();
            }
        }
        
        /**
         * Clears the previous list before taking the new one; updatePopWindow always passes a
         * fresh list, so the two are never the same object.
         */
        private void updateData(final ArrayList<View> views) {
            if (allMenuViews != null) {
                allMenuViews.clear();
            }
            allMenuViews = views;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return (allMenuViews != null && allMenuViews.size() != 0) ? allMenuViews.size() : 0 ;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Identity check, since instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which is needed because each rebuild replaces all views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(allMenuViews.get(position));

            // The added view doubles as the key passed to destroyItem and isViewFromObject.
            return allMenuViews.get(position);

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

    }
    
    /**
     * Releases the bitmaps of every image view recorded by getView.
     */
    public void recycleImageViewList() {
        for(int i=0; i < hairViewList.size(); i++) {
            hairViewList.get(i).recycleBitmap();
        }
    }

    /**
     * adapter for hair list.
     */
    class HairListAdapter extends BaseAdapter {

        /**
         * List shown by the horizontal list; setHairs replaces it and addHairs appends to it.
         */
        private List<HairstyleVO> hairs;

        private Context mContext;

        public HairListAdapter(final Context context) {
            mContext = context;
        }

        public List<HairstyleVO> getHairs() {
            return hairs;
        }

        /**
         * Old row bitmaps are recycled and the record cleared before the new list is shown.
         */
        public void setHairs(final List<HairstyleVO> hairs) {
            recycleImageViewList();
            hairViewList.clear();
            this.hairs = hairs;
            notifyDataSetChanged();
        }

        /**
         * Null or empty input is ignored; a missing list is created before appending.
         */
        public void addHairs(final List<HairstyleVO> data) {
            if (data == null || data.size() == 0) {
                return;
            }
            if (hairs == null) {
                hairs = new ArrayList<HairstyleVO>();
            }
            hairs.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Empties the list without notifying, so the view refreshes only on its next data change.
         */
        public void clear() {
            if (hairs != null) {
                hairs.clear();
            }
        }

        @Override
        public int getCount() {
            return (hairs != null && hairs.size() != 0) ? hairs.size() : 0 ;
        }

        @Override
        public Object getItem(final int position) {
            return hairs.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Standard holder reuse: new rows are inflated and tagged, and recycled rows reuse
            // their holder.
            HairViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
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
            // Ids containing "male", which also match "female", never show the badge; others show
            // it only when the database has the hair and marks it newly downloaded.
            if (vo.getId() != null && vo.getId().contains("male")) {
                holder.newFlagImage.setVisibility(View.GONE);
            } else if (databaseService.isHairExists(vo.getId())) {
                if ( databaseService.isHairNewDownload(vo.getId()) ) {
                    holder.newFlagImage.setVisibility(View.VISIBLE);
                } else {
                    holder.newFlagImage.setVisibility(View.GONE);
                }
            } else {
                holder.newFlagImage.setVisibility(View.GONE);
            }

            // A null, empty or http preview goes through the download task to a cache file named
            // by the generator; any other name is decoded from "/assets/hairs/" on the class path.
            if (vo.getpShow() == null || "".equals(vo.getpShow()) || vo.getpShow().startsWith("http")) {
                final String imageUrl = vo.getpShow();
                final String filename = Md5FileNameGenerator.generator(imageUrl);
                final File file = new File(
                        SaveOrLoadImage.getExternalCacheDir(HairTryFinalActivity.this), filename);
                DownLoadImageTask mDownLoadImageTask = new DownLoadImageTask(
                        imageUrl, file.getAbsolutePath(), holder.hairImage,
                        mContext, false, false);
                mDownLoadImageTask.execute();
            } else {
                holder.hairImage
                        .setMyBitmap(ImageUtils
                                .getBitmap(getClass().getResourceAsStream(
                                        "/assets/hairs/"
                                                + vo.getpShow())));
            }

            final ImageView newFlag = holder.newFlagImage;
            // A tap requests this hair, hides the badge and, if the hair was still new, updates
            // its state in the database.
            holder.hairImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(
                            HairTryFinalActivity.this, "更换发型调用",
                            "更换发型调用");
                    Message m = updateHandler.obtainMessage();
                    m.what = Constant.UPATE_HAIR_TRYON;
                    m.obj = vo;
                    updateHandler.sendMessage(m);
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
     * Hair View holder
     */
    class HairViewHolder {
        public MyImageView hairImage;

        public MyImageView newFlagImage;
    }

    /**
     * Steps forward one page; onPageSelected then syncs pagerIndex and the arrows.
     */
    class ImageNextOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pagerIndex++;
            viewPager.setCurrentItem(pagerIndex);
        }

    }

    /**
     * 上一页
     * 
     */
    class ImagePreviousOnclickListener implements OnClickListener {

        /**
         * Steps back one page; onPageSelected then syncs pagerIndex and the arrows.
         */
        @Override
        public void onClick(View v) {
            --pagerIndex;
            viewPager.setCurrentItem(pagerIndex);
        }

    }

    /**
     * Main-thread dispatcher for hair changes, category loads and copied asset paths; it does
     * nothing once the activity is gone.
     */
    private class HairTryUpdateHandler extends Handler {

        private WeakReference<HairTryFinalActivity> mContext;

        public HairTryUpdateHandler(HairTryFinalActivity context) {
            mContext = new WeakReference<HairTryFinalActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            HairTryFinalActivity context = mContext.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                /* 换发型 */
                case Constant.UPATE_HAIR_TRYON:
                    // Mode 1 marks a manual change, so MyTarget places the hair without capturing
                    // a screenshot.
                    MyTarget.ChangeHairTypeTag = 1;
                    HairstyleVO vo = (HairstyleVO) msg.obj;
                    changeHairtry(vo);
                    break;
                /* 更新发型菜单 */
                case Constant.ACCESS_DATA_BY_INTERNET:
                    // Ids must be numeric strings, since every one is parsed as an int. The two
                    // built-in ids load hairs from the assets, true for the male id; other
                    // categories use the cached list, which is null if never stored or already
                    // collected.
                    String id = (String) msg.obj;
                    
                    context.setCurrentMenuID(id);

                    SparseArray<WeakReference<List<HairstyleVO>>> map = context.getmPageReferenceMap();
                    WeakReference<List<HairstyleVO>> weakReference = map.get(Integer.parseInt(id));
                    List<HairstyleVO> existHairs = null;
                    if (weakReference != null) {
                        existHairs = weakReference.get();
                    }
                    if(String.valueOf(Integer.MAX_VALUE).equals(id)){
                        context.updateCurrentAdapter(Integer.MAX_VALUE, Tools.loadHairsFromAsset(context, false));
                    }else if(String.valueOf(Integer.MAX_VALUE - 1).equals(id)){
                        context.updateCurrentAdapter(Integer.MAX_VALUE - 1, Tools.loadHairsFromAsset(context, true));
                    } else {
                        context.updateCurrentAdapter(Integer.parseInt(id), existHairs);
                    }
                    break;

                // Shows a hair file copied from the assets; a null path is ignored.
                case Constant.UPDATE_HAIR_FROM_ASSET:
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        context.showHairFromAsset(context, filePath);
                    }
                    break;

                default:
                    break;
            }

        }
    }
    
    @Override
    public void onBackPressed() {
        // Back goes to MainActivity the same way as the home button, not to the previous screen.
        Intent homeIntent = new Intent(HairTryFinalActivity.this, MainActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * change hair.
     * @param vo hair style item.
     */
    public void changeHairtry(final HairstyleVO vo) {
        // Stores the hair before loading, since MyTarget reads it when the bitmap arrives; a null
        // hair is stored but loads nothing. An http hair loads from its cache file. Names starting
        // with "male" or "female" come from "hairs", and any other name from the shake folder of
        // the current gender.
        hairImageObj = vo;
        if (vo != null) {
            String hairTryUri = vo.getpTry();
            if (hairTryUri != null) {
                if (!"".equals(hairTryUri) && hairTryUri.startsWith("http")) {
                    final String filename = Md5FileNameGenerator.generator(hairTryUri);
                    File file = new File(
                            SaveOrLoadImage.getExternalCacheDir(HairTryFinalActivity.this),
                            filename);
                    Picasso.with(this).load(file).into(mTarget);
                } else {
                    if (hairTryUri.startsWith("male") || hairTryUri.startsWith("female")) {
                        tryHair("hairs", hairTryUri);
                    } else {
                        if ("Female".equals(UILApplication.currentGender)) {
                            tryHair("hairshake", hairTryUri);
                        } else {
                            tryHair("hairshake_male", hairTryUri);
                        }
                    }
                }
            }
        }
    }

    public String getCurrentMenuID() {
        return currentMenuID;
    }

    public void setCurrentMenuID(String currentMenuID) {
        this.currentMenuID = currentMenuID;
    }

    public SparseArray<WeakReference<List<HairstyleVO>>> getmPageReferenceMap() {
        return mPageReferenceMap;
    }

    public void setmPageReferenceMap(
            SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap) {
        this.mPageReferenceMap = mPageReferenceMap;
    }

    /**
     * Drives one-key changes from broadcasts. ChangeOne tries a single hair at the given index.
     * ChangeAll with a list restarts at index 0, and ChangeAll without a list tries the next
     * queued hair until the list is used up.
     */
    class OneKeyChangeHairReceiver extends BroadcastReceiver {
        /* Hairs queued for one key change */
        ArrayList<HairstyleVO> list = new ArrayList<HairstyleVO>();

        /**
         * Index of the next queued hair; ChangeAll with a new list resets it to 0.
         */
        int                    index = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Mode 2 makes MyTarget capture the result and request the next hair; a missing type
            // gives 0, which matches no case.
            MyTarget.ChangeHairTypeTag = 2;
            
            int type = intent.getIntExtra("ChangeType", 0);

            switch (type) {
                case OneKeyChangeFinalActivity.ChangeOne:
                    HairstyleVO one = (HairstyleVO) intent
                            .getSerializableExtra("OneKeyChange");
                    one.setOneKeyChangeIndex(intent.getIntExtra("Index", 0));
                    changeHairtry(one);
                    break;
                case OneKeyChangeFinalActivity.ChangeAll:
                    /* A new hair list starts over; otherwise try the next queued hair */
                    ArrayList<HairstyleVO> transferLists = (ArrayList<HairstyleVO>) intent
                            .getSerializableExtra("OneKeyChange");
                    // Trace with 3 hairs: the list broadcast tries index 0 and sets index to 1;
                    // each capture's follow-up ChangeAll tries 1, then 2; at 3 nothing more is
                    // tried. After a ChangeOne capture, the follow-up likewise advances the queue
                    // if entries remain.
                    if (transferLists != null) {
                        index = 0;
                        list = transferLists;
                        HairstyleVO vo = list.get(0);
                        vo.setOneKeyChangeIndex(0);
                        index++;
                        changeHairtry(vo);
                    } else {
                        if (list.size() != 0) {
                            if (index < list.size()) {
                                HairstyleVO vo = list.get(index);
                                vo.setOneKeyChangeIndex(index++);
                                changeHairtry(vo);
                            }
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Picasso target that places each loaded hair and, in one-key mode, captures the result and
     * chains the next request.
     */
    private static class MyTarget implements Target {

        /**
         * Static mode shared with the handler and receiver: 1 for manual changes, 2 for one-key
         * changes with capture.
         */
        public static int ChangeHairTypeTag = 1;
        private WeakReference<HairTryFinalActivity> mContext;
        private View screenShotView;
        
        public MyTarget(HairTryFinalActivity context, View screenShotView) {
            mContext = new WeakReference<HairTryFinalActivity>(context);
            this.screenShotView = screenShotView;
        }

        /**
         * On failure nothing happens: the previous hair stays, and in one-key mode no next request
         * is sent, so the chain stops.
         */
        @Override
        public void onBitmapFailed() {

        }
        /**
         * The bitmap density is set to the screen's, so the drawable's size matches its pixel
         * size. The hair is placed at the stored position, offset by the status bar height, and
         * kept in mCurrentHairImg for onResume.
         */
        @Override
        public void onBitmapLoaded(Bitmap loadedImage, LoadedFrom from) {
            if (loadedImage != null) {
                HairTryFinalActivity context = mContext.get();
                if (context == null) {
                    return;
                }
                int index = context.hairImageObj.getOneKeyChangeIndex();
                StringBuilder sb = new StringBuilder(MyFragment.HeadPortraitDir);
                if (context != null) {
                    SingleMultiTouchImageView hairImage = context.touchhairImage;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    loadedImage.setDensity(dm.densityDpi);
                    
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), loadedImage);
                    hairImage.setmImage(bd, context.hairImageObj.getPositionX(),context.hairImageObj.getPositionY(), context.mStatusBarHeight);
                    mCurrentHairImg = hairImage.getmImage();
                }
                
                // Capture path is the head-portrait directory plus the index and "tf_onekey", e.g.
                // index 2 gives "<dir>2tf_onekey".
                sb.append(index).append("tf_onekey");

                if (ChangeHairTypeTag == 2) {
                    
                    // Only a successful capture reports the image path with its index and asks the
                    // receiver for the next hair; if the capture fails, the chain stops.
                    if (ImageUtils.getViewCapture(screenShotView, sb.toString())) {
                        Intent updateImgIntent = new Intent(
                                "com.app.choumei.OneKeyChangeFinalActivity.UpdateImgAction");
                        updateImgIntent.putExtra("Index", index);

                        updateImgIntent.putExtra("ImagePath", sb.toString());
                        mContext.get().sendBroadcast(updateImgIntent);
                        
                        Intent intent = new Intent(
                                "com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
                        intent.putExtra("ChangeType", 
                                OneKeyChangeFinalActivity.ChangeAll);
                        mContext.get().sendBroadcast(intent);
                    }
                    
                }
            }
        }
    }

}
