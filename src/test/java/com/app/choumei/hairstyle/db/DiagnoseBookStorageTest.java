/*
 * Robolectric test that stores two diagnosis results, one after the other, through
 * UserDiagnoseBookDbService. It checks that reading back gives only the second result and only
 * that result's poster.
 */
package com.app.choumei.hairstyle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.app.choumei.hairstyle.vo.DiagnoseResultEntity;
import com.app.choumei.hairstyle.vo.PosterEntity;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseBookStorageTest {

	/**
	 * Builds a result whose text fields come from style and whose other fields are fixed, with one
	 * poster per group id; the poster's picture URL is built from that id.
	 */
	private DiagnoseResultEntity book(String style, String... groupIds) {
		DiagnoseResultEntity e = new DiagnoseResultEntity();
		e.setStyle(style);
		e.setExplain("explain " + style);
		e.setSuggest("1,5");
		e.setAvoid("avoid");
		e.setImage("http://api.hairstyle.example/img/star.png");
		e.setBookUrl("http://api.hairstyle.example/img/book.png");
		e.setBookCallBackUrl("http://api.hairstyle.example/book");
		ArrayList<PosterEntity> list = new ArrayList<PosterEntity>();
		for (String id : groupIds) {
			list.add(new PosterEntity("http://p/" + id + ".png", "d" + id, "3", id, 1, "n" + id, 10, 20));
		}
		e.setLists(list);
		return e;
	}

	@Test
	public void aNewBookReplacesTheStoredOneWithItsPosters() {
		UserDiagnoseBookDbService db = new UserDiagnoseBookDbService(RuntimeEnvironment.getApplication());
		// Nothing is stored yet under the fresh test application, so the read gives null.
		assertNull(db.getUserBookFromDb("1"));

		db.insertDatas(book("清新", "11", "12", "13"));
		db.insertDatas(book("甜美", "21"));

		DiagnoseResultEntity stored = db.getUserBookFromDb("1");
		assertEquals("甜美", stored.getStyle());
		assertEquals("explain 甜美", stored.getExplain());
		assertEquals("1,5", stored.getSuggest());
		assertEquals("http://api.hairstyle.example/img/star.png", stored.getImage());
		assertEquals("http://api.hairstyle.example/book", stored.getBookCallBackUrl());
		ArrayList<PosterEntity> posters = db.getSameStylePoster();
		// The three posters of the first book are gone, not merged in: only group 21 is left.
		assertEquals(1, posters.size());
		assertEquals("21", posters.get(0).getGroupId());
		assertEquals("http://p/21.png", posters.get(0).getPicUrl());
		assertEquals(1, posters.get(0).getCollTag());
	}
}
