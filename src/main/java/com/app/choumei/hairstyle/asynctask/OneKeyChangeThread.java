/*
 * Applies each hairstyle in a list, in order, on its own thread, choosing a loader by the form of
 * the style's pTry string. A web address is loaded from a cache file named by Md5FileNameGenerator
 * into the shared Picasso target. A name starting with male or female goes to tryHair with
 * "hairs", and any other name goes to tryHair with a folder picked by
 * UILApplication.currentGender.
 */
package com.app.choumei.hairstyle.asynctask;

import android.os.Handler;

import com.app.choumei.hairstyle.ChangeFragment;
import com.app.choumei.hairstyle.Md5FileNameGenerator;
import com.app.choumei.hairstyle.UILApplication;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class OneKeyChangeThread extends Thread {

	Handler mHandler;
	ChangeFragment mChangeFragment;
	ArrayList<HairstyleVO> list;
	ChangeFragment.MyTarget mTarget;
	
	public OneKeyChangeThread(ArrayList<HairstyleVO> list, Handler mHandler,ChangeFragment.MyTarget mTarget, ChangeFragment fragment) {
		super();
		this.list=list;
		this.mHandler = mHandler;
		this.mTarget=mTarget;
		this.mChangeFragment = fragment;
	}
	
	public void run(){
		for(int i=0;i<list.size();i++){
			changeHairtry(list.get(i));
		}
	}
	public void changeHairtry(HairstyleVO vo) {
		if (vo == null) {
			return;
		}
		// 发型地址
		String pTry = vo.getpTry();
		if (pTry == null) {
			return;
		}
		// An empty pTry fails every prefix test and reaches the last branch, which calls tryHair
		// with an empty name.
		if (!"".equals(pTry) && pTry.startsWith("http")) {
			String filename = Md5FileNameGenerator.generator(pTry);
			File file = new File(SaveOrLoadImage.getExternalCacheDir(mChangeFragment.getActivity()), filename);
			Picasso.with(mChangeFragment.getActivity()).load(file).into(this.mTarget);
		} else if (pTry.startsWith("male") || pTry.startsWith("female")){
			mChangeFragment.tryHair("hairs", pTry);
		}else{
			//男女判断
			if("Female".equals(UILApplication.currentGender)){
				mChangeFragment.tryHair("hairshake",pTry);
			}else{
				mChangeFragment.tryHair("hairshake_male",pTry);
			}
		}
	}

}
