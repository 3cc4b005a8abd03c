/*
 * Builds a horizontal row of text tabs, one per hairstyle category, and turns a tab click into a
 * data request. Each tab is tagged with its category id and also kept in menuList. The click
 * listener uses that list to show the pressed tab highlighted and reset the others, then posts the
 * id to the Handler given at construction. getSlideMenuLinerLayout must run first, since it
 * creates and registers the tabs.
 */
package com.app.choumei.hairstyle.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.vo.HairstyleCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * SlideMenuLayout
 * 滑动菜单布局
 *
 */
public class SlideMenuLayout {
	private Activity activity;
	/**
	 * Grows on each getSlideMenuLinerLayout call and is not cleared there.
	 */
	private ArrayList<TextView> menuList=null;
	private TextView textView=null;
	private Handler mHandler;
	LayoutInflater inflater;

	public SlideMenuLayout(Activity activity,Handler handler) {
		this.activity = activity;
		menuList=new ArrayList<TextView>();
		this.mHandler=handler;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public ArrayList<TextView> getMenuList() {
		return menuList;
	}
	public void setMenuList(ArrayList<TextView> menuList) {
		this.menuList = menuList;
	}
	public View getSlideMenuLinerLayout(final List<HairstyleCategory> categories,int layoutWidth){

		LinearLayout menuLinerLayout = new LinearLayout(activity);
		menuLinerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//设置为横向
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int currentScreenWidth = dm.widthPixels;
		int currentScreenHeight=dm.heightPixels;

		Log.e("currentScreenWidth", currentScreenWidth + "-"+currentScreenHeight);
		LinearLayout.LayoutParams menuLinerLayoutParames =null;
		// Tab size in pixels: 120x50 by default, 180x80 on exactly 1080x1920, 120x60 on exactly
		// 720x1280. One params object is shared by every tab.
		menuLinerLayoutParames=new LinearLayout.LayoutParams(120, 50);

		if(currentScreenWidth==1080&&currentScreenHeight==1920){
			menuLinerLayoutParames=new LinearLayout.LayoutParams(180, 80);
		}else if(currentScreenWidth==720&&currentScreenHeight==1280){
			menuLinerLayoutParames=new LinearLayout.LayoutParams(120, 60);
		}
		menuLinerLayout.setGravity(Gravity.LEFT);

		for(int i=0;i<categories.size();i++){
			TextView tv =new TextView(activity);

			// The category id is stored as the tag and read back as a string on click.
			tv.setTag(categories.get(i).getId());
			tv.setTextSize(11);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(android.R.color.white);
			tv.setText(categories.get(i).getCateName());
			tv.setLayoutParams(menuLinerLayoutParames);
			tv.setOnClickListener(SlideMenuOnClickListener);
			menuLinerLayout.addView(tv);
			menuList.add(tv);

			// Every tab starts in the unselected style.
			tv.setBackgroundResource(R.drawable.hair_title_on);
			tv.setTextColor(activity.getResources().getColor(R.color.hair_title_text_color));

		}
		return menuLinerLayout;
	}
	View.OnClickListener SlideMenuOnClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag string identifies the tab; a non-clickable tab does nothing.
			String menuTag=v.getTag().toString();
			if(v.isClickable()){
				textView=(TextView) v;
				textView.setBackgroundResource(R.drawable.hair_title_press);
				textView.setTextColor(activity.getResources().getColor(R.color.white));
				for(int i=0;i<menuList.size();i++){
					// Tabs whose tag does not equal the clicked tag string return to the normal
					// style; the clicked tab keeps the pressed style set above.
					if(!menuTag.equals(menuList.get(i).getTag())){
						TextView menu=menuList.get(i);
						menu.setBackgroundResource(R.drawable.hair_title_on);
						menu.setTextColor(activity.getResources().getColor(R.color.hair_title_text_color));
					}
				}
				getDataForMenuItem(menuTag, mHandler);
			}
		}

	};
	public void getDataForMenuItem(String id,Handler updateHandler){
		// 更新消息分类
		Message m = updateHandler.obtainMessage();
		m.what=Constant.ACCESS_DATA_BY_INTERNET;
		m.obj=id;
		updateHandler.sendMessage(m);
	}
}
