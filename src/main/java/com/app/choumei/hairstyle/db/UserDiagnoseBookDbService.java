/*
 * Saves and reads back a single diagnosis result and its same-style posters through
 * DiagnoseBookSqliteHelper. insertDatas replaces the stored book and posters in one transaction,
 * getUserBookFromDb rebuilds the book from its row, and getSameStylePoster rebuilds the poster
 * list. All three key on the fixed book id "1", so only one book exists at a time. Each method
 * opens the database itself and closes it before returning.
 */
package com.app.choumei.hairstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.choumei.hairstyle.vo.DiagnoseResultEntity;
import com.app.choumei.hairstyle.vo.PosterEntity;

import java.util.ArrayList;

public class UserDiagnoseBookDbService {

    public DiagnoseBookSqliteHelper dbOpenHelper;

    public UserDiagnoseBookDbService(Context context) {
        dbOpenHelper = new DiagnoseBookSqliteHelper(context);
    }

    /**
     * 把诊断书的信息存储到数据库
     */
    public void insertDatas(DiagnoseResultEntity mEntity) {
        // Nothing is written for a null entity. Any SQLException, including one thrown while
        // opening the database, is printed and swallowed, so the caller cannot tell whether the
        // save worked.
        SQLiteDatabase db = null;
        ContentValues values;
        if (mEntity == null)
            return;

        try {
            db = dbOpenHelper.getWritableDatabase();
            // One transaction: a failed insert leaves the old book and its posters in place.
            db.beginTransaction();
            values = new ContentValues();
            // The integer 1 lands in a varchar2 column, which has text affinity in SQLite, so it
            // is stored as '1' and matches the string argument used by the deletes and the
            // queries.
            values.put("bookId", 1);// 暂时只考虑一个用户的情况
            values.put("style", mEntity.getStyle());
            values.put("explain", mEntity.getExplain());
            values.put("suggest", mEntity.getSuggest());
            values.put("avoid", mEntity.getAvoid());
            values.put("image", mEntity.getImage());
            values.put("bookurl", mEntity.getBookUrl());
            values.put("bookshareurl", mEntity.getBookCallBackUrl());
            //重新写入诊断书信息之前删除以前旧的数据
            db.delete(DiagnoseBookSqliteHelper.Diagnose_Book_TABLE, "bookId=?", new String[]{"1"});
            db.insertOrThrow(DiagnoseBookSqliteHelper.Diagnose_Book_TABLE, null, values);

            //重新写入同款信息之前删除以前旧的数据
            db.delete(DiagnoseBookSqliteHelper.Same_Style_TABLE, "bookId=?", new String[]{"1"});

            PosterEntity pe = null;
            // An empty list leaves no posters. If getLists() returns null, a NullPointerException
            // escapes, because only SQLException is caught; the transaction is not committed.
            for (int i = 0; i < mEntity.getLists().size(); i++) {
                pe = mEntity.getLists().get(i);
                // One ContentValues is reused for every poster; clearing it drops the book fields
                // so only poster columns go into each insert.
                values.clear();
                values.put("bookId", 1);
                values.put("picUrl", pe.getPicUrl());
                values.put("posterShortDesc", pe.getPosterShortDesc());
                values.put("collectNum", pe.getCollectNum());
                values.put("groupId", pe.getGroupId());
                values.put("collTag", pe.getCollTag());
                values.put("publishTime", pe.getPublishTime());
                values.put("thumbnailPath", pe.getThumbnailPath());
                values.put("name", pe.getName());
                db.insertOrThrow(DiagnoseBookSqliteHelper.Same_Style_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
                // back; the inTransaction check avoids calling it when the failure came before
                // beginTransaction.
                if (db.inTransaction())
                    db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 从数据库读取诊断书
     */
    public DiagnoseResultEntity getUserBookFromDb(String user_id) {
        SQLiteDatabase db = null;
        DiagnoseResultEntity mEntity = null;
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            String sql = "select * from " + DiagnoseBookSqliteHelper.Diagnose_Book_TABLE + " WHERE " + "bookId=?";
            cursor = db.rawQuery(sql, new String[]{"1"});
            // bookId is the primary key, so at most one row matches, and with no row the method
            // returns null. Errors are not caught here and reach the caller after the finally
            // block closes the cursor and database.
            while (cursor.moveToNext()) {
                mEntity = new DiagnoseResultEntity();
                // Because the query uses select *, these indexes follow the CREATE column order: 1
                // style, 2 explain, 3 suggest, 4 avoid, 5 bookurl, 6 bookshareurl, 7 image.
                // Reordering the table columns would shift every value.
                mEntity.setStyle(cursor.getString(1));
                mEntity.setExplain(cursor.getString(2));
                mEntity.setSuggest(cursor.getString(3));
                mEntity.setAvoid(cursor.getString(4));
                mEntity.setBookUrl(cursor.getString(5));
                mEntity.setBookCallBackUrl(cursor.getString(6));
                mEntity.setImage(cursor.getString(7));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return mEntity;
    }

    /**
     * 获取同款发型列表
     */
    public ArrayList<PosterEntity> getSameStylePoster() {
        SQLiteDatabase db = null;
        ArrayList<PosterEntity> list = new ArrayList<PosterEntity>();
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            String sql = "SELECT * FROM " + DiagnoseBookSqliteHelper.Same_Style_TABLE + " WHERE " + "bookId=?";
            cursor = db.rawQuery(sql, new String[]{"1"});
            while (cursor.moveToNext()) {
                // Columns are read by position from select *: 2 picUrl, 3 posterShortDesc, 4
                // collectNum, 5 groupId, 6 collTag as an int, 9 name. publishTime (7) and
                // thumbnailPath (8) are not read back.
                PosterEntity mPoster = new PosterEntity(cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getString(9), 0, 0);
                list.add(mPoster);
            }
        } catch (Exception e) {
            // Any failure is printed and the rows read so far are returned, so an empty list can
            // mean either no posters or an error.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;
    }

    public void updateCollectNum() {

    }
}
