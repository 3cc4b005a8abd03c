/*
 * Creates and versions the SQLite database that holds one diagnosis record and its list of
 * same-style posters. The Android helper runs onCreate when the database file is first opened and
 * onUpgrade when DATABASE_VERSION exceeds the stored version. onUpgrade drops both tables and
 * rebuilds them, so every version bump wipes any stored diagnosis.
 */
package com.app.choumei.hairstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiagnoseBookSqliteHelper extends SQLiteOpenHelper {

    /**
     * Raising this value is what triggers onUpgrade on existing installs; lowering it below the
     * stored version makes the helper fail on open instead of upgrading.
     */
    public static final int DATABASE_VERSION = 3;// 数据库版本号,每次做修改，升级版本号都加一
    public static final String DATABASE_NAME = "UserDiagnoseBook";// 数据库名字
    public static final String Diagnose_Book_TABLE = "DiagnoseBook"; // 用户自己的诊断信息
    public static final String Same_Style_TABLE = "SameStyleHair"; // 同款发型

    public DiagnoseBookSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //onCreate是在第一次创建相应数据库的时候调用， SQLite中就是说数据库文件不存在时，第一次调用就会执行onCreate方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户的诊断信息表
        String createUserBookTable = "CREATE TABLE IF NOT EXISTS " + Diagnose_Book_TABLE + "(" +
                "bookId" + " varchar2(200) primary key," +
                "style" + " varchar2(200) not null," +
                "explain" + " varchar2(200) not null," +
                "suggest" + " varchar2(200) not null," +
                "avoid" + " varchar2(200) not null," +
                "bookurl" + " varchar2(200) not null," +
                "bookshareurl" + " varchar2(200) not null," +
                "image" + " varchar2(100) not null" +
                ")";
        //同款发型信息表
        String createSameStyleTable = "CREATE TABLE IF NOT EXISTS " + Same_Style_TABLE + "(" +
                "id" + " integer primary key autoincrement," +
                "bookId" + " varchar2(200) not null," +
                "picUrl" + " varchar2(200) not null," +
                "posterShortDesc" + " varchar2(200) not null," +
                "collectNum" + " varchar2(10) not null," +
                "groupId" + " varchar2(10) not null," +
                "collTag" + " integer not null," +
                "publishTime" + " varchar2(30) not null," +
                "thumbnailPath" + " varchar2(200) not null," +
                "name" + " varchar2(30) not null" +
                ")";

        // SQLite does not enforce declared lengths such as varchar2(200), and the poster table's
        // bookId has no foreign key, so keeping posters tied to a book row is left to the code
        // that writes them.
        db.execSQL(createUserBookTable);
        db.execSQL(createSameStyleTable);
    }

    /**
     * 当数据库的版本号升级时才会调用此方法（DATABASE_VERSION只要大于了之前的版本号， 一但大于则认为是升级）：
     * 删除所有旧表，然后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Same_Style_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Diagnose_Book_TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
