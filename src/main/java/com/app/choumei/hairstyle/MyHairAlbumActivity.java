/*
 * Shows the current user's uploaded hair photos in a pull-to-refresh grid, loading them page by
 * page from a web endpoint and appending each page to the list the adapter shares. Pulling up asks
 * for the next page while curPage is below totalPage, and a failed request rolls curPage back. A
 * long press confirms and then calls a delete endpoint, removing the entry locally when the server
 * reports success. The camera area and record button open a popup to shoot or pick a photo. The
 * result arrives in onActivityResult, and showUploadDialog uploads it on a worker thread that
 * reports progress, error or success to mHandler, which adds the new entry at the front.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.adapter.MyHairAlbumAdapter;
import com.app.choumei.hairstyle.common.UserHairAlbumEntity;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHairAlbumActivity extends Activity implements OnClickListener {

    ImageView back;
    Button recordBtn;
    PullToRefreshGridView  refreshGridView;
    GridView hairAlbumGridView;

    /**
     * Overwritten from the "totalpage" field of every page response. Starting at 1 means a pull-up
     * before the first response only shows the last-page toast, because 1 < 1 is false.
     */
    int totalPage=1;
    /**
     * Number of the last page requested. It is pre-incremented in onPullUpToRefresh and set back
     * by onFailure, so it can run ahead of the pages actually loaded only while a request is in
     * flight.
     */
    int curPage=1;

    MyHairAlbumAdapter mAlbumAdapter;

    /**
     * The same instance is handed to the adapter's constructor and to setData. Loading appends to
     * it, delete removes from it and upload success inserts at index 0, so changing it without
     * notifying the adapter leaves the grid stale.
     */
    ArrayList<UserHairAlbumEntity> lists=new ArrayList<UserHairAlbumEntity>();

    RelativeLayout loadingRl;
    ImageView loadingIv;

    RelativeLayout tipsRl;

    RelativeLayout upLoadRl;//相机

    private PopupWindow menuWindow;
    View choosePhotoPopWindow;
    RelativeLayout container;
    LinearLayout cameraLl,localAlbumLl,closeLl;

    /**
     * Values of Message.what that mHandler switches on; UploadUtil.upLoadImage is handed mHandler
     * to send them.
     */
    public static final int UpdateProgress=20;
    public static final int UpLoadError=21;
    public static final int UpdateSuccess=22;

    private TextView  progressTv;

    private  AlertDialog dlg;
    /**
     * Camera thumbnails are written here as "<millis>.jpg" before upload.
     */
    public static String CameraCaptureDir =MyFragment.HeadPortraitDir+"CameraCaptureUpLoad/";
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    public static final int Get_Camera_IMG=30;

    public  Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_hair_album);
        // Must run before addListener and loadingData, which use the views and adapter it assigns.
        setInitUp();
        addListener();
        loadingData(curPage);
    }

    private void loadingData(final int page){
        // The user id and page number go into the query string, e.g. page 2 gives
        // "...user_id=<id>&page=2".
        StringBuilder sb=new StringBuilder("http://api.hairapp.example/Mcmperson/myupload/?");
        sb.append("user_id=").append(UILApplication.CurrentUserId).append("&page=").append(page);
        AsyncHttpClient mClient=new AsyncHttpClient();
        mClient.get(sb.toString(),new AsyncHttpResponseHandler(){
            // Hides both the grid and the empty-state tips while the spinner runs; every outcome
            // below has to restore one of them.
            public void onStart(){
                loadingRl.setVisibility(View.VISIBLE);
                loadingIv.startAnimation(AnimationUtils.loadAnimation(MyHairAlbumActivity.this, R.anim.loading_image));
                refreshGridView.setVisibility(View.GONE);
                tipsRl.setVisibility(View.GONE);
            };

            public void onSuccess(String content){
                loadingRl.setVisibility(View.GONE);
                try{
                    JSONObject obj=new JSONObject(content);
                    // Read before the result check, so even a response with result other than 1
                    // can change the page limit.
                    totalPage=obj.optInt("totalpage");
                    if(obj.optInt("result")==1){
                        UserHairAlbumEntity mEntity=null;
                        // If "data" is absent, optJSONArray gives null, datas.length() throws, and
                        // the catch below shows the network toast.
                        JSONArray datas=obj.optJSONArray("data");
                        for(int i=0;i<datas.length();i++){
                            JSONObject one=datas.optJSONObject(i);
                            mEntity=new UserHairAlbumEntity();
                            mEntity.setUserPhotoId(one.optString("user_photos_id"));
                            mEntity.setImg(one.optString("img"));
                            mEntity.setAddTime(one.optString("add_time"));
                            mEntity.setUser_id(one.optString("user_id"));
                            // Entries are appended and never replaced, so each page adds to what
                            // earlier pages loaded.
                            lists.add(mEntity);
                        }
                        mAlbumAdapter.setData(lists);
                        mAlbumAdapter.notifyDataSetChanged();
                        refreshGridView.setVisibility(View.VISIBLE);
                        tipsRl.setVisibility(View.GONE);
                    }else{
                        refreshGridView.setVisibility(View.GONE);
                        tipsRl.setVisibility(View.VISIBLE);
                    }
                    refreshGridView.onRefreshComplete();
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(MyHairAlbumActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(Throwable error,String content){
                // Brings back the grid that onStart hid. For example, if page 3 fails, curPage
                // becomes 2 and the next pull-up calls loadingData(3) again.
                loadingRl.setVisibility(View.GONE);
                refreshGridView.setVisibility(View.VISIBLE);
                tipsRl.setVisibility(View.GONE);
                Toast.makeText(MyHairAlbumActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
                // A failed page is asked for again on the next pull-up.
                curPage = page - 1;
                refreshGridView.onRefreshComplete();
            }

        });
    }

    private void setInitUp(){
        refreshGridView=(PullToRefreshGridView)findViewById(R.id.my_hair_album_GridView);
        hairAlbumGridView=refreshGridView.getRefreshableView();
        // The adapter is built on the shared lists instance rather than a copy.
        mAlbumAdapter=new MyHairAlbumAdapter(this, lists);
        hairAlbumGridView.setAdapter(mAlbumAdapter);
        back=(ImageView)findViewById(R.id.back);
        loadingRl=(RelativeLayout)findViewById(R.id.loadingRl);
        tipsRl=(RelativeLayout)findViewById(R.id.tips_Rl);
        recordBtn=(Button)findViewById(R.id.my_hairAlbum_recordBtn);
        loadingIv=(ImageView)findViewById(R.id.proccess_loadingIv);
        upLoadRl=(RelativeLayout)findViewById(R.id.my_hair_albumCameraRl);
        choosePhotoPopWindow = LayoutInflater.from(this).inflate(R.layout.choose_two, null,false);
        // The popup spans the full width, is as tall as its content, and the final true makes it
        // focusable.
        menuWindow=new PopupWindow(choosePhotoPopWindow, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置弹出窗体的动画效果
        menuWindow.setAnimationStyle(R.style.popAnimation);
        container=(RelativeLayout)findViewById(R.id.my_hairAlbum_Rl);
        cameraLl=(LinearLayout)choosePhotoPopWindow.findViewById(R.id.menu_camera);
        localAlbumLl=(LinearLayout)choosePhotoPopWindow.findViewById(R.id.menu_localphoto);
        closeLl=(LinearLayout)choosePhotoPopWindow.findViewById(R.id.menu_close);
    }

    private void addListener(){
        back.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        cameraLl.setOnClickListener(this);
        localAlbumLl.setOnClickListener(this);
        closeLl.setOnClickListener(this);

        upLoadRl.setOnClickListener(this);

        hairAlbumGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                UserHairAlbumEntity entity=(UserHairAlbumEntity)parent.getItemAtPosition(position);
                Intent mIntent=new Intent(MyHairAlbumActivity.this,MyHairAlbumShowActivity.class);
                mIntent.putExtra("ImageUrl", entity.getImg());
                startActivity(mIntent);
            }
        });


        hairAlbumGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

                // Declared final so the confirm handler below can delete this exact entity.
                final UserHairAlbumEntity entity=(UserHairAlbumEntity)parent.getItemAtPosition(position);
                // This local dlg shadows the field used by the upload dialog, so the upload dialog
                // is left alone.
                final AlertDialog dlg = new AlertDialog.Builder(MyHairAlbumActivity.this).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                Window window = dlg.getWindow();
                // The layout is set after show(), replacing the dialog's content with the custom
                // confirm/cancel view.
                window.setContentView(R.layout.login_alert_dialog);
                TextView ok=(TextView)window.findViewById(R.id.confirm);
                ok.setText("确定");
                TextView title=(TextView)window.findViewById(R.id.dlg_title);
                title.setText("确认删除？");
                TextView cancle=(TextView)window.findViewById(R.id.cancle);

                ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    dlg.dismiss();
                    deleteAlbumImage(entity);

                    }
                });

                cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();

                    }
                });
                // Returning true consumes the long press, so the item click that opens the image
                // does not also fire.
                return true;
            }
        });

        refreshGridView.setOnRefreshListener(new OnRefreshListener2(){

            // Pulling down does nothing and starts no request.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // For example, with totalPage 3 and curPage 1, two pull-ups load pages 2 and 3; a
                // third shows the last-page toast.
                if(curPage<totalPage){
                    loadingData(++curPage);
                }else{
                    Toast.makeText(MyHairAlbumActivity.this, "已是最后一页",1000).show();
                    // No request was started, so the refresh animation is ended here instead of in
                    // a response callback.
                    refreshGridView.onRefreshComplete();
                }
            }

        });

    }

    /**
     * Deletes one photo on the server by user id and photo id. Only a result of 1 changes local
     * state, and any other result is ignored without a message.
     */
    private void deleteAlbumImage(final UserHairAlbumEntity entity){
        AsyncHttpClient mClient=new AsyncHttpClient();
        StringBuilder sb=new StringBuilder("http://api.hairapp.example/Mcmperson/uploaddel/?");
        sb.append("user_id=").append(UILApplication.CurrentUserId)
        .append("&user_photos_id=").append(entity.getUserPhotoId());
        mClient.get(sb.toString(),new AsyncHttpResponseHandler(){
            public void onSuccess(String content){
                try{
                    JSONObject obj=new JSONObject(content);
                    if(obj.optInt("result")==1){
                        // Removal relies on equals of UserHairAlbumEntity; the entity came from
                        // the adapter, so it is normally found.
                        if(lists.contains(entity)){
                            lists.remove(entity);
                        }
                        mAlbumAdapter.setData(lists);
                        mAlbumAdapter.notifyDataSetChanged();
                        Toast.makeText(MyHairAlbumActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        refreshGridView.setRefreshing(true);
                        refreshGridView.onRefreshComplete();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable error,String content){
                Toast.makeText(MyHairAlbumActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MyFragment.REQUEST_CODE_PICK_IMAGE:
                if(data!=null){
                    Uri mUri=data.getData();
                    try{
                        // Gallery URIs are resolved to a file and decoded; any exception is only
                        // printed, and then no dialog appears.
                        File mFile= UploadUtil.uri2File(mUri, this);
                        Bitmap mBitmap=BitmapFactory.decodeFile(mFile.getPath());
                        showUploadDialog(mFile,mBitmap);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case Get_Camera_IMG:
                StringBuilder sb=new StringBuilder(CameraCaptureDir);
                // A millisecond timestamp names the file, e.g. CameraCaptureDir +
                // "1700000000000.jpg".
                sb.append(System.currentTimeMillis()).append(".jpg");;
                File file = new File(sb.toString());
                if(data!=null){
                    // With no output URI in the capture intent, the camera returns a thumbnail
                    // bitmap in the "data" extra.
                    Bitmap  photo = data.getParcelableExtra("data");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // Written as JPEG at quality 100.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showUploadDialog(file,photo);
                }
                break;
            default:
                break;
        }
    }

    private void showUploadDialog(final File file,final Bitmap bitmap){
        // Stored in the field so mHandler can dismiss it when the upload ends.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.hair_album_upload_progress_dialog);
        // The upload runs off the main thread and reports back only through mHandler.
        final Thread thread=new Thread(){
            public void run(){
                UploadUtil.upLoadImage(file, mHandler,bitmap);
            }
        };thread.start();
        progressTv=(TextView)window.findViewById(R.id.uploading_progressTv);
        ImageView cancle=(ImageView)window.findViewById(R.id.hairAlbum_cancleIv);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(thread!=null){
                    // Interrupts the worker and closes the dialog.
                    thread.interrupt();
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * Created when the activity is constructed, so it handles messages on the main thread, where
     * touching views is allowed.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UpdateProgress:
                    float totalLen=msg.arg1;
                    float pastedLen=msg.arg2;
                    // Float division avoids integer truncation. For example, arg1 2000 and arg2
                    // 500 give 25.0, shown as "25%".
                    float percent=(pastedLen/totalLen)*100;
                    int wholePercent=(int)percent;
                    progressTv.setText(new StringBuilder(String.valueOf(wholePercent)).append("%").toString());
                    break;
                case UpLoadError:
                    dlg.dismiss();
                    Toast.makeText(MyHairAlbumActivity.this, "上传图片出错", Toast.LENGTH_SHORT).show();
                    break;
                case UpdateSuccess:
                    dlg.dismiss();
                    // The success message carries the new entity in obj.
                    UserHairAlbumEntity mAlbumEntity=(UserHairAlbumEntity)msg.obj;
                    //更新适配器数据
                    lists.add(0, mAlbumEntity);
                    mAlbumAdapter.notifyDataSetChanged();
                    refreshGridView.setVisibility(View.VISIBLE);
                    tipsRl.setVisibility(View.GONE);
                    refreshGridView.setRefreshing(true);
                    refreshGridView.onRefreshComplete();
                    Toast.makeText(MyHairAlbumActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        };

    };

    /**
     * Records an analytics event, then toggles the popup: it closes if already open and otherwise
     * shows at the bottom centre of the root layout.
     */
    private void showRecordView(){
        MobclickAgent.onEvent(this, "发型相册上传", "发型相册上传按钮调用");
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu_camera:
                // Closes the popup before handing off to the camera.
                menuWindow.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, Get_Camera_IMG);
                break;
            case R.id.menu_localphoto:
                menuWindow.dismiss();
                Intent intentPhoto = new Intent(Intent.ACTION_PICK);
                intentPhoto.setType("image/*");
                startActivityForResult(intentPhoto, MyFragment.REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.menu_close:
                if (menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
                break;
            // The camera area and the record button both open the same chooser popup.
            case R.id.my_hair_albumCameraRl:
                showRecordView();
                break;
            case R.id.my_hairAlbum_recordBtn:
                showRecordView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so analytics sees the activity's session.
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
         // Releases the adapter's bitmaps, then swaps in an empty layout.
         mAlbumAdapter.recycleImgListBitmap();
         setContentView(R.layout.layout_null);
    }

}
