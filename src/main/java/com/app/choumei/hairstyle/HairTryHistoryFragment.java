/*
 * Shows the try-on images saved in the app's external cache folder as a grid, with tap-to-view and
 * long-press-to-delete. onCreateView builds full paths from the folder's image names and wires
 * both listeners. onActivityCreated then creates the adapter from those arrays. The static fields
 * adapter, allPathList and currentPos are shared with the static HairTryHandler. That handler
 * shows the empty-state image on NO_DATA and, on DELETE_MESSAGE, removes the item from the adapter
 * and the path list and deletes the file. Both lists are built in the same order and lose the same
 * index, so they stay aligned.
 */
package com.app.choumei.hairstyle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HairTryHistoryFragment extends Fragment {
	private static int currentPos;
	public static final int DELETE_MESSAGE = 13;
	private static ArrayList<String> allPathList;
	public static final int NO_DATA = 0;
	private static HairTryHistorAdapter adapter;
	private Handler mHandler;
	private String[] titles;
	private String[] imagePaths;
	private View father;
	private ImageView noTry;
	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		father = inflater.inflate(R.layout.history_view, container, false);
		PullToRefreshGridView pGridView = (PullToRefreshGridView) father
				.findViewById(R.id.hairHistoryGridView);
		mGridView = pGridView.getRefreshableView();
		noTry = (ImageView) father.findViewById(R.id.noTry);
		File imageParentFolder = SaveOrLoadImage
				.getSaveExternalCacheDir(getActivity());
		titles = FileUtils.getImageNames(imageParentFolder.getAbsolutePath());
		// With no names found, imagePaths stays null, the adapter starts empty and reports
		// NO_DATA.
		if (titles != null) {
			imagePaths = new String[titles.length];
			allPathList = new ArrayList<String>();
			for (int i = 0; i < titles.length; i++) {
				imagePaths[i] = imageParentFolder.getAbsolutePath()
						+ File.separator + titles[i];
				allPathList.add(imagePaths[i]);
			}
		}
		mHandler = new HairTryHandler(noTry);
		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Records the index so DELETE_MESSAGE removes the matching path from
						// allPathList.
						currentPos = position;
						DeletePicDialog dialog = new DeletePicDialog(
								getActivity(), R.style.MyDialogStyle, "是否删除该图片？",
								parent.getItemAtPosition(position), mHandler);
						dialog.show();
						return true;
					}
				});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HistoryViewPagerActivity.class);
				currentPos = position;
				// Clears any activities above an existing HistoryViewPagerActivity instead of
				// stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pos", currentPos);
				// The viewer gets every path plus the tapped index, which lines up because the
				// grid and list share order.
				intent.putExtra("allPicUris", allPathList);
				startActivity(intent);
			}
		});
		return father;
	}

	/**
	 * A static class holding only a weak reference to the view keeps no reference to the fragment
	 * and lets the view be collected.
	 */
	static class HairTryHandler extends Handler {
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
				// DELETE_MESSAGE must carry the HistoryPicture as its obj.
				final HistoryPicture pic = (HistoryPicture) msg.obj;
				adapter.deleteItem(pic);
				allPathList.remove(currentPos);
				// Deletes the file off the main thread; the result of delete is not checked.
				new Thread() {
					@Override
					public void run() {
						File delFile = new File(pic.getPath());
						delFile.delete();
					}
				}.start();

				break;
			default:
				break;
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new HairTryHistorAdapter(titles, imagePaths,
				getActivity().getApplicationContext(), mHandler);
		mGridView.setAdapter(adapter);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HairTryHistoryFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HairTryHistoryFragment");
	}
}
