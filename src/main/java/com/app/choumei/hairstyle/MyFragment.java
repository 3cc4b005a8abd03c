/*
 * Shows the signed-in user's name and head portrait and routes taps on its rows to other screens,
 * asking for login before some of them. Login state is copied from the "UserInfo" preferences into
 * UILApplication statics; an empty user id counts as logged out. Tapping the portrait opens a
 * bottom popup offering camera or gallery. The image that comes back is scaled, rounded, written
 * to a fixed JPEG under external storage and uploaded as a multipart POST on a background thread,
 * which reports back through mHandler. A broadcast receiver, registered during view setup and
 * unregistered in onDestroyView, reloads or resets the header.
 */
package com.app.choumei.hairstyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.Util;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.UploadUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 	我的界面
 */
public class MyFragment extends Fragment implements View.OnClickListener{
	/**
	 * Request code for the gallery pick. onActivityResult tells it apart from
	 * MyHairAlbumActivity.Get_Camera_IMG, so the two constants must differ to be valid switch
	 * labels.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * Action the receiver listens for. Senders put an int extra "UpdateType": 1 reloads from
	 * preferences, 2 resets the header.
	 */
	public static final String UpdateUserInfoAction = "com.app.choumei.hairstyle.UpdateUserShowAction";
	
	View rootView,choosePhotoPopWindow;
	private PopupWindow menuWindow;
	/**
	 * Directory used by both the upload and the download paths. Both write the same name,
	 * user_head_portrait.jpg, so each new portrait replaces the previous file.
	 */
	public static final String HeadPortraitDir = Environment.getExternalStorageDirectory().getPath()+"/ChouMeiHairStyle/";
	MyImageView user_portraitIv;
	ImageView edit_portraitIv;
	TextView userNameTv;
	LinearLayout cameraLl,localAlbumLl,closeLl;
	RelativeLayout myStyleRl,myCollectionsRl,myHairTryHistoryRl,myhairAlbumRl,mySettingsRl;
	
	/**
	 * Receives results posted by the upload thread so view updates happen on the handler's thread.
	 * what 1 carries the rounded bitmap in obj; what 2 signals an upload failure and shows a toast
	 * only while the fragment is attached.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				try {
					user_portraitIv.setImageBitmap((Bitmap) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what==2 && getActivity()!=null){
				Toast.makeText(getActivity(), "亲，我错了~", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.my, container,false);
		// Runs before addListener, which dereferences every view looked up here.
		setInitUp(rootView);
		addListener();
		return rootView;
	}

	private void setInitUp(View rootView) {
		// Pairs with the unregister in onDestroyView; each view creation registers a fresh
		// receiver instance.
		mUpdateUserInfoReciever = new UpdateUserInfoReciever();
		IntentFilter mFilter = new IntentFilter(UpdateUserInfoAction);
		getActivity().registerReceiver(mUpdateUserInfoReciever, mFilter);
		edit_portraitIv = (ImageView) rootView.findViewById(R.id.edit_portraitIv);
		user_portraitIv = (MyImageView) rootView.findViewById(R.id.my_portraitIv);
		userNameTv = (TextView) rootView.findViewById(R.id.my_nameTv);
		// Needs userNameTv and user_portraitIv, so it runs only after they are looked up.
		getUserInfo();
		
		myStyleRl = (RelativeLayout) rootView.findViewById(R.id.my_hairStyle_Rl);
		myCollectionsRl = (RelativeLayout) rootView.findViewById(R.id.my_collectionsRl);
		myHairTryHistoryRl = (RelativeLayout) rootView.findViewById(R.id.my_hair_historyRl);
		myhairAlbumRl = (RelativeLayout) rootView.findViewById(R.id.my_hair_AlbumRl);
		mySettingsRl = (RelativeLayout) rootView.findViewById(R.id.my_settingsRl);
		
		//选择头像的弹出窗口
		choosePhotoPopWindow = LayoutInflater.from(getActivity()).inflate(R.layout.choose_two, null,false);
		// The final true makes the popup focusable. Its three option rows are found inside the
		// popup's own layout, not in rootView.
		menuWindow = new PopupWindow(choosePhotoPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		cameraLl = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_camera);
		localAlbumLl = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_localphoto);
		closeLl = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_close);
	}

	/**
	 * 	获取已经登录的用户及基本信息
	 */
	public void getUserInfo() {
		// Missing keys default to "", so a user who never logged in gets empty strings rather than
		// null. The empty CurrentUserId is what onClick and checkLoginState test.
		SharedPreferences sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String userName = sp.getString("user_name", "");
		UILApplication.CurrentUserName = userName;
		UILApplication.CurrentUserId = sp.getString("user_id", "");
		UILApplication.CurrentUserProtraitUrl = sp.getString("user_portraitImage", "");
		// The portrait is fetched only when both a name and a URL are stored; otherwise the view
		// keeps whatever it already shows.
		if(!TextUtils.isEmpty(userName)){
			userNameTv.setText(userName);
			if(!TextUtils.isEmpty(UILApplication.CurrentUserProtraitUrl)){
				getUserPortraitImg(UILApplication.CurrentUserProtraitUrl);
				
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Must match the registration in setInitUp; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mUpdateUserInfoReciever);
		super.onDestroyView();
	}

	private void addListener() {
		edit_portraitIv.setOnClickListener(this);
		user_portraitIv.setOnClickListener(this);
		myStyleRl.setOnClickListener(this);
		myHairTryHistoryRl.setOnClickListener(this);
		myhairAlbumRl.setOnClickListener(this);
		myCollectionsRl.setOnClickListener(this);
		mySettingsRl.setOnClickListener(this);
		
		cameraLl.setOnClickListener(this);
		localAlbumLl.setOnClickListener(this);
		closeLl.setOnClickListener(this);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches end in storeToSdcard, which saves and uploads the bitmap. resultCode is
		// not checked, and a null data intent does nothing.
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			if(data!=null){
				Uri mUri = data.getData();
				try {
					// The picked content Uri is resolved to a file, then decoded through
					// ImageUtils.getImage with reqWid as both width and height; reqWid is 60 dip
					// as converted by AndroidUtils.dipTopx.
					File file = UploadUtil.uri2File(mUri,getActivity());
					int reqWid = AndroidUtils.dipTopx(60.0F, getActivity());
					Bitmap mBitmap = ImageUtils.getImage(file.getAbsolutePath(), reqWid, reqWid);
					mBitmap = ImageUtils.toRoundBitmap(mBitmap);
					storeToSdcard(mBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "亲，请再试一次~", Toast.LENGTH_SHORT).show();
				} catch(OutOfMemoryError e){
					Toast.makeText(getActivity(), "亲，请再试一次~", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case MyHairAlbumActivity.Get_Camera_IMG:
			if(data!=null){
				try {
					// The capture intent set no output location, so the photo arrives as the
					// "data" bitmap extra. It is written at JPEG quality 50, then read back
					// through the same 60 dip decode and rounding as the gallery branch. Failures
					// here only log, with no toast.
					File file = new File(HeadPortraitDir+"user_head_portrait.jpg");
					Bitmap mBitmap = data.getParcelableExtra("data");
					if(mBitmap!=null){
						FileOutputStream out = new FileOutputStream(file);
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
						out.close();
						int reqWid = AndroidUtils.dipTopx(60.0F, getActivity());
						mBitmap=ImageUtils.toRoundBitmap(ImageUtils.getImage(file.getAbsolutePath(), reqWid, reqWid));
						storeToSdcard(mBitmap);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Writes the rounded bitmap at JPEG quality 100, then uploads that file. The header view
	 * changes only after the server confirms success.
	 */
	private void storeToSdcard(final Bitmap mBitmap) {
		// The upload may end after the fragment is detached, when getActivity() is null.
		final Context context = getActivity().getApplicationContext();
		try {
			File portraitDir = new File(HeadPortraitDir);
			final File portrait = new File(HeadPortraitDir+("user_head_portrait.jpg"));
			// The directory is created before the stream opens, and any old file is deleted so the
			// new one starts empty.
			if(!portraitDir.exists()){
				portraitDir.mkdirs();
			}
			if(portrait.exists()){
				portrait.delete();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(portrait));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,bos);
			bos.flush();
			bos.close();
			// Network work runs off the UI thread. Results come back only through mHandler, and
			// preferences are written through the application context captured above.
			new Thread(){
				public void run() {
					// A random UUID is used as the multipart boundary. It appears in the
					// Content-Type header, as "--boundary" before the part and as "--boundary--"
					// after it, so the server can find where the part ends.
					String BOUNDARY = UUID.randomUUID().toString();
			        try {
			        	final String PREFIX = "--";
			            final String LINE_END = "\r\n";
			            final String CONTENT_TYPE = "multipart/form-data"; 
			            // The user id goes in the query string, not the body. It is read from
			            // UILApplication when the thread runs.
			            URL url = new URL("http://api.hairapp.example/Mcmperson/headupload/?user_id="+UILApplication.CurrentUserId);
			            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			            conn.setReadTimeout(10*1000); //读取超时
			            conn.setConnectTimeout(10*1000);
			            conn.setDoInput(true);  //允许输入流
			            conn.setDoOutput(true); //允许输出流
			            conn.setUseCaches(false);  //不允许使用缓存
			            conn.setRequestMethod("POST");  //请求方式
			            conn.setRequestProperty("Charset", "utf-8");  //设置编码
			            conn.setRequestProperty("connection", "keep-alive");
			            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			            if(portrait != null){
			                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			                StringBuffer sb = new StringBuffer();
			                sb.append(PREFIX);
			                sb.append(BOUNDARY);
			                sb.append(LINE_END);
			                /**
			                 * 这里重点注意：
			                 * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			                 * filename是文件的名字，包含后缀名的   比如:abc.png  
			                 */
			                sb.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""+portrait.getName()+"\"" + LINE_END);
			                // The part headers end with the blank line appended next, before the
			                // raw file bytes.
			                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
			                sb.append(LINE_END);
			                dos.write(sb.toString().getBytes());
			                InputStream is = new FileInputStream(portrait);
			                // The file is streamed in 1024-byte chunks; a 30720-byte portrait
			                // takes 30 full reads before read returns -1.
			                byte[] bytes = new byte[1024];
			                int len = 0;
			                while((len=is.read(bytes))!=-1){
			                    dos.write(bytes, 0, len);
			                }
			                is.close();
			                // A CRLF follows the file bytes, then the closing boundary with its
			                // trailing "--" marks the last part.
			                dos.write(LINE_END.getBytes());
			                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			                dos.write(end_data);
			                dos.flush();
			                /**
			                 * 获取响应码  200=成功
			                 * 当响应成功，获取响应的流  
			                 */
			                int res = conn.getResponseCode(); 
			                // Only HTTP 200 counts as success. Any other code becomes an exception
			                // and takes the same failure path as network errors.
			                if(res==200){
			                    InputStream input =  conn.getInputStream();
			                    ByteArrayOutputStream responseBytes= new ByteArrayOutputStream();
			                    int nextByte ;
			                    // The response is buffered byte by byte in memory and decoded as
			                    // UTF-8 JSON once the stream ends.
			                    while((nextByte=input.read())!=-1){
			                        responseBytes.write(nextByte);
			                    }
			                    input.close();
			                    JSONObject obj = new JSONObject(responseBytes.toString("utf-8"));
			                    // The JSON must have result 1 and the new URL in img. The URL goes
			                    // into both the static and the preferences, so a later getUserInfo
			                    // reloads it. commit writes synchronously on this background
			                    // thread.
			                    if(obj.optInt("result")==1){
			                    	UILApplication.CurrentUserProtraitUrl = obj.optString("img");
			                    	 SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
			                         editor.putString("user_portraitImage",obj.optString("img"));
			                         editor.commit();
			                         // Sends the same bitmap that was written to disk, so the view
			                         // shows the local copy instead of downloading the new URL.
			                         Message msg = mHandler.obtainMessage(); 
			                         msg.what = 1;
			                         msg.obj = mBitmap;
			                         mHandler.sendMessage(msg);
			                    }else{
			                    	 // Throwing sends a result other than 1 into the catch below,
			                    	 // which posts what 2.
			                    	 throw new Exception();
			                    }
			                }else{
			                    throw new Exception();
			                }
			            }
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in the thread (connection, non-200, bad JSON, result not
						// 1) ends here, so the user sees one error toast.
						Message msg = mHandler.obtainMessage(); 
                        msg.what = 2;
                        mHandler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			// Reached only by failures before the thread starts, such as the local file write;
			// upload errors are handled inside the thread.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.menu_camera:
			menuWindow.dismiss();
			// With no output extra, the camera app returns a small thumbnail bitmap in the result
			// extras, read in onActivityResult under Get_Camera_IMG.
			mIntent.setAction("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(mIntent, MyHairAlbumActivity.Get_Camera_IMG);
			break;
		case R.id.menu_localphoto:
			menuWindow.dismiss();
			getImageFromAlbum();
			break;
		case R.id.menu_close:
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();// 关闭
			}
			break;
		// The portrait and the edit icon behave the same way: an empty user id shows the login
		// dialog, otherwise the popup toggles, anchored at the bottom of rootView.
		case R.id.my_portraitIv:
			if("".equals(UILApplication.CurrentUserId)){
				Util.showLoginDialog(getActivity(), 19);
			}else{
				if (menuWindow.isShowing()) {
					menuWindow.dismiss();// 关闭
				} else {
					menuWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示
				}
			}
			break;
		case R.id.edit_portraitIv:
			if("".equals(UILApplication.CurrentUserId)){
				Util.showLoginDialog(getActivity(),19);
			}else{
				if (menuWindow.isShowing()) {
					menuWindow.dismiss();// 关闭
				} else {
					menuWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示
				}
			}
			break;
		// Style and try-on history open without a login check, while album, collections and
		// settings go through checkLoginState.
		case R.id.my_hairStyle_Rl:
			mIntent.setClass(getActivity(), MyHairStyleActivity.class);
			startActivity(mIntent);
			break;
		case R.id.my_hair_historyRl:
			mIntent.setClass(getActivity(), MyTryOnHistoryActivity.class);
			startActivity(mIntent);
			break;
		case R.id.my_hair_AlbumRl:
			mIntent.setClass(getActivity(), MyHairAlbumActivity.class);
			checkLoginState(mIntent);
			break;
		case R.id.my_collectionsRl:
			mIntent.setClass(getActivity(), MyCollectionsActivity.class);
			checkLoginState(mIntent);
			break;
		case R.id.my_settingsRl:
			mIntent.setClass(getActivity(), MySettingsActivity.class);
			checkLoginState(mIntent);
			break;
		default:
			break;
		}
	}

	//判断是否登录
	private void checkLoginState(Intent intent) {
		// Login is judged only by UILApplication.CurrentUserId being the empty string, as loaded
		// by getUserInfo.
		if("".equals(UILApplication.CurrentUserId)){
			Util.showLoginDialog(getActivity(),19);
		}else{
			 startActivity(intent);
		}
	}

	/*启动系统图片*/
	private void getImageFromAlbum(){  
	    Intent intent = new Intent(Intent.ACTION_PICK);  
	    intent.setType("image/*");
	    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);  
	} 
	
	/**
	 * Deletes any cached portrait so DownLoadImageTask writes a fresh copy to the same path the
	 * upload uses. The task runs asynchronously through execute and is handed the target view.
	 */
	private void getUserPortraitImg(String url){
		File portraitDir = new File(HeadPortraitDir);
		File portrait = new File(HeadPortraitDir+("user_head_portrait.jpg"));
		if(!portraitDir.exists()){
			portraitDir.mkdirs();
		}
		if(portrait.exists()){
			portrait.delete();
		}
		DownLoadImageTask mDownLoadImageTask = new DownLoadImageTask(url, portrait.getAbsolutePath(),user_portraitIv,getActivity(),true,true);
		mDownLoadImageTask.execute();
	}
	
	/**
	 * Kept in a field so onDestroyView can unregister the same instance.
	 */
	UpdateUserInfoReciever mUpdateUserInfoReciever;
	class UpdateUserInfoReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, which is ignored.
			switch (intent.getIntExtra("UpdateType", 0)) {
			case 1: // 刷新用户信息
				getUserInfo();
				break;
			case 2: // 恢复默认头像并清空用户名
				// Type 2 decodes the bundled default drawable and clears the name; the
				// UILApplication fields and preferences are left untouched here.
				user_portraitIv.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.headportrait_def)));
				userNameTv.setText("");
				break;
			default:
				break;
			}
		}
	}
}
