/*
 * Shows hairstyle subcategories grouped under their parent categories in a list with pinned
 * section headers, and opens the detail screen for a tapped subcategory. A GET to the category
 * endpoint returns parents, subcategories and per-subcategory counts. process merges each count
 * with the copy stored through DatabaseService to work out how many hairs are new, writes the
 * results back and hands grouped pairs to the adapter. When the request fails, the list is built
 * from the stored categories instead, and the failure view, whose click retries, appears only when
 * none are stored. On resume, a category left in the application object makes the list rebuild
 * from storage and scroll to it.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.widget.AmazingAdapter;
import com.app.choumei.hairstyle.widget.AmazingListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMoreHairsActivity extends Activity implements View.OnClickListener {

	public static final String VIEW_MORE_CATEGORY_URL = "http://api.hairstyle.example/Hair/hairCategory?sn=an";
	private DatabaseService dbService;
	private TextView headTV;
	private View loadFailureIV;

	/**
	 * The adapter keeps the data as parent/children pairs; only children are rows, and parents
	 * become section headers.
	 */
	SectionComposerAdapter adapter;
	AmazingListView lsComposer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmorehairs);
		headTV = (TextView) findViewById(R.id.common_titleTv);
		headTV.setText(R.string.more_hairs);
		loadFailureIV = findViewById(R.id.loadFailureView);
		loadFailureIV.setOnClickListener(this);
		lsComposer = (AmazingListView) findViewById(R.id.lsComposer);
		lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_viewhair_header, lsComposer, false));
		adapter = new SectionComposerAdapter(this);
		lsComposer.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
		lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HairstyleCategory ps = adapter.getItem(position);

				Intent intent = new Intent(ViewMoreHairsActivity.this,
						HairDetailByCategoryActivity.class);
				// The category travels as an extra under this key, so HairstyleCategory must be
				// Serializable or Parcelable.
				intent.putExtra("com.app.choumei.hairstyle.category", ps);
				startActivity(intent);

			}
		});

		// dbService is assigned before the first request because both the response callbacks and
		// onResume read from it.
		dbService = new DatabaseService(this);
		loadMoreData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
		setContentView(R.layout.layout_null);
		System.gc();
	}

	private void loadMoreData() {
		AsyncHttpClient posterHttpClient = new AsyncHttpClient();
		posterHttpClient.get(VIEW_MORE_CATEGORY_URL,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Each attempt, retries included, hides the failure view and shows the
						// loading notice under the alternate view group.
						loadFailureIV.setVisibility(View.GONE);
						Tools.showCustomViewCroutonBelow(
								ViewMoreHairsActivity.this,
								R.string.loading_tip,
								R.id.alternate_view_group);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						List<HairstyleCategory> queryFirstAgain = dbService
								.queryAllFirstHairCategory();
						List<HairstyleCategory> querySecondAgain = dbService
								.queryAllSecondHairCategory();
						// Groups stored subcategories by matching each one's parentID to a
						// parent's id; a subcategory whose parent is not stored is left out of the
						// list.
						if (queryFirstAgain.size() > 0) {
							List<Pair<HairstyleCategory, List<HairstyleCategory>>> allCategorys = new ArrayList<Pair<HairstyleCategory, List<HairstyleCategory>>>();
							for (int i = 0; i < queryFirstAgain.size(); i++) {
								ArrayList<HairstyleCategory> bufferList = new ArrayList<HairstyleCategory>();
								String currentParrentID = queryFirstAgain
										.get(i).getId();

								for (int j = 0; j < querySecondAgain.size(); j++) {

									if (querySecondAgain.get(j).getParentID()
											.equals(currentParrentID)) {

										bufferList.add(querySecondAgain.get(j));

									}

								}

								Pair<HairstyleCategory, List<HairstyleCategory>> pair = new Pair<HairstyleCategory, List<HairstyleCategory>>(
										queryFirstAgain.get(i), bufferList);
								allCategorys.add(pair);
							}
							adapter.setData(allCategorys);

						} else {
							Crouton.clearCroutonsForActivity(ViewMoreHairsActivity.this);
							Tools.showFailCustomViewInCroutonBelow(
									ViewMoreHairsActivity.this, R.string.internetfail,
									R.id.alternate_view_group);
							loadFailureIV.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(String resultData) {
						process(resultData);
					}
				});
	}

	public void process(String resultData) {
		// A null body, or a body whose result is not 1, returns without touching the list or
		// showing the failure view.
		if (resultData != null) {
			try {
				JSONObject root = new JSONObject(resultData);
				// getInt throws if "result" is missing, so that response is dropped, the list
				// keeps whatever it showed before and the failure view offers a retry.
				int result = root.getInt("result");
				if (result == 1) {
					JSONArray firstArray = root.getJSONArray("first");

					ArrayList<HairstyleCategory> allFirst = new ArrayList<HairstyleCategory>();
					for (int i = 0; i < firstArray.length(); i++) {
						HairstyleCategory vo = new HairstyleCategory();
						// Entries that are not JSON objects are skipped, but a missing "id" or
						// "cate_name" throws and refuses the whole response.
						JSONObject cat = firstArray.optJSONObject(i);
						if (cat != null) {
							vo.setId(cat.getString("id"));
							vo.setCateName(cat.getString("cate_name"));
							allFirst.add(vo);
						}

					}

					JSONArray secondCategoryArray = root.getJSONArray("second");
					JSONArray catCount = root.getJSONArray("cateCount");
					ArrayList<HairstyleCategory> allSeconds = new ArrayList<HairstyleCategory>();
					for (int i = 0; i < secondCategoryArray.length(); i++) {
						// The "cateCount" entry is matched to the "second" entry by array index,
						// not by id, so both arrays must be in the same order. A shorter
						// "cateCount" array throws here and the response is refused.
						JSONObject catcountObj = catCount.getJSONObject(i);
						// The cid from cateCount, not the subcategory's own id, is the key used to
						// look up the stored copy below.
						String cid = catcountObj.getString("cid");
						String count = catcountObj.getString("count");

						HairstyleCategory vo = new HairstyleCategory();
						JSONObject cat = secondCategoryArray.optJSONObject(i);
						if (cat != null) {
							vo.setId(cat.getString("id"));
							vo.setCateName(cat.getString("cate_name"));
							String imgurl = cat.getString("img");
							// A value containing a scheme is kept as it is; any other value is
							// taken as a path and prefixed, so "a/b.jpg" becomes the base address
							// followed by "a/b.jpg".
							if (imgurl.contains("http:") || imgurl.contains("https:")) {

								vo.setImg(imgurl);
							} else {
								vo.setImg("http://news.hairstyle.example/mobile/"
										+ imgurl);
							}
							vo.setParentID(cat.getString("pid"));
							// Until it is matched against storage, a subcategory counts all its
							// hairs as new, so a count of "8" gives 8 new out of 8.
							vo.setNewAddCount(Integer.parseInt(count));
							vo.setHairCount(Integer.parseInt(count));

							HairstyleCategory hc = dbService
									.findSecondHairOnDB(cid);
							// Take a stored copy with 10 hairs and 2 new when the server now
							// reports 15: new becomes 2 + 15 - 10 = 7 and the stored total becomes
							// 15. If the total is unchanged, the stored new count is kept. A
							// subcategory never stored before is saved with all its hairs counted
							// as new.
							if (hc != null) {
								if (hc.getHairCount() == vo.getHairCount()) {

									dbService.updateSingleSecondCategory(hc);
									vo.setNewAddCount(hc.getNewAddCount());
								} else {
									// add the difference to the stored total before overwriting it
									hc.setNewAddCount(hc.getNewAddCount()
											+ vo.getHairCount()
											- hc.getHairCount());
									hc.setHairCount(vo.getHairCount());
									vo.setNewAddCount(hc.getNewAddCount());
									dbService.updateSingleSecondCategory(hc);
								}
							} else {
								dbService.saveSingleSecondCategory(vo);
							}

							allSeconds.add(vo);
						}

					}

					// 判断 并更新大分类列表
					List<HairstyleCategory> queryFirstAgain = dbService
							.queryAllFirstHairCategory();
					// Parent categories are rewritten in storage only when their number changes,
					// so a rename that keeps the same count leaves the stored names as they were.
					if (queryFirstAgain != null) {
						if (queryFirstAgain.size() != allFirst.size()) {
							dbService.deleteAllFirstCategory();
							dbService.saveAllFirstCategory(allFirst);
						}
					}

					List<Pair<HairstyleCategory, List<HairstyleCategory>>> allCategorys = new ArrayList<Pair<HairstyleCategory, List<HairstyleCategory>>>();

					// Subcategories are grouped by matching pid to a parent id, keeping the
					// server's order. A subcategory whose pid matches no parent is stored but not
					// listed, and a parent with no children adds no rows.
					for (int i = 0; i < allFirst.size(); i++) {
						ArrayList<HairstyleCategory> bufferList = new ArrayList<HairstyleCategory>();
						String currentParrentID = allFirst.get(i).getId();

						for (int j = 0; j < allSeconds.size(); j++) {

							if (allSeconds.get(j).getParentID()
									.equals(currentParrentID)) {

								bufferList.add(allSeconds.get(j));

							}

						}

						Pair<HairstyleCategory, List<HairstyleCategory>> pair = new Pair<HairstyleCategory, List<HairstyleCategory>>(
								allFirst.get(i), bufferList);
						allCategorys.add(pair);
					}
					adapter.setData(allCategorys);

					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Clears the loading notice so the failure notice takes its place.
				Crouton.clearCroutonsForActivity(this);
				Tools.showFailCustomViewInCroutonBelow(this, R.string.internetfail,
						R.id.alternate_view_group);
				loadFailureIV.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.loadFailureView) {
			loadMoreData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ViewMoreHairsActivity");
		MobclickAgent.onResume(this);
		// The field is cleared before it is used, so a later resume does not repeat the rebuild
		// and scroll.
		UILApplication app=(UILApplication)getApplication();
		HairstyleCategory category=app.currentViewCategory;
		if (category!=null) {
			app.currentViewCategory=null;
			List<HairstyleCategory> queryFirstAgain = dbService
					.queryAllFirstHairCategory();
			List<HairstyleCategory> querySecondAgain = dbService
					.queryAllSecondHairCategory();
			// The list is rebuilt from storage only, not from the network, so it shows the counts
			// as they were last written there.
			if (queryFirstAgain.size() > 0) {
				List<Pair<HairstyleCategory, List<HairstyleCategory>>> allCategorys = new ArrayList<Pair<HairstyleCategory, List<HairstyleCategory>>>();
				for (int i = 0; i < queryFirstAgain.size(); i++) {
					ArrayList<HairstyleCategory> bufferList = new ArrayList<HairstyleCategory>();
					String currentParrentID = queryFirstAgain.get(
							i).getId();

					for (int j = 0; j < querySecondAgain.size(); j++) {

						if (querySecondAgain.get(j)
								.getParentID().equals(currentParrentID)) {

							bufferList.add(querySecondAgain
									.get(j));

						}

					}

					Pair<HairstyleCategory, List<HairstyleCategory>> pair = new Pair<HairstyleCategory, List<HairstyleCategory>>(
							queryFirstAgain.get(i),
							bufferList);
					allCategorys.add(pair);
				}
				adapter.setData(allCategorys);
			}
			// Each row equal to the category, as HairstyleCategory.equals decides, is selected in
			// turn, so the last match wins.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i)!=null&&adapter.getItem(i).equals(category)) {
					lsComposer.setSelection(i);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ViewMoreHairsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		System.gc();
	}

	/**
	 * Holds one row's views so getAmazingView looks them up once per inflated row rather than on
	 * each rebind.
	 */
	public static class ViewMoreViewHolder {
		public final TextView catName;
		public final TextView newCount;
		public final TextView totalCount;
		public final ImageView pic;

		public ViewMoreViewHolder(TextView catName, TextView newCount,
				TextView totalCount, ImageView pic) {
			this.catName = catName;
			this.newCount = newCount;
			this.totalCount = totalCount;
			this.pic = pic;
		}
	}

	class SectionComposerAdapter extends AmazingAdapter {
		List<Pair<HairstyleCategory, List<HairstyleCategory>>> all;

		private Context mContext;

		public SectionComposerAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Replaces the whole grouped list and redraws; each caller passes a newly built list.
		 */
		public void setData(List<Pair<HairstyleCategory, List<HairstyleCategory>>> data) {
			all = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Rows are counted over children only, and the count is 0 before any data arrives;
			// sections of 3 and 2 children give 5.
			int res = 0;
			if (all == null)
				return 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public HairstyleCategory getItem(int position) {
			// Walks the sections to map a flat row to a child. With sections of 3 and 2, row 4
			// misses [0,3), then falls in [3,5) and returns the second section's child at index 1.
			// Rows past the end give null.
			int sectionStart = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= sectionStart && position < sectionStart + all.get(i).second.size()) {
					return all.get(i).second.get(position - sectionStart);
				}
				sectionStart += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			final TextView lSectionTitle = (TextView) view
					.findViewById(R.id.header);
			if (displaySectionHeader) {
				lSectionTitle.setVisibility(View.VISIBLE);
				lSectionTitle
						.setText(getSections()[getSectionForPosition(position)]
								.getCateName());
			} else {
				lSectionTitle.setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;
			ViewMoreViewHolder holder = null;

			if (res == null) {
				res = getLayoutInflater().inflate(
						R.layout.item_viewhairmore, parent, false);
				TextView catName = (TextView) res
						.findViewById(R.id.secondCategoryNameTV);
				TextView totalCountTV = (TextView) res
						.findViewById(R.id.totalAndNewCountTV);
				TextView newAddTV = (TextView) res
						.findViewById(R.id.newAddTV);
				ImageView iv = (ImageView) res
						.findViewById(R.id.categoryIV);
				// The holder's arguments follow its field order: name, new-count badge,
				// total-and-new text, picture.
				res.setTag(new ViewMoreViewHolder(catName, newAddTV,
						totalCountTV, iv));
			}
			if (res != null) {
				Object tag = res.getTag();
				if (tag instanceof ViewMoreViewHolder) {
					holder = (ViewMoreViewHolder) tag;
				}
			}

			HairstyleCategory cv = getItem(position);
			if (cv != null && holder != null) {
				holder.catName.setText(cv.getCateName());
				holder.newCount.setText(String.valueOf(cv.getNewAddCount()));
				// The format string takes the total first, then the new count.
				holder.totalCount.setText(String.format(
						getString(R.string.total_new_haircount),
						cv.getHairCount(), cv.getNewAddCount()));
				Picasso.with(mContext).load(cv.getImg())
						.placeholder(R.drawable.general_loading)
						.error(R.drawable.general_loading).into(holder.pic);
				// INVISIBLE rather than GONE keeps the badge's space in the row, and the else
				// branch restores visibility on a recycled row.
				if (cv.getNewAddCount()==0) {
					holder.newCount.setVisibility(View.INVISIBLE);
				}else{
					holder.newCount.setVisibility(View.VISIBLE);
				}
			}
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// The pinned header inflated in onCreate is cast straight to a TextView, so that
			// layout's root must be the title text.
			TextView lSectionHeader = (TextView) header;
			lSectionHeader
					.setText(getSections()[getSectionForPosition(position)]
							.getCateName());
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range before the walk: with sections of 3 and 2, section
			// 5 becomes 1 and returns 3. With no sections the loop does not run and 0 is returned.
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int sectionStart = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return sectionStart;
				}
				sectionStart += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Uses the same walk as getItem but returns the section index, or -1 past the last
			// row.
			int sectionStart = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= sectionStart && position < sectionStart + all.get(i).second.size()) {
					return i;
				}
				sectionStart += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public HairstyleCategory[] getSections() {
			// Section headers are the parent categories, in list order.
			HairstyleCategory[] res = new HairstyleCategory[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}

}
