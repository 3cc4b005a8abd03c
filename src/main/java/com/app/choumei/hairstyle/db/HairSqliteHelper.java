/*
 * Creates and versions a second SQLite database for asset pictures, model material rows,
 * downloaded or used hairstyles, a flat hairstyle category list and a two-level category tree.
 * SQLiteOpenHelper calls onCreate when the file does not yet exist and onUpgrade when
 * DATABASE_VERSION is higher than the version recorded in the file. onUpgrade drops all six tables
 * and calls onCreate again, so any upgrade discards every stored row. The table-name constants are
 * public so callers can name the same tables.
 */
package com.app.choumei.hairstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HairSqliteHelper extends SQLiteOpenHelper {

    /**
     * Unlike the diagnosis helper's version, this one is private; going from 5 to 6 would drop and
     * recreate every table below.
     */
    private static final int DATABASE_VERSION = 5;// 数据库版本号,每次做修改，升级版本号都加一
    private static final String DATABASE_NAME = "choumei";// 数据库名字

    public static final String ASSET_FILES_TABLE = "assetdata";
    public static final String MATERIAL_TABLE = "material";

    public static final String HAIR_DOWNLOAD_TABLE = "hairdownload"; // 用户下载和已使用的发型
    public static final String HAIR_CATEGORY_TABLE = "haircategory"; // 发型类别
    public static final String HAIR_FIRST_CATEGORY_TABLE = "firstcategory"; //一级分类
    public static final String HAIR_SEOND_CATEGORY_TABLE = "secondcategory"; //二级分类

    public HairSqliteHelper(Context context) {
        // The name and version passed here decide which file is opened and whether onCreate or
        // onUpgrade runs on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //onCreate是在第一次创建相应数据库的时候调用， SQLite中就是说数据库文件不存在时，第一次调用就会执行onCreate方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        // asset base数据库
        String createAssetTable = "CREATE TABLE IF NOT EXISTS " + ASSET_FILES_TABLE + "(" +
                "assetId" + " integer primary key autoincrement," +
                "picName" + " varchar2(30) not null, " +
                "picURL" + " varchar2(80) not null" +
                ")";
        //模型数据
        String createMaterialTable = "CREATE TABLE IF NOT EXISTS " + MATERIAL_TABLE + "(" +
                "picId" + " integer primary key autoincrement," +
                "picRealId" + " varchar2(10)," +
                "picSetName" + " varchar2(64), " +
                "picContent" + " varchar2(260), " +
                "picFace" + " varchar2(120), " +
                "picURL" + " varchar2(64) not null" +
                ")";
        //用户下载和已使用的发型信息表
        String createHairDownloadTable = "create table if not exists " + HAIR_DOWNLOAD_TABLE + "(" +
                "id" + " integer primary key autoincrement," +
                "hairID" + " varchar2(12)," +
                "hairTryPath" + " varchar2(64)," +  //发型贴图文件
                "hairShowPath" + " varchar2(64)," +
                "hairX" + " varchar2(4)," + //欲展示此发型的贴图随机位置在人头的X坐标
                "hairY" + " varchar2(4)," + //欲展示此发型的贴图随机位置在人头的Y坐标
                "localAddTime" + " varchar2(32)," + //发型存储到本地的时间
                "isNew" + " integer," + //标记1为新发型，0为非新发型
                "hairCategoryId" + " varchar2(12)" +   //发型类别
                ")";
        //发型类别信息表
        String createHairCategoryTable = "create table if not exists " + HAIR_CATEGORY_TABLE + "(" +
                "id" + " integer primary key autoincrement," +
                "hairID" + " varchar2(12)," +
                "hairName" + " varchar2(32)" +
                ")";
        //一级类别信息表
        String createFirstHairCategoryTable = "create table if not exists " + HAIR_FIRST_CATEGORY_TABLE + "(" +
                "firsthairID" + " varchar2(12) primary key," +
                "firsthairName" + " varchar2(32)" +
                ")";
        //二级类别信息表
        String createSecondHairCategoryTable = "create table if not exists " + HAIR_SEOND_CATEGORY_TABLE + "(" +
                "secondhairID" + " varchar2(12) primary key," +
                "secondhairName" + " varchar2(32)," +
                "img" + " varchar2(64)," +
                "parentID" + " varchar2(12)," +
                "totalCount" + " integer," +
                "newCount" + " integer" +
                ")";
        // The creation order carries no dependency because no table declares a foreign key;
        // secondcategory's parentID is plain text, so nothing checks that it matches a first-level
        // row. The autoincrement keys stop SQLite from reusing an id after a row is deleted. The
        // text primary keys on the two category tables make a second insert of the same category
        // id fail with a constraint error.
        db.execSQL(createAssetTable);
        db.execSQL(createMaterialTable);
        db.execSQL(createHairDownloadTable);
        db.execSQL(createHairCategoryTable);
        db.execSQL(createFirstHairCategoryTable);
        db.execSQL(createSecondHairCategoryTable);
    }

    /**
     * 当数据库的版本号升级时才会调用此方法（DATABASE_VERSION只要大于了之前的版本号， 一但大于则认为是升级）：
     * 删除所有旧表，然后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each drop uses IF EXISTS, so an upgrade from a version that lacked one of these tables
        // still succeeds before onCreate rebuilds the full set.
        db.execSQL("DROP TABLE IF EXISTS " + ASSET_FILES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MATERIAL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HAIR_DOWNLOAD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HAIR_CATEGORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HAIR_FIRST_CATEGORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + HAIR_SEOND_CATEGORY_TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
