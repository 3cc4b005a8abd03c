/*
 * Shows the images found in the "user" external cache directory in a grid through
 * HairTryHistorAdapter. A long press opens DeletePicDialog, which sends DELETE_MESSAGE to this
 * fragment's handler. The handler removes the item from the adapter and path list and deletes the
 * file on a background thread. The adapter, path list and pressed position are static so the
 * static handler class can reach them. A NO_DATA message reveals the noTry image.
 */
package com.app.choumei.hairstyle;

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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChooseHairTryHistoryFragment extends Fragment {
	public static final String INDIVIDUAL_DIR_USER = "user";
	private static HairTryHistorAdapter adapter;
	private View father;
	public static final int NO_DATA = 0;
	public static final int DELETE_MESSAGE = 13;
	private Handler mHandler;
	private ImageView noTry;
	private static int currentPos;
	private static ArrayList<String> allPathList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		father = inflater.inflate(R.layout.history_view, container, false);
		GridView gridview = (GridView) father.findViewById(R.id.gridview);
		noTry = (ImageView)father.findViewById(R.id.noTry);
		mHandler=new ChooseHairHandler(noTry);

		File filepath = SaveOrLoadImage.getExternalCacheDir(getActivity(),INDIVIDUAL_DIR_USER);
		
		String[] validImages = FileUtils.getImageNames(filepath
				.getAbsolutePath());

		// allFilePaths is kept parallel to validImages, so index i of both names the same file.
		String[] allFilePaths = new String[validImages.length];
		allPathList = new ArrayList<String>();
		for (int i = 0; i < validImages.length; i++) {
			allFilePaths[i] = filepath.getAbsolutePath() + File.separator
					+ validImages[i];
			allPathList.add(allFilePaths[i]);
		}

		 adapter = new HairTryHistorAdapter(validImages,allFilePaths,
				getActivity(),mHandler);
		gridview.setAdapter(adapter);
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// The pressed position is stored so the handler can remove the matching
				// allPathList entry once deletion is confirmed.
				currentPos = position;
				DeletePicDialog dialog=new DeletePicDialog(getActivity(),R.style.MyDialogStyle,"是否删除该图片？",parent.getItemAtPosition(position), mHandler);
				dialog.show();
				return true;
			}
		});
		return father;
	}

	static class ChooseHairHandler extends Handler{
		/**
		 * A weak reference keeps the handler from holding the empty-state view alive after the
		 * view is gone.
		 */
		private WeakReference<ImageView> image;
		
		public ChooseHairHandler(ImageView iv) {
			image = new WeakReference<ImageView>(iv);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_MESSAGE:
				final HistoryPicture pic = (HistoryPicture)msg.obj;
				adapter.deleteItem(pic);
				// The entry is removed by index, the most recent long-pressed position, not by the
				// picture's path.
				allPathList.remove(currentPos);
				// The file is deleted off the main thread, and delete's result is ignored.
				new Thread() {
					public void run() {
						File delFile = new File(pic.getPath());
						delFile.delete();
					};
				}.start();
				break;
			case NO_DATA:
				ImageView iv = image.get();
				if (iv != null)
					iv.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseHairTryHistoryFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseHairTryHistoryFragment");
	}
}
