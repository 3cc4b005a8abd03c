/*
 * Builds the random set for one-key change: getNineRandomHairTry refills the pool with the
 * built-in hairs for the current gender plus every hair of each saved category, shuffles it and
 * takes the first nine, and getOneHairTry draws one more from that same pool, so it needs a fill
 * beforehand.
 */
package com.app.choumei.hairstyle.utils;

import android.content.Context;

import com.app.choumei.hairstyle.UILApplication;
import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 一键百变的发型来源:当前性别的内置发型和已下载的发型
 */
public class HairDbUtils {

	/**
	 * Rebuilt on every getNineRandomHairTry call and null until the first one.
	 */
	private List<HairstyleVO> hairPool;
	private Random random = new Random();

	/**
	 * 随机取9个发型,发型不足9个时有重复
	 */
	public ArrayList<HairstyleVO> getNineRandomHairTry(DatabaseService ds,
			Context context) {
		hairPool = Tools.loadHairsFromAsset(context,
				!"Female".equals(UILApplication.currentGender));
		for (HairstyleCategory category : ds.querySavedHairCategory()) {
			hairPool.addAll(ds.queryAllHairstleByCategoryID(category.getId()));
		}
		Collections.shuffle(hairPool, random);
		ArrayList<HairstyleVO> nine = new ArrayList<HairstyleVO>();
		// With 5 hairs, slots 0 to 4 are the shuffled pool and slots 5 to 8 are random picks that
		// repeat earlier ones; an empty pool makes nextInt(0) throw.
		for (int i = 0; i < 9; i++) {
			nine.add(i < hairPool.size() ? hairPool.get(i) : getOneHairTry());
		}
		return nine;
	}

	public HairstyleVO getOneHairTry() {
		return hairPool.get(random.nextInt(hairPool.size()));
	}
}
