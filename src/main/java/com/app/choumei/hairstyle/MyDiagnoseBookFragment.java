/*
 * Shows the current user's stored diagnose book: its text fields, a celebrity-style image, a set
 * of suggestion icons, and a row of poster cards, all loaded from the local database. onCreateView
 * reads the book and the poster list, setInitUp binds views and registers a broadcast receiver,
 * and then updateView fills them in. Images are requested through ImageCacheManager with mHandler
 * passed along, and mHandler decodes the File objects it receives into the matching ImageView.
 * When no book is stored, only the no-book panel is shown, and its button broadcasts a tab-change
 * request.
 */
package com.app.choumei.hairstyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.ImageCacheManager;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.app.choumei.hairstyle.vo.DiagnoseResultEntity;
import com.app.choumei.hairstyle.vo.PosterEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class MyDiagnoseBookFragment extends Fragment implements OnClickListener {
	TextView style, explain, avoid;
	ImageView mingxingTongkuan, zhifaIv, weijuanIv, juanIv, changfaIv,
			zhongfaIv, duanfaIv, c_liuhaiIv, z_liuhaiIv, d_liuhaiIv,
			h_faliangIv, z_faliangIv, q_faliangIv, g_cengciIv, z_cengciIv,
			d_cengciIv, c_wenliIv, z_wenliIv, l_wenliIv, firstPosterIv,
			lastPosterIv;

	/**
	 * Position in this list is the suggestion code minus one, so code 1 is zhifaIv and code 18 is
	 * l_wenliIv; setInitUp fills it in that order.
	 */
	ArrayList<ImageView> imageViewList;
	ArrayList<ImageView> collectIvs = new ArrayList<ImageView>();
	ArrayList<TextView> collectTv = new ArrayList<TextView>();
	LinearLayout buttomSameStyleLl;
	LayoutInflater mInflater;
	private UpdatePosterCollectReciever mPosterCollectReciever;
	RelativeLayout noBookRl;
	Button goDiagnoseBtn;
	DiagnoseResultEntity mEntity;
	ArrayList<PosterEntity> list;
	/**
	 * Each message carries a downloaded File in obj, and what 1, 2 and 3 select mingxingTongkuan,
	 * firstPosterIv and lastPosterIv. The bitmap is requested at half the screen width, e.g. 540
	 * px on a 1080 px wide display. Any exception while reading the width or decoding is printed,
	 * and the view keeps its previous image.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				try {
					mingxingTongkuan
							.setImageBitmap(ImageUtils.getImage(((File) msg.obj)
									.getAbsolutePath(),
									getActivity().getResources()
											.getDisplayMetrics().widthPixels / 2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				try {
					firstPosterIv
							.setImageBitmap(ImageUtils.getImage(((File) msg.obj)
									.getAbsolutePath(),
									getActivity().getResources()
											.getDisplayMetrics().widthPixels / 2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 3: {
				try {
					lastPosterIv
							.setImageBitmap(ImageUtils.getImage(((File) msg.obj)
									.getAbsolutePath(),
									getActivity().getResources()
											.getDisplayMetrics().widthPixels / 2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both database reads run synchronously before inflation; mEntity is null when the current
		// user has no stored book, and list supplies the poster row.
		UserDiagnoseBookDbService dbService = new UserDiagnoseBookDbService(
				getActivity());
		mEntity = dbService.getUserBookFromDb(UILApplication.CurrentUserId);
		list = dbService.getSameStylePoster();
		View rootView = inflater.inflate(R.layout.my_hairstyle_diagnosebook,
				null);
		// setInitUp must run before updateView, because updateView uses the bound views,
		// imageViewList and mInflater.
		setInitUp(rootView);
		addListener();
		updateView();
		return rootView;
	}

	private void updateView() {
		// The early return also skips the poster loop, so buttomSameStyleLl stays empty when there
		// is no book.
		if (mEntity == null) {
			noBookRl.setVisibility(View.VISIBLE);
			return;
		}
		// These UILApplication statics are written only when a book exists; otherwise any earlier
		// values are left as they were.
		UILApplication.UserDiagnoseBookShareImgUrl = mEntity.getBookUrl();
		UILApplication.UserDiagnoseBookCallBackUrl = mEntity
				.getBookCallBackUrl();
		noBookRl.setVisibility(View.GONE);
		style.setText(mEntity.getStyle());
		explain.setText(mEntity.getExplain());
		avoid.setText(mEntity.getAvoid());
		// The cache file name is the part after the last slash, e.g. "img/star/a12.jpg" gives
		// "a12.jpg"; with no slash, lastIndexOf returns -1 and the whole string is used. An empty
		// image string skips the download.
		if (!"".equals(mEntity.getImage())) {
			String imageUrl = mEntity.getImage();
			int lastSlash = imageUrl.lastIndexOf("/");
			String name = imageUrl.substring(lastSlash + 1);
			ImageCacheManager.downImage("DiagnoseBookMingXing", name,
					mingxingTongkuan, mEntity.getImage(), mHandler,
					getActivity());
		}
		// suggest is a comma-separated list of 1-based codes, e.g. "3,7" makes juanIv and
		// c_liuhaiIv visible (indexes 2 and 6). Each code must parse as an integer from 1 to 18,
		// or parseInt or get throws. Icons not listed keep the visibility set in the layout.
		final String[] suggests = mEntity.getSuggest().split(",");
		for (int i = 0; i < suggests.length; i++) {
			imageViewList.get(Integer.parseInt(suggests[i]) - 1).setVisibility(
					View.VISIBLE);
		}
		for (int i = 0; i < list.size(); i++) {
			final PosterEntity posterItem = list.get(i);
			
			// Each card is 148 x 260 dp with a 1 dp margin on every side, and its image area below
			// is 148 x 200 dp, leaving 60 dp of the card's height outside the image.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AndroidUtils.dipTopx(148,
							getActivity()),
					AndroidUtils.dipTopx(260,
							getActivity()));
			int margin = AndroidUtils.dipTopx(1, getActivity());
			params.setMargins(margin, margin, margin, margin);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					AndroidUtils.dipTopx(148,
							getActivity()),
					AndroidUtils.dipTopx(200,
							getActivity()));
			View posterItemView = mInflater.inflate(
					R.layout.poster_item_two, null);
			posterItemView.setLayoutParams(params);
			TextView intr = (TextView) posterItemView
					.findViewById(R.id.poster_intrTv);
			ImageView posterIv = (ImageView) posterItemView
					.findViewById(R.id.poster_collectIv);
			TextView collNum = (TextView) posterItemView.findViewById(R.id.collect_countTv);
			intr.setText(posterItem.getName());
			collNum.setText(posterItem.getCollectNum());
			// A collect tag of 1 shows the collected icon; any other value shows the uncollected
			// one.
			if(posterItem.getCollTag() == 1) {
				posterIv.setImageResource(R.drawable.poster_collect);
			}else {
				posterIv.setImageResource(R.drawable.poster_uncollect);
			}
			// Only the first poster is bound to firstPosterIv. Every later poster reassigns
			// lastPosterIv, so with three or more posters, message 3 and the field both end up on
			// the last one added.
			if(i == 0) {
				firstPosterIv = (ImageView) posterItemView
						.findViewById(R.id.poster_item_displayIv);
				firstPosterIv.setLayoutParams(imageParams);
				if (!"".equals(posterItem.getPicUrl())) {
					String imageUrl = posterItem.getPicUrl();
					// Passes what 2, so mHandler's case 2 decodes the downloaded file into
					// firstPosterIv.
					ImageCacheManager.downImage("",
							imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
							firstPosterIv, posterItem.getPicUrl(), mHandler, 2,
							getActivity());
				}
				// The click opens PosterShowActivity with the poster's local thumbnail path, group
				// id, collect tag, name and short description. posterItem is a final local
				// captured per iteration, so each card opens its own poster.
				firstPosterIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(getActivity(),
								PosterShowActivity.class);
						mIntent.putExtra("ThumbnailPath",
								UploadUtil.getImagePath(posterItem
										.getPicUrl()));
						mIntent.putExtra("GroupId",
								posterItem.getGroupId());
						mIntent.putExtra("CollectTag",
								posterItem.getCollTag());
						mIntent.putExtra("Title",
								posterItem.getName());
						mIntent.putExtra("Desc", posterItem.getPosterShortDesc());
						startActivity(mIntent);
					}
				});
			}else {
				lastPosterIv = (ImageView) posterItemView
						.findViewById(R.id.poster_item_displayIv);
				lastPosterIv.setLayoutParams(imageParams);
				if (!"".equals(posterItem.getPicUrl())) {
					String imageUrl = posterItem.getPicUrl();
					// Passes what 3, which mHandler routes to whatever view lastPosterIv holds
					// when the message arrives.
					ImageCacheManager.downImage("",
							imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
							lastPosterIv, posterItem.getPicUrl(), mHandler, 3,
							getActivity());
				}
				// Same extras as the first card's listener, taken from this iteration's
				// posterItem.
				lastPosterIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(getActivity(),
								PosterShowActivity.class);
						mIntent.putExtra("ThumbnailPath",
								UploadUtil.getImagePath(posterItem
										.getPicUrl()));
						mIntent.putExtra("GroupId",
								posterItem.getGroupId());
						mIntent.putExtra("CollectTag",
								posterItem.getCollTag());
						mIntent.putExtra("Title",
								posterItem.getName());
						mIntent.putExtra("Desc", posterItem.getPosterShortDesc());
						startActivity(mIntent);
					}
				});
			}
			// Cards are appended in list order, so the database order of the posters is the
			// display order.
			buttomSameStyleLl.addView(posterItemView);

		}
	}

	/**
	 * Binds every view by id and registers a new receiver instance on each call, so it must run
	 * once per view creation.
	 */
	private void setInitUp(View rootView) {
		mPosterCollectReciever = new UpdatePosterCollectReciever();
		IntentFilter mFilter = new IntentFilter("com.app.choumei.hairstyle.UpdateCollectAction");
		// The receiver is registered on the activity here and unregistered in onDestroyView, so the
		// two must stay paired with the same instance.
		getActivity().registerReceiver(mPosterCollectReciever, mFilter);
		mInflater = LayoutInflater.from(getActivity());
		style = (TextView) rootView.findViewById(R.id.book_style);
		explain = (TextView) rootView.findViewById(R.id.book_explain);
		avoid = (TextView) rootView.findViewById(R.id.book_avoid);
		mingxingTongkuan = (ImageView) rootView
				.findViewById(R.id.diagnose_book_mingxingtongkuan);

		zhifaIv = (ImageView) rootView.findViewById(R.id.book_zhifaIv);
		weijuanIv = (ImageView) rootView.findViewById(R.id.book_weijuanIv);
		juanIv = (ImageView) rootView.findViewById(R.id.book_juanfaIv);
		changfaIv = (ImageView) rootView.findViewById(R.id.book_changfaIv);
		zhongfaIv = (ImageView) rootView.findViewById(R.id.book_zhongfaIv);
		duanfaIv = (ImageView) rootView.findViewById(R.id.book_duanfaIv);

		c_liuhaiIv = (ImageView) rootView.findViewById(R.id.book_c_liuhaiIv);
		z_liuhaiIv = (ImageView) rootView.findViewById(R.id.book_z_liuhaiIv);
		d_liuhaiIv = (ImageView) rootView.findViewById(R.id.book_d_liuhaiIv);

		h_faliangIv = (ImageView) rootView.findViewById(R.id.book_h_faliangIv);
		z_faliangIv = (ImageView) rootView.findViewById(R.id.book_z_faliangIv);
		q_faliangIv = (ImageView) rootView.findViewById(R.id.book_q_faliangIv);

		g_cengciIv = (ImageView) rootView.findViewById(R.id.book_g_cengciIv);
		z_cengciIv = (ImageView) rootView.findViewById(R.id.book_z_cengciIv);
		d_cengciIv = (ImageView) rootView.findViewById(R.id.book_d_cengciIv);

		c_wenliIv = (ImageView) rootView.findViewById(R.id.book_c_wenliIv);
		z_wenliIv = (ImageView) rootView.findViewById(R.id.book_z_wenliIv);
		l_wenliIv = (ImageView) rootView.findViewById(R.id.book_l_wenliIv);

		// Insertion order defines the 1-based suggestion codes read in updateView; reordering
		// these adds changes which icon each code shows.
		imageViewList = new ArrayList<ImageView>();
		imageViewList.add(zhifaIv);
		imageViewList.add(weijuanIv);
		imageViewList.add(juanIv);
		imageViewList.add(changfaIv);
		imageViewList.add(zhongfaIv);
		imageViewList.add(duanfaIv);
		imageViewList.add(c_liuhaiIv);
		imageViewList.add(z_liuhaiIv);
		imageViewList.add(d_liuhaiIv);
		imageViewList.add(h_faliangIv);
		imageViewList.add(z_faliangIv);
		imageViewList.add(q_faliangIv);
		imageViewList.add(g_cengciIv);
		imageViewList.add(z_cengciIv);
		imageViewList.add(d_cengciIv);
		imageViewList.add(c_wenliIv);
		imageViewList.add(z_wenliIv);
		imageViewList.add(l_wenliIv);

		buttomSameStyleLl = (LinearLayout) rootView
				.findViewById(R.id.diagnose_book_buttom_samestyleLl);
		noBookRl = (RelativeLayout) rootView
				.findViewById(R.id.diagnose_book_noBookRl);
		goDiagnoseBtn = (Button) rootView
				.findViewById(R.id.diagnose_book_diagnoseBtn);
	}

	private void addListener() {
		// Only the no-book button is routed to the fragment's onClick; poster images get their own
		// listeners in updateView.
		goDiagnoseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends a broadcast on the changeTab action with Type 1 rather than calling the host
		// activity directly, so whichever receiver handles that action decides what the value
		// means.
		case R.id.diagnose_book_diagnoseBtn: {
			Intent mIntent = new Intent(
					"com.app.choumei.hairstyle.MyHairStyleActivity.changeTab");
			mIntent.putExtra("Type", 1);
			getActivity().sendBroadcast(mIntent);
		}
			break;
		}

	}

	class UpdatePosterCollectReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each resumed period is
		// reported as one page visit.
		MobclickAgent.onPageStart("MyDiagnoseBookFragment");
	} 
	 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDiagnoseBookFragment");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removal happens on view destruction, matching registration during onCreateView, so a
		// re-created view registers a fresh instance.
		getActivity().unregisterReceiver(mPosterCollectReciever);
	}
}
