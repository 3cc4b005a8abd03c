package com.app.choumei.hairstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.app.choumei.hairstyle.asynctask.CopyAssetFileToDiskTask;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.common.Pager;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.FileUtils;
import com.app.choumei.hairstyle.utils.HairDbUtils;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void feedDateShowsItsWeekday() {
		assertEquals("星期二", UploadUtil.getCurrentWeek("2014-05-20"));
		assertEquals("星期日", UploadUtil.getCurrentWeek("2014-05-25"));
	}

	@Test
	public void registerAcceptsOnlyWellFormedEmail() {
		assertTrue(UploadUtil.emailFormat("li.lei-88@mail.example.com"));
		assertFalse(UploadUtil.emailFormat("lilei@example"));
		assertFalse(UploadUtil.emailFormat("li lei@example.com"));
		assertFalse(UploadUtil.emailFormat("lilei.example.com"));
	}

	@Test
	public void assetHairCopiedToDiskIsFoundAgainByItsName() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		new CopyAssetFileToDiskTask(context, handler, "hairs",
				"female_100_35_2.png").execute();
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, got.size());
		assertEquals(Constant.UPDATE_HAIR_FROM_ASSET, got.get(0).what);
		String path = (String) got.get(0).obj;
		assertTrue(new File(path).length() > 0);
		assertEquals(path, new DatabaseService(context).findAssetFileByName(
				Md5FileNameGenerator.generator("female_100_35_2.png")));
		// a hair without a thumbnail still gets a cache file name
		assertEquals(32, Md5FileNameGenerator.generator(null).length());
	}

	@Test
	public void makeoverDrawsNineHairsOfTheModelsGenderPlusDownloads() {
		DatabaseService ds = new DatabaseService(context);
		UILApplication.currentMale = "Male";
		HairDbUtils utils = new HairDbUtils();
		List<HairstyleVO> nine = utils.getNineRandomHairTry(ds, context);
		assertEquals(9, nine.size());
		for (HairstyleVO hair : nine) {
			assertTrue(hair.getId(), hair.getId().startsWith("male_"));
		}

		HairstyleCategory category = new HairstyleCategory();
		category.setId("21");
		category.setCateName("短发");
		ds.saveSingleHairCategory(category);
		HairstyleVO downloaded = new HairstyleVO();
		downloaded.setId("101");
		downloaded.setpTry("try/101.png");
		downloaded.setpShow("show/101.jpg");
		downloaded.setPositionX("120");
		downloaded.setPositionY("40");
		downloaded.setCategoryID("21");
		ds.saveHairDownload(downloaded, 1);
		UILApplication.currentMale = "Female";
		nine = utils.getNineRandomHairTry(ds, context);
		List<String> ids = new ArrayList<String>();
		for (HairstyleVO hair : nine) {
			assertTrue(hair.getId(), hair.getId().startsWith("female_")
					|| hair.getId().equals("101"));
			ids.add(hair.getId());
		}
		// fewer than nine hairs in the pool: every one of them is shown
		assertTrue(ids.containsAll(Arrays.asList("101", "female_100_35_2",
				"female_105_40_1", "female_110_45_3")));
		assertTrue(ids.contains(utils.getOneHairTry().getId()));
	}

	@Test
	public void capturedLookIsSavedAsImageAndListedInHistory() throws Exception {
		View view = new View(context);
		view.setBackgroundColor(Color.RED);
		view.layout(0, 0, 80, 40);
		File history = SaveOrLoadImage.getSaveExternalCacheDir(context);
		File shot = new File(history, "looks/0cf_onekey");
		assertTrue(ImageUtils.getViewCapture(view, shot.getAbsolutePath()));
		Bitmap bitmap = ImageUtils.getImage(shot.getAbsolutePath(), 20);
		assertEquals(20, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		assertNull(ImageUtils.getImage(new File(history, "none.png")
				.getAbsolutePath(), 20));

		File lookDir = shot.getParentFile();
		FileWriter notImage = new FileWriter(new File(lookDir, "notes.txt"));
		notImage.write("text");
		notImage.close();
		assertArrayEquals(new String[] { "0cf_onekey" },
				FileUtils.getImageNames(lookDir.getAbsolutePath()));
		assertEquals(0, FileUtils.getImageNames(new File(history, "absent")
				.getAbsolutePath()).length);
	}

	@Test
	public void categoryMenuPagesAreOneBasedSlices() {
		List<HairstyleCategory> all = new ArrayList<HairstyleCategory>();
		for (int i = 0; i < 7; i++) {
			HairstyleCategory c = new HairstyleCategory();
			c.setId(String.valueOf(i));
			all.add(c);
		}
		Pager pager = new Pager(1, 3, all);
		assertEquals(all.subList(0, 3), pager.getPagerList());
		pager.setCurrentPage(3);
		assertEquals(all.subList(6, 7), pager.getPagerList());
	}

	@Test
	public void categoryRebuiltFromDatabaseEqualsTheOneViewed() {
		HairstyleCategory viewed = new HairstyleCategory();
		viewed.setId("21");
		viewed.setNewAddCount(2);
		DatabaseService ds = new DatabaseService(context);
		ds.saveSingleHairCategory(viewed);
		HairstyleCategory rebuilt = ds.querySavedHairCategory().get(0);
		assertEquals(viewed, rebuilt);
		assertEquals(viewed.hashCode(), rebuilt.hashCode());
		HairstyleCategory other = new HairstyleCategory();
		other.setId("22");
		assertNotEquals(viewed, other);
	}
}
