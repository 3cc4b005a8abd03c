/*
 * Lists the images in the app's external cache directory as a grid; a tap opens
 * HistoryViewPagerActivity with every path and the tapped position, and a long press opens
 * DeletePicDialog. The same HairTryHandler is given to the adapter and the dialog: NO_DATA shows
 * the empty-state image, and DELETE_MESSAGE drops the picture from the adapter and from
 * allPathList, then deletes its file on a new thread. adapter, allPathList and currentPos are
 * static so the static handler can reach them.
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

import com.app.choumei.hairstyle.utils.FileUtils;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 试发记录的activity类
 * 
 */
public class MyTryOnHistoryActivity extends Activity implements View.OnClickListener {

	/** 没有试戴记录的what值 */
	public static final int NO_DATA = 0;
	/** 删除消息的what值 */
	public static final int DELETE_MESSAGE = 13;
	/** 当前点击的position */
	private static int currentPos;
	/** 返回键 */
	ImageView back;

	/** 没有数据显示的imageView */
	private ImageView noTry;
	/**
	 * Replaced each time setInitUp runs; the static handler and onDestroy both use whichever
	 * instance was created last.
	 */
	private static HairTryHistorAdapter adapter;
	private String[] titles;
	private String[] imagePaths;
	/**
	 * Kept in grid order, so an index from the grid matches an index here, which
	 * remove(currentPos) depends on.
	 */
	private static ArrayList<String> allPathList;
	private Handler mHandler;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);
		setInitUp();
	}

	private void setInitUp() {
		back = (ImageView) findViewById(R.id.back);
		PullToRefreshGridView refreshGridView = (PullToRefreshGridView) findViewById(R.id.hairHistoryGridView);
		mGridView = refreshGridView.getRefreshableView();
		noTry = (ImageView) findViewById(R.id.noTry);

		File folder = SaveOrLoadImage.getSaveExternalCacheDir(this);
		// 返回目录下的文件名
		titles = FileUtils.getImageNames(folder.getAbsolutePath());
		// With titles {"a.jpg"}, the path becomes the folder path, the separator and "a.jpg"; if
		// titles is null, both arrays keep their earlier values, null on first use, and go to the
		// adapter as they are.
		if (titles != null) {
			imagePaths = new String[titles.length];
			allPathList = new ArrayList<String>();
			for (int i = 0; i < titles.length; i++) {
				imagePaths[i] = folder.getAbsolutePath() + File.separator
						+ titles[i];
				allPathList.add(imagePaths[i]);
			}
		}
		addListener();
		// The handler must exist before the adapter, which receives it; it holds noTry only
		// weakly.
		mHandler = new HairTryHandler(noTry);
		adapter = new HairTryHistorAdapter(titles, imagePaths,
				getApplicationContext(), mHandler);
		mGridView.setAdapter(adapter);
	}

	/*
	 * 添加事件监听
	 */
	private void addListener() {
		back.setOnClickListener(this);

		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Saved so a later DELETE_MESSAGE knows which allPathList entry to remove.
						currentPos = position;
						DeletePicDialog dialog = new DeletePicDialog(
								MyTryOnHistoryActivity.this,
								R.style.MyDialogStyle, "是否删除该图片？",
								parent.getItemAtPosition(position), mHandler);
						dialog.show();

						return true;
					}
				});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyTryOnHistoryActivity.this,
						HistoryViewPagerActivity.class);
				currentPos = position;
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pos", currentPos); // 当前点击的是位置
				// ArrayList is Serializable, so the whole path list travels in the Intent along
				// with the position.
				intent.putExtra("allPicUris", allPathList);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyTryOnHistoryActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyTryOnHistoryActivity");
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release the bitmaps it loaded before the view is torn down.
		adapter.recycleImgListBmp();
		setContentView(R.layout.layout_null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	static class HairTryHandler extends Handler {

		/**
		 * Weak, so a pending message does not keep the ImageView, and through it the activity,
		 * from being collected.
		 */
		private WeakReference<ImageView> image;

		public HairTryHandler(ImageView iv) {

			image = new WeakReference<ImageView>(iv);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_DATA:
				ImageView iv = image.get();
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
				}
				break;

			case DELETE_MESSAGE:
				// obj must hold a HistoryPicture, otherwise the cast throws.
				final HistoryPicture pic = (HistoryPicture) msg.obj;
				adapter.deleteItem(pic);
				// 更新集合
				allPathList.remove(currentPos);
				// The file is deleted on its own thread after the lists are updated; the result of
				// delete is not checked.
				new Thread() {
					@Override
					public void run() {
						File delFile = new File(pic.getPath());
						delFile.delete();
					}
				}.start();
				break;
			}
		};
	}
}
