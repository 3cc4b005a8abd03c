/*
 * Shows a four-question style quiz and sends the answers for a server-side diagnosis. The groups
 * are gender, the fang/tuoyuan/yuan group, the kaikuo/middle/jinchou group and the
 * smart/soft/sharp group. Each group acts like a radio group: tapping a row records the choice in
 * the shared tag array and swaps the row icons between the select and norm drawables. Confirm
 * turns tag into a comma-separated option string and only sends it once every group is answered. A
 * reply with result 1 is parsed into a DiagnoseResultEntity, stored through
 * UserDiagnoseBookDbService, and announced by a changeTab broadcast.
 */
package com.app.choumei.hairstyle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.vo.DiagnoseResultEntity;
import com.app.choumei.hairstyle.vo.PosterEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiagnoseFragment extends Fragment implements View.OnClickListener {
	Button confirm;
	/**
	 * Clickable rows in the same order as the tag indexes: 0-1, 2-4, 5-7 and 8-10.
	 */
	RelativeLayout maleRl, femaleRl, fangRl, tuoyuanRl, yuanRl, kaikuoRl,
			middleRl, jinchouRl, smartRl, softRl, sharpRl;

	/**
	 * Icons paired one-to-one with the rows above; they only show state, while tag holds the
	 * actual selection.
	 */
	ImageView maleIv, femaleIv, fangIv, tuoyuanIv, yuanIv, kaikuoIv, middleIv,
			jinchouIv, smartIv, softIv, sharpIv;
	/**
	 * 0-10共包括11个属性：男性 女性 ， 方形 脱圆 圆形 ， 开阔 中等 紧凑 ， 智能 柔软 锐利 0表示没选中 1表示选中
	 * */
	private int[] tag = new int[11];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_* attributes are not
		// applied against container.
		View rootView = inflater.inflate(R.layout.my_diagnose, null);
		// setInitUp must run before addListener, because addListener dereferences the fields it
		// assigns and would throw on nulls otherwise.
		setInitUp(rootView);
		addListener();
		return rootView;
	}

	/**
	 * Every id must exist in R.layout.my_diagnose, or its field stays null and addListener fails.
	 */
	private void setInitUp(View rootView) {
		confirm = (Button) rootView.findViewById(R.id.my_diagnose_confirm);
		maleRl = (RelativeLayout) rootView.findViewById(R.id.maleRl);
		femaleRl = (RelativeLayout) rootView.findViewById(R.id.femaleRl);
		fangRl = (RelativeLayout) rootView.findViewById(R.id.fangRl);
		tuoyuanRl = (RelativeLayout) rootView.findViewById(R.id.tuoyuanRl);
		yuanRl = (RelativeLayout) rootView.findViewById(R.id.yuanRl);
		kaikuoRl = (RelativeLayout) rootView.findViewById(R.id.kaikuoRl);
		middleRl = (RelativeLayout) rootView.findViewById(R.id.middleRl);
		jinchouRl = (RelativeLayout) rootView.findViewById(R.id.jinchouRl);
		smartRl = (RelativeLayout) rootView.findViewById(R.id.smartRl);
		softRl = (RelativeLayout) rootView.findViewById(R.id.softRl);
		sharpRl = (RelativeLayout) rootView.findViewById(R.id.sharpRl);
		maleIv = (ImageView) rootView.findViewById(R.id.male_buttonIv);
		femaleIv = (ImageView) rootView.findViewById(R.id.female_buttonIv);
		fangIv = (ImageView) rootView.findViewById(R.id.fang_buttonIv);
		tuoyuanIv = (ImageView) rootView.findViewById(R.id.tuoyuan_buttonIv);
		yuanIv = (ImageView) rootView.findViewById(R.id.yuan_buttonIv);
		kaikuoIv = (ImageView) rootView.findViewById(R.id.kaikuo_buttonIv);
		middleIv = (ImageView) rootView.findViewById(R.id.middle_buttonIv);
		jinchouIv = (ImageView) rootView.findViewById(R.id.jinchou_buttonIv);
		smartIv = (ImageView) rootView.findViewById(R.id.smart_buttonIv);
		softIv = (ImageView) rootView.findViewById(R.id.soft_buttonIv);
		sharpIv = (ImageView) rootView.findViewById(R.id.sharp_buttonIv);
	}

	private void addListener() {
		maleRl.setOnClickListener(this);
		femaleRl.setOnClickListener(this);
		fangRl.setOnClickListener(this);
		tuoyuanRl.setOnClickListener(this);
		yuanRl.setOnClickListener(this);
		kaikuoRl.setOnClickListener(this);
		middleRl.setOnClickListener(this);
		jinchouRl.setOnClickListener(this);
		smartRl.setOnClickListener(this);
		softRl.setOnClickListener(this);
		sharpRl.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	/**
	 * options has the form produced in onClick, for example "2,3,3,3", and goes into the query as
	 * is.
	 */
	private void doMyDiagnose(String options) {
		// The answer may come after the fragment is detached, when getActivity() is null.
		final Context context = getActivity().getApplicationContext();
		// A fresh client is built for each request; nothing is kept between confirms.
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb=new StringBuilder("http://api.hairstyle.example/Mcmperson/diagnose/?");
		// The user id comes from the static UILApplication.CurrentUserId at the moment of the
		// call.
		sb.append("user_id=").append(UILApplication.CurrentUserId).append("&option=").append(options);
		mClient.get( sb.toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							// Only result 1 is handled; any other value ends the callback without
							// storing data or showing a toast.
							if (obj.optInt("result") == 1) {
								JSONObject data = obj.optJSONObject("data");

								DiagnoseResultEntity mEntity = new DiagnoseResultEntity();
								mEntity.setStyle(data.optString("style"));
								mEntity.setExplain(data.optString("explain"));
								mEntity.setSuggest(data.optString("suggest"));
								mEntity.setAvoid(data.optString("avoid"));
								mEntity.setImage(data.optString("image"));
								mEntity.setBookUrl(data.optString("bigimg"));
								mEntity.setBookCallBackUrl(data.optString("shareurl"));
								// The big image and share URLs are also published on static
								// UILApplication fields, so other code can read them without the
								// entity.
								UILApplication.UserDiagnoseBookShareImgUrl=data.optString("bigimg");
								UILApplication.UserDiagnoseBookCallBackUrl=data.optString("shareurl");
								JSONArray group = data.optJSONArray("group");
								// Posters are appended in the order the server lists them.
								for (int i = 0; i < group.length(); i++) {
									JSONObject one = group.optJSONObject(i);
									// The arguments are positional: img, intro, collectnum,
									// group_id, collectyes, name, width, height. Missing ints
									// become 0 through optInt.
									PosterEntity pe = new PosterEntity(
											one.optString("img"),
											one.optString("intro"),
											one.optString("collectnum"),
											one.optString("group_id"),
											one.optInt("collectyes"),
											one.optString("name"),
											one.optInt("width"),
											one.optInt("height"));
									mEntity.getLists().add(pe);//这里获取了图片详情
								}
								/**
								 * 此处对本地数据库数据进行更改
								 * */
								UserDiagnoseBookDbService dbService=new UserDiagnoseBookDbService(context);
								// This uses the application context captured before the request,
								// so the write does not depend on the fragment still being
								// attached.
								dbService.insertDatas(mEntity);
								
								/**
								 * 发送广播
								 * */
								Intent mIntent=new Intent("com.app.choumei.hairstyle.MyHairStyleActivity.changeTab");
								// The broadcast is sent only after the insert, so receivers of
								// this action can read the new record.
								context.sendBroadcast(mIntent);
							}
						} catch (JSONException e) {
							// A malformed body lands here and gets the same network-problem toast
							// as a failed request.
							e.printStackTrace();
							Toast.makeText(context, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
						}

					}
					@Override
					public void onFailure(Throwable error, String content) {
						try {
							// When the fragment is already detached, getActivity() returns null
							// and makeText throws; the empty catch absorbs that.
							Toast.makeText(MyDiagnoseFragment.this.getActivity(), "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case sets its own flag to 1, clears the other flags of its group and resets their
		// icons. A group therefore never has more than one 1, and tapping a selected row again
		// leaves it selected.
		case R.id.maleRl:
			maleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[0] = 1;
			tag[1] = 0;
			femaleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.femaleRl:
			femaleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[1] = 1;
			tag[0] = 0;
			maleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;

		case R.id.fangRl:
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[2] = 1;
			tag[3] = 0;
			tag[4] = 0;
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.tuoyuanRl:
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[3] = 1;
			tag[2] = 0;
			tag[4] = 0;
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.yuanRl:
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[4] = 1;
			tag[2] = 0;
			tag[3] = 0;
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.kaikuoRl:
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[5] = 1;
			tag[6] = 0;
			tag[7] = 0;
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.middleRl:
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[6] = 1;
			tag[5] = 0;
			tag[7] = 0;
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.jinchouRl:
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[7] = 1;
			tag[5] = 0;
			tag[6] = 0;
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.smartRl:
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[8] = 1;
			tag[9] = 0;
			tag[10] = 0;
			softIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.softRl:
			softIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[9] = 1;
			tag[8] = 0;
			tag[10] = 0;
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.sharpRl:
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[10] = 1;
			tag[8] = 0;
			tag[9] = 0;
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			softIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.my_diagnose_confirm:
			// The analytics event is logged on every confirm tap, even when the check below
			// rejects the answers.
			MobclickAgent.onEvent(getActivity(), "风格诊断页面调用", "风格诊断页面调用");
			StringBuilder sb = new StringBuilder("");
			// Each index is turned into a 1-based position within its group. For example, tag[1]
			// gives 2, tag[4] gives 3, tag[7] gives 3 and tag[10] gives 3, producing "2,3,3,3".
			for (int i = 0; i < tag.length; i++) {
				if (i <= 1) {
					if (tag[i] == 1)
						sb.append(i + 1).append(",");
				} else if (i <= 4) {
					if (tag[i] == 1)
						sb.append(i - 1).append(",");
				} else if (i <= 7) {
					if (tag[i] == 1)
						sb.append(i - 4).append(",");
				} else if (i <= 10) {
					// The last group adds no trailing comma, so a full answer splits into exactly
					// four parts.
					if (tag[i] == 1)
						sb.append(i - 7);
				}
			}
			// Each group adds at most one number, so fewer than four parts means a group is
			// unanswered. For example, "1,1,1," splits into 3 parts because the trailing empty
			// piece is dropped, and "" splits into 1.
			if (sb.toString().split(",").length < 4) {
				Toast.makeText(getActivity(), "您有未选项", Toast.LENGTH_SHORT)
						.show();
			} else {
				doMyDiagnose(sb.toString());
			}
			break;
		// Other views have no handler here.
		default:
			break;
		}
	}
}
