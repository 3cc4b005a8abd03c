/*
 * Shows a grid of eight topic tiles and opens ZhuanTiSubActivity for the one tapped. onCreateView
 * inflates the layout. setInitUp then looks up the eight TextViews, and only after that does
 * addListener attach this fragment as their shared touch listener, since it calls into those
 * fields. onTouch tints a tile darker on press. On release it restores the tile's colour, logs an
 * analytics event and passes the tile's number, 1 to 8, with its title string to the sub screen.
 * onResume and onPause bracket the page for analytics under TAG.
 */
package com.app.choumei.hairstyle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ZhuanTiFragment extends Fragment implements View.OnTouchListener{
	/**
	 * Page name given to MobclickAgent in onResume and onPause; the start and end calls use the
	 * same name so they pair up.
	 */
	final String TAG = "ZhuanTiFragment";
	
	/**
	 * Tile views filled by setInitUp; they stay null until onCreateView has run.
	 */
	TextView zhuanti1;
	TextView zhuanti2;
	TextView zhuanti3;
	TextView zhuanti4;
	TextView zhuanti5;
	TextView zhuanti6;
	TextView zhuanti7;
	TextView zhuanti8;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hairscan_zhuanti, container,
				false);
		setInitUp(rootView);
		addListener();
		return rootView;
	}
	
	/**
	 * Must run after setInitUp, since it calls into each tile field; one listener serves all eight
	 * tiles and onTouch tells them apart by view id.
	 */
	private void addListener(){
		zhuanti1.setOnTouchListener(this);
		zhuanti2.setOnTouchListener(this);
		zhuanti3.setOnTouchListener(this);
		zhuanti4.setOnTouchListener(this);
		zhuanti5.setOnTouchListener(this);
		zhuanti6.setOnTouchListener(this);
		zhuanti7.setOnTouchListener(this);
		zhuanti8.setOnTouchListener(this);
	}
	
	private void setInitUp(View rootView){
		zhuanti1 = (TextView) rootView.findViewById(R.id.zhuanti1);
		zhuanti2 = (TextView) rootView.findViewById(R.id.zhuanti2);
		zhuanti3 = (TextView) rootView.findViewById(R.id.zhuanti3);
		zhuanti4 = (TextView) rootView.findViewById(R.id.zhuanti4);
		zhuanti5 = (TextView) rootView.findViewById(R.id.zhuanti5);
		zhuanti6 = (TextView) rootView.findViewById(R.id.zhuanti6);
		zhuanti7 = (TextView) rootView.findViewById(R.id.zhuanti7);
		zhuanti8 = (TextView) rootView.findViewById(R.id.zhuanti8);
	}
	
	/**
	 * Passes the topic number under "ZhuanTiID" and its title under "ZhuanTiTitle", the keys
	 * ZhuanTiSubActivity reads; that screen falls back to topic 1 if the id is absent. It uses
	 * getActivity(), so it only works while the fragment is attached.
	 */
	private void startSubZhuanti(final int id,final String Title){
		Intent mIntent = new Intent(getActivity(), ZhuanTiSubActivity.class);
		mIntent.putExtra("ZhuanTiID", id);
		mIntent.putExtra("ZhuanTiTitle",Title);
		getActivity().startActivity(mIntent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zhuanti1:
			// getAction() is compared unmasked, so it matches the first finger's ACTION_DOWN and
			// the last finger's ACTION_UP.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti1.setBackgroundColor(Color.rgb(138,100,35));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "明星发型专题页面调用", "明星发型专题页面调用");
				zhuanti1.setBackgroundColor(Color.rgb(255,182,67));
				// Topic number 1 goes with R.string.scan_zhuanti_star; each case below passes its
				// own number and title string the same way.
				startSubZhuanti(1,getString(R.string.scan_zhuanti_star));
				break;
			}
			break;
		case R.id.zhuanti2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti2.setBackgroundColor(Color.rgb(46,118,138));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "编发盘发专题页面调用", "编发盘发专题页面调用");
				zhuanti2.setBackgroundColor(Color.rgb(80,219,255));
				startSubZhuanti(2,getString(R.string.scan_zhuanti_bian));
				break;
			}
			break;
		case R.id.zhuanti3:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti3.setBackgroundColor(Color.rgb(99,125,37));
				break;
			case MotionEvent.ACTION_UP:
				zhuanti3.setBackgroundColor(Color.rgb(185,229,70));
				// Here the sub screen is started before the analytics event is logged, the reverse
				// order of the other tiles; both still run on the same ACTION_UP.
				startSubZhuanti(3,getString(R.string.scan_zhuanti_age));
				MobclickAgent.onEvent(getActivity(), "减龄发型专题页面调用", "减龄发型专题页面调用");
				break;
			}
			break;
		case R.id.zhuanti4:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti4.setBackgroundColor(Color.rgb(82,87,138));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "瘦脸发型专题页面调用", "瘦脸发型专题页面调用");
				zhuanti4.setBackgroundColor(Color.rgb(153,159,255));
				startSubZhuanti(4,getString(R.string.scan_zhuanti_face));
				break;
			}
			break;
		case R.id.zhuanti5:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti5.setBackgroundColor(Color.rgb(137,87,107));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "烫染造型专业页面调用", "烫染造型专业页面调用");
				zhuanti5.setBackgroundColor(Color.rgb(255,175,197));
				startSubZhuanti(5,getString(R.string.scan_zhuanti_tang));
				break;
			}
			break;
		case R.id.zhuanti6:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti6.setBackgroundColor(Color.rgb(104,90,137));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "新锐潮人专题页面调用", "新锐潮人专题页面调用");
				zhuanti6.setBackgroundColor(Color.rgb(194,163,255));
				startSubZhuanti(6,getString(R.string.scan_zhuanti_new));
				break;
			}
			break;
		case R.id.zhuanti7:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti7.setBackgroundColor(Color.rgb(45,93,136));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "型男发型专题页面调用", "型男发型专题页面调用");
				zhuanti7.setBackgroundColor(Color.rgb(85,167,253));
				startSubZhuanti(7,getString(R.string.scan_zhuanti_man));
				break;
			}
			break;
		case R.id.zhuanti8:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				zhuanti8.setBackgroundColor(Color.rgb(49,130,93));
				break;
			case MotionEvent.ACTION_UP:
				MobclickAgent.onEvent(getActivity(), "达人推荐专题页面调用", "达人推荐专题页面调用");
				zhuanti8.setBackgroundColor(Color.rgb(92,238,173));
				startSubZhuanti(8,getString(R.string.scan_zhuanti_daren));
				break;
			}
			break;
		default:
			break;
		}
		// Returning true for every event consumes the gesture, so after ACTION_DOWN the same view
		// keeps receiving the later events of that gesture, which is how ACTION_UP reaches this
		// method; it also keeps any click listener on the tiles from firing.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	
}
