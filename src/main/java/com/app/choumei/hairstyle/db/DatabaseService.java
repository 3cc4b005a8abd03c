/*
 * Stores app value objects as rows in SQLite tables and reads them back: downloaded hairstyles,
 * first- and second-level categories, saved hair categories, asset file paths and saved material
 * pictures. Each method gets a database from the shared HairSqliteHelper, runs one query, insert,
 * update or delete, and closes its cursor and database in a finally block, so no connection
 * outlives a call. Most write methods print and swallow SQL errors, while most read methods let
 * errors propagate after cleanup. Readers rebuild objects column by column, so the column names in
 * reads must match those used by the inserts.
 */
package com.app.choumei.hairstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.choumei.hairstyle.vo.AdPictureVO;
import com.app.choumei.hairstyle.vo.Face;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SQLite数据库服务类
 * 
 */
public class DatabaseService {
	/**
	 * Shared by every method; each call asks it for a database and closes that database before
	 * returning, so no connection is kept open between calls.
	 */
	public HairSqliteHelper dbOpenHelper;
	/**
	 * Rows per page for findSavedMaterialByPage: page n skips n*10 rows and returns up to the next
	 * 10.
	 */
	public final static int PageSize = 10;

	public DatabaseService(Context context) {
		dbOpenHelper = new HairSqliteHelper(context);

	}

	/**
	 * find whether the hair style is download
	 * 
	 * @param hairID
	 * @return
	 */
	public boolean findHairDownload(String hairID) {

		// Opened before the try, so if opening fails there is no cursor or database to close.
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "select hairID from hairdownload WHERE hairID=?";
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, new String[] { hairID });
			// This is only a presence test: any number of matching rows, one or more, gives true.
			if (cur.getCount() <= 0) {
				return false;
			}
			return true;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * save hair style to database
	 * 
	 * @param hv
	 * @param isNew
	 */
	public void saveHairDownload(HairstyleVO hv, int isNew) {
		SQLiteDatabase db = null;
		// A null object returns before any database is opened, so nothing is written.
		if (hv == null) {
			return;
		}
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hairID", hv.getId());
			values.put("hairTryPath", hv.getpTry());
			values.put("hairShowPath", hv.getpShow());
			// The caller's flag is stored as given. isHairNewDownload treats only 1 as new, and
			// updateHairStateOnStore later resets it to 0.
			values.put("isNew", isNew);
			values.put("hairCategoryId", hv.getCategoryID());
			values.put("hairX", hv.getPositionX());
			values.put("hairY", hv.getPositionY());

			// The decimal string of System.nanoTime(), which findHairOnDatabase returns unchanged.
			// nanoTime counts from an arbitrary origin, so these values only compare meaningfully
			// within one process run.
			values.put("localAddTime", String.valueOf(System.nanoTime()));
			// insertOrThrow throws SQLException when the insert fails. The catch below only prints
			// it, so the caller gets no sign of failure.
			db.insertOrThrow("hairdownload", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * delete all first categorys
	 */
	public void deleteAllFirstCategory() {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			// A null where clause deletes every row in firstcategory.
			db.delete("firstcategory", null, null);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * delete all second categorys
	 */
	public void deleteAllSecondCategory() {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			// A null where clause empties secondcategory completely.
			db.delete("secondcategory", null, null);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * save all first category to database
	 * 
	 * @param all
	 */
	public void saveAllFirstCategory(ArrayList<HairstyleCategory> all) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			// Rows are inserted in list order with no enclosing transaction, so each insert stands
			// alone. If the third of five inserts throws, the loop stops and the first two rows
			// stay. A null list throws NullPointerException, which this SQLException catch does
			// not handle.
			Iterator<HairstyleCategory> iterator = all.iterator();
			while (iterator.hasNext()) {
				HairstyleCategory hc = iterator.next();
				ContentValues values = new ContentValues();
				values.put("firsthairID", hc.getId());
				values.put("firsthairName", hc.getCateName());
				db.insertOrThrow("firstcategory", null, values);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * save all second category
	 * 
	 * @param all
	 */
	public void saveAllSecondCategory(List<HairstyleCategory> all) {
		// This List overload catches any Exception, while the ArrayList overload further down
		// catches only SQLException. Java picks the ArrayList overload whenever the argument's
		// declared type is ArrayList, so the caller's declared type decides which error handling
		// applies.
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			Iterator<HairstyleCategory> iterator = all.iterator();
			while (iterator.hasNext()) {
				HairstyleCategory hc = iterator.next();
				ContentValues values = new ContentValues();
				values.put("secondhairID", hc.getId());
				values.put("secondhairName", hc.getCateName());
				values.put("img", hc.getImg());
				values.put("parentID", hc.getParentID());
				values.put("totalCount", hc.getHairCount());
				values.put("newCount", hc.getNewAddCount());
				db.insertOrThrow("secondcategory", null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * query how many items in hair category table
	 * 
	 * @return
	 */
	public int querySavedHairCategorySize() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays 0 when the cursor has no first row.
		int numbersOfrows = 0;
		// Counts haircategory, the table filled by saveSingleHairCategory, not firstcategory or
		// secondcategory.
		String sql = "select count(*) from haircategory";
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst())
				numbersOfrows = cursor.getInt(0);
			return numbersOfrows;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * query all first category
	 * 
	 * @return
	 */
	public List<HairstyleCategory> queryAllFirstHairCategory() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			String sql = "select firsthairID,firsthairName from firstcategory";
			cursor = db.rawQuery(sql, null);
			ArrayList<HairstyleCategory> allCategorys = new ArrayList<HairstyleCategory>();
			// moveToNext starts before the first row, so the loop visits each row once. An empty
			// table gives an empty list, not null.
			while (cursor.moveToNext()) {
				HairstyleCategory hc = new HairstyleCategory();
				// Column lookups by name must match the select list above; an unknown name makes
				// getColumnIndex return -1.
				hc.setId(cursor.getString(cursor.getColumnIndex("firsthairID")));
				hc.setCateName(cursor.getString(cursor
						.getColumnIndex("firsthairName")));
				allCategorys.add(hc);
			}
			return allCategorys;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * query all second category
	 * 
	 * @return
	 */
	public List<HairstyleCategory> queryAllSecondHairCategory() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			String sql = "select secondhairID,secondhairName,img,parentID,totalCount,newCount from secondcategory";
			cursor = db.rawQuery(sql, null);
			ArrayList<HairstyleCategory> allCategorys = new ArrayList<HairstyleCategory>();
			// Each row fills all six fields, with totalCount and newCount read as ints into the
			// hair and new-add counts.
			while (cursor.moveToNext()) {
				HairstyleCategory hair = new HairstyleCategory();
				hair.setId(cursor.getString(cursor
						.getColumnIndex("secondhairID")));
				hair.setCateName(cursor.getString(cursor
						.getColumnIndex("secondhairName")));
				hair.setImg(cursor.getString(cursor.getColumnIndex("img")));
				hair.setParentID(cursor.getString(cursor
						.getColumnIndex("parentID")));
				hair.setHairCount(cursor.getInt(cursor
						.getColumnIndex("totalCount")));
				hair.setNewAddCount(cursor.getInt(cursor
						.getColumnIndex("newCount")));
				allCategorys.add(hair);
			}
			return allCategorys;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * save a single second category hair
	 * 
	 * @param hc
	 */
	public void saveSingleSecondCategory(HairstyleCategory hc) {

		// A null category throws NullPointerException at hc.getId(). The Exception catch prints
		// it, so nothing is inserted and the caller sees no error.
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("secondhairID", hc.getId());
			values.put("secondhairName", hc.getCateName());
			values.put("img", hc.getImg());
			values.put("parentID", hc.getParentID());
			values.put("totalCount", hc.getHairCount());
			values.put("newCount", hc.getNewAddCount());
			db.insertOrThrow("secondcategory", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * find second category hair in database
	 * 
	 * @param hairID
	 * @return
	 */
	public HairstyleCategory findSecondHairOnDB(String hairID) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "select secondhairID,secondhairName,img,parentID,totalCount,newCount from secondcategory WHERE secondhairID=?";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { hairID });
			HairstyleCategory hair = null;
			// Only the first matching row is read. With no match the method returns null rather
			// than an empty object.
			if (cursor.moveToNext()) {
				hair = new HairstyleCategory();
				hair.setId(cursor.getString(cursor
						.getColumnIndex("secondhairID")));
				hair.setCateName(cursor.getString(cursor
						.getColumnIndex("secondhairName")));
				hair.setImg(cursor.getString(cursor.getColumnIndex("img")));
				hair.setParentID(cursor.getString(cursor
						.getColumnIndex("parentID")));
				hair.setHairCount(cursor.getInt(cursor
						.getColumnIndex("totalCount")));
				hair.setNewAddCount(cursor.getInt(cursor
						.getColumnIndex("newCount")));

			}
			return hair;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * update hair category new add count ,total count
	 * 
	 * @param hc
	 */
	public void updateSingleSecondCategory(HairstyleCategory hc) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			String tableName = "secondcategory";
			ContentValues cv = new ContentValues();
			cv.put("totalCount", hc.getHairCount());
			cv.put("newCount", hc.getNewAddCount());
			// Only totalCount and newCount change, on rows whose secondhairID matches. Name, img
			// and parentID keep their stored values, and if no row matches, nothing is updated and
			// no error is raised.
			db.update(tableName, cv, "secondhairID=?",
					new String[] { String.valueOf(hc.getId()) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Sets only newCount on the matching secondcategory rows, leaving totalCount and the other
	 * columns as stored. Errors are printed and swallowed.
	 */
	public void updateSecondCategoryNewCount(String categoryID, int newCount) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			String tableName = "secondcategory";
			ContentValues cv = new ContentValues();
			cv.put("newCount", newCount);
			db.update(tableName, cv, "secondhairID=?",
					new String[] { String.valueOf(categoryID) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * save all second category
	 * 
	 * @param all
	 */
	public void saveAllSecondCategory(ArrayList<HairstyleCategory> all) {
		// Chosen over the List overload when the argument is declared as ArrayList. Only
		// SQLException is caught here, so other exceptions propagate after the database is closed.
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			Iterator<HairstyleCategory> iterator = all.iterator();
			while (iterator.hasNext()) {
				HairstyleCategory hc = iterator.next();
				ContentValues values = new ContentValues();
				values.put("secondhairID", hc.getId());
				values.put("secondhairName", hc.getCateName());
				values.put("img", hc.getImg());
				values.put("parentID", hc.getParentID());
				values.put("totalCount", hc.getHairCount());
				values.put("newCount", hc.getNewAddCount());
				db.insertOrThrow("secondcategory", null, values);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * find hair style data item in database
	 * 
	 * @param hairID
	 * @return
	 */
	public HairstyleVO findHairOnDatabase(String hairID) {

		// Opened outside the try. Unlike most readers, this method returns after the finally
		// block, so the null-or-object result is decided before cleanup.
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "select hairID,hairTryPath,hairShowPath,hairX,hairY,hairCategoryId,localAddTime from hairdownload WHERE hairID=?";
		HairstyleVO hair = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { hairID });
			if (cursor.moveToNext()) {
				hair = new HairstyleVO();
				hair.setId(cursor.getString(cursor.getColumnIndex("hairID")));
				hair.setPositionX(cursor.getString(cursor
						.getColumnIndex("hairX")));
				hair.setPositionY(cursor.getString(cursor
						.getColumnIndex("hairY")));
				hair.setpShow(cursor.getString(cursor
						.getColumnIndex("hairShowPath")));
				hair.setpTry(cursor.getString(cursor
						.getColumnIndex("hairTryPath")));
				// localAddTime holds the nanoTime string written by saveHairDownload.
				hair.setLocalAddTime(cursor.getString(cursor
						.getColumnIndex("localAddTime")));
				hair.setCategoryID(cursor.getString(cursor
						.getColumnIndex("hairCategoryId")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Null when no row matches hairID.
		return hair;

	}

	/**
	 * 保存一个单一的发型类别
	 * 
	 * @param category
	 */
	public void saveSingleHairCategory(HairstyleCategory category) {

		// A null category skips the insert and opens no database.
		if (category != null) {
			// There is no catch block, so a failed insert throws to the caller after the finally
			// block closes the database.
			SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("hairID", category.getId());
				values.put("hairName", category.getCateName());
				db.insertOrThrow("haircategory", null, values);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 判断发型类别是否存在
	 * 
	 * @param category
	 * @return
	 */
	public boolean isHairCategoryExist(HairstyleCategory category) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();

			String sql = "select hairID from haircategory WHERE hairID=?";
			// A null category throws NullPointerException here; it is not caught and propagates
			// after cleanup.
			cursor = db.rawQuery(sql, new String[] { category.getId() });
			// True only when exactly one row matches. Zero matches and two or more matches both
			// give false.
			if (cursor.getCount() == 1) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 查询所有保存的发型目录
	 * 
	 * @return
	 */
	public List<HairstyleCategory> querySavedHairCategory() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			String sql = "select hairID,hairName from haircategory";
			cursor = db.rawQuery(sql, null);
			ArrayList<HairstyleCategory> allCategorys = new ArrayList<HairstyleCategory>();
			while (cursor.moveToNext()) {
				HairstyleCategory hc = new HairstyleCategory();
				hc.setId(cursor.getString(cursor.getColumnIndex("hairID")));
				hc.setCateName(cursor.getString(cursor
						.getColumnIndex("hairName")));
				allCategorys.add(hc);
			}
			return allCategorys;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * query all hair style by category ID
	 * 
	 * @param cid
	 *            category ID
	 * @return
	 */
	public List<HairstyleVO> queryAllHairstleByCategoryID(String cid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			// Newest-first by the id column. localAddTime and hairCategoryId are not selected, so
			// those fields stay unset on the returned objects.
			String sql = "select hairID,hairTryPath,hairShowPath,hairX,hairY from hairdownload where hairCategoryId=? order by id desc";
			cursor = db.rawQuery(sql, new String[] { cid });
			ArrayList<HairstyleVO> allHairs = new ArrayList<HairstyleVO>();
			while (cursor.moveToNext()) {
				HairstyleVO hc = new HairstyleVO();
				hc.setId(cursor.getString(cursor.getColumnIndex("hairID")));
				hc.setpShow(cursor.getString(cursor
						.getColumnIndex("hairShowPath")));
				// The try path is the stored relative value appended to a fixed prefix, whereas
				// findHairOnDatabase returns the stored value unprefixed.
				hc.setpTry("http://news.hairstyle.example/mobile/"
						+ cursor.getString(cursor.getColumnIndex("hairTryPath")));
				hc.setPositionX(cursor.getString(cursor.getColumnIndex("hairX")));
				hc.setPositionY(cursor.getString(cursor.getColumnIndex("hairY")));
				allHairs.add(hc);
			}
			return allHairs;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * whether the hair style is new download from store
	 * 
	 * @param hairid
	 * @return
	 */
	public boolean isHairNewDownload(String hairid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();

			String sql = "select isNew from hairdownload WHERE hairID=?";
			cursor = db.rawQuery(sql, new String[] { hairid });
			// A hairID with no row counts as not new.
			if (cursor.getCount() == 0) {
				return false;
			} else {
				cursor.moveToFirst();
				// Reads the first matching row only. A value of 1 means new; 0 or any other value
				// gives false.
				int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
				if (isNew == 1)
					return true;
				else
					return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * check hair exists or not
	 * 
	 * @param hairID
	 * @return
	 */
	public boolean isHairExists(String hairID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();

			String sql = "select hairID from hairdownload WHERE hairID=?";
			cursor = db.rawQuery(sql, new String[] { hairID });
			if (cursor.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * update hair style in database ,change store hair to newly download hair
	 * 
	 * @param id
	 */
	public void updateHairStateOnStore(String id) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			// Clears isNew on all rows with this hairID, so isHairNewDownload returns false for it
			// afterwards.
			cv.put("isNew", 0);
			db.update("hairdownload", cv, "hairID=?",
					new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * find file from database
	 * 
	 * @param picName
	 * @return
	 */
	public String findAssetFileByName(String picName) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "select picURL from assetdata WHERE picName=?";
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, new String[] { picName });
			// With no matching row the method returns null, the same result as a caught error.
			if (cur.getCount() == 0) {
				return null;
			}
			cur.moveToFirst();
			// Column 0 is picURL, the only selected column, taken from the first matching row.
			return cur.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * insert file path to database
	 * 
	 * @param fileName
	 *            file name
	 * @param path
	 *            path
	 * @return
	 */
	public String saveAssetFileToDisk(String fileName, String path) {
		SQLiteDatabase db = null;
		// If either argument is null, the method returns null without opening the database.
		if (fileName == null || path == null) {
			return null;
		}
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("picName", fileName);
			v.put("picURL", path);
			long id = db.insertOrThrow("assetdata", null, v);
			// Returns the path it was given as the success signal. Null means the insert failed or
			// threw.
			if (id != -1) {
				return path;
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * save to material database
	 * 
	 * @param pic
	 *            the picture model
	 * @return
	 */
	public boolean saveToMaterial(AdPictureVO pic) {
		SQLiteDatabase db = null;
		boolean saveOK = false;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("picRealId", pic.getId());
			v.put("picSetName", pic.getPicSetName());
			v.put("picContent", pic.getIntro());
			v.put("picURL", pic.getPath());
			// When faces is null, picFace is left out of the row entirely. An empty list stores an
			// empty string.
			if (pic.getFaces() != null) {
				StringBuilder faceNames = new StringBuilder();
				int i = 0;
				int size = pic.getFaces().size();
				while (i < size) {
					Face face = pic.getFaces().get(i);
					// Names are joined with commas and no trailing comma. For example, faces named
					// oval and round give "oval,round", and a single face gives just its name.
					if (i == size - 1) {
						faceNames.append(face.getfName());
					} else {
						faceNames.append(face.getfName());
						faceNames.append(",");
					}
					i++;
				}

				v.put("picFace", faceNames.toString());
			}

			// Any SQLException from this insert lands in the catch below, which leaves saveOK
			// false.
			long id = db.insertOrThrow("material", null, v);
			if (id != -1) {
				saveOK = true;
			} else {
				saveOK = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			saveOK = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return saveOK;

	}

	/**
	 * find material by ID
	 * 
	 * @param id
	 * @return
	 */
	public boolean findMarterialByID(String id) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "select picRealId from material WHERE picRealId=?";
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, new String[] { id });
			// Any matching row gives true. Errors are printed and fall through to false, the same
			// result as no match.
			if (cur.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * delete marterial by ID
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteMarterialByID(String id) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		String sql = "delete  from material WHERE picRealId=?";
		try {
			// execSQL reports no row count, so true means only that no exception occurred, even
			// when no row had this picRealId.
			db.execSQL(sql, new Object[] { id });
			return true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * find material by page id
	 * 
	 * @param pageID
	 * @return
	 */
	public List<AdPictureVO> findSavedMaterialByPage(int pageID) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
		// The offset is pageID times PageSize, built into the SQL text. For example, pageID 0
		// gives Offset 0 and rows 1 to 10, and pageID 2 gives Offset 20 and rows 21 to 30.
		String sql = "select picRealId,picSetName,picContent,picFace,picURL from material Limit "
				+ String.valueOf(PageSize)
				+ " Offset "
				+ String.valueOf(pageID * PageSize);

		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, null);
			if (cur != null) {
				// A do-while is used because moveToFirst has already placed the cursor on the
				// first row; a plain moveToNext loop would skip it.
				if (cur.moveToFirst()) {
					List<AdPictureVO> list = new ArrayList<AdPictureVO>();
					do {
						AdPictureVO pic = new AdPictureVO();
						pic.setId(cur.getString(cur.getColumnIndex("picRealId")));
						pic.setPicSetName(cur.getString(cur
								.getColumnIndex("picSetName")));
						pic.setIntro(cur.getString(cur
								.getColumnIndex("picContent")));
						// picFace holds the comma-joined face names written by saveToMaterial and
						// is handed back as one string.
						pic.setFaceString(cur.getString(cur
								.getColumnIndex("picFace")));
						pic.setPath(cur.getString(cur.getColumnIndex("picURL")));
						list.add(pic);
					} while (cur.moveToNext());
					return list;
				} else {
					// An empty page returns null rather than an empty list, so callers must check
					// for null before iterating.
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * 删除某一个收藏（即素材数据库里某一条）
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteCollectItem(String id) {
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getWritableDatabase();
			String deleteSQL = "delete from material where picRealId=?";
			// Runs the same delete as deleteMarterialByID but on a writable database. SQLException
			// gives false, and any other exception propagates after the database is closed.
			db.execSQL(deleteSQL, new Object[] { id });
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
