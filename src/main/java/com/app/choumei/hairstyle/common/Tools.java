/*
 * Static UI and asset helpers: decodes a drawable resource cheaply, shows alert or info Croutons
 * on an activity's content view or on a given ViewGroup, and builds HairstyleVO entries from the
 * built-in hair images whose file names carry gender and position.
 */
package com.app.choumei.hairstyle.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.crouton.Style;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tools {

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
		// areas come out opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(resId), null, opt);
	}

	/**
	 * 失败提示,显示在界面顶部
	 */
	public static void showFailCustomViewCrouton(Context context, int msgRes) {
		// The context must be an Activity or the cast throws ClassCastException.
		Crouton.makeText((Activity) context, msgRes, Style.ALERT).show();
	}

	/**
	 * 失败提示,显示在指定的ViewGroup中
	 */
	public static void showFailCustomViewInCroutonBelow(Context context,
			int msgRes, int viewGroupResId) {
		// viewGroupResId must name a ViewGroup in this activity's current layout, since the bar is
		// added to it.
		Crouton.makeText((Activity) context, msgRes, Style.ALERT,
				viewGroupResId).show();
	}

	/**
	 * 加载提示,显示在指定的ViewGroup中
	 */
	public static void showCustomViewCroutonBelow(Activity activity,
			int msgRes, int viewGroupResId) {
		Crouton.makeText(activity, msgRes, Style.INFO, viewGroupResId).show();
	}

	/**
	 * 读取assets/hairs下的内置发型,文件名为 性别_X_Y_序号.png
	 */
	public static List<HairstyleVO> loadHairsFromAsset(Context context,
			boolean male) {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		// The trailing underscore keeps female_ names out of the male list, because female_ does
		// not start with male_.
		String prefix = male ? "male_" : "female_";
		try {
			// AssetManager.list gives names relative to the folder, so name is the bare file name.
			for (String name : context.getAssets().list(
					Constant.ASSET_HAIRS_PREFIX)) {
				if (name.startsWith(prefix)) {
					// For female_12_34_1.png the parts are female, 12, 34 and 1.png, so X is 12
					// and Y is 34; a matching name with fewer than three parts throws
					// ArrayIndexOutOfBoundsException.
					String[] parts = name.split("_");
					HairstyleVO hv = new HairstyleVO();
					// The id is the name without its extension, e.g. female_12_34_1.
					hv.setId(name.substring(0, name.lastIndexOf(".")));
					// Thumbnail and try-on image both point at the same asset file.
					hv.setpShow(name);
					hv.setpTry(name);
					hv.setPositionX(parts[1]);
					hv.setPositionY(parts[2]);
					hairs.add(hv);
				}
			}
		} catch (IOException e) {
			// A listing failure is only logged, and whatever was collected so far is returned,
			// possibly an empty list.
			e.printStackTrace();
		}
		return hairs;
	}
}
