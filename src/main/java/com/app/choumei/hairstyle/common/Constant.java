/*
 * Holds app-wide constants: intent and preference keys, Handler message codes, request URLs,
 * buffer sizes and codes for picture sources.
 */
package com.app.choumei.hairstyle.common;

public class Constant {

	//分享界面传递modeluri
	public static final String MODEL_TAKE_URI="modeluri";

	/**
	 * This field is not final, so it is one mutable value shared across the process.
	 */
	public static int LOADPICTYPE = 1;

	/**
	 * 1024 * 1024 = 1,048,576 bytes.
	 */
	public static final int MB = 1024*1024;

	/**
	 * A buffer size of 10,240 bytes.
	 */
	public static final int READ_WRITE_FILE_BUFFER_SIZE = 10240;
	/**
	 * Three consecutive codes, 10 to 12, named for the start, update and end of a file load.
	 */
	public static final int FILE_LOAD_START = 10;
	public static final int FILE_LOAD_UPDATE = 11;
	public static final int FILE_LOAD_END = 12;

	public static final int GET_HAIRSTYLE_CATEGORY = 0;
	public static final int GET_HAIRSTYLE_BY_CATEGORYID = 1;

	public static final int UPDATE_ADAPTER = 3;
	public static final int UPATE_HAIR_TRYON = 4;
	public static final int HAS_SAVED_MESSAGE = 4;
	public static final int SAVE_FAILURE = 5;
	public static final int SAVE_SUCCESS = 6;
	public static final int UPDATE_HAIR_FROM_ASSET = 6;

	public static final int CHANGE_HAIR_RECYCLE_FLAG = 555;

	public static final int One_Key_Change = 7;

	//第三方OPEN_API数据
    public static final String HTTP_URL_BASE = "http://news.hairstyle.example/mobile/";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String TECENT_CHOUMEI = "hairstyleapp";

	//Tryhair
	public static final String ASSET_HAIRS_PREFIX = "hairs";
	public static final String ASSET_SHAKE_PREFIX = "hairshake";
	public static final String ASSET_SHAKE_PREFIX_MALE = "hairshake_male";

	/**
	 * Built at compile time by concatenation onto HTTP_URL_BASE, so changing the base changes this
	 * URL too.
	 */
	public static final String HAIR_GET_URL_BY_CATEGORY = HTTP_URL_BASE+"index.php?m=iface&a=tryhair";

    /**
     * Presumably in MB, going by the MB constant above; nothing reads it to show its unit.
     */
    public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	public static final String HairTryImgUrlDomainName = "http://admin.hairstyle.example/uploads/choumeitry/";

	public static final int Camera = 1;
	public static final int LocalPic = 2;

	public static final int GET_PICTURE_FROM_LOCAL = 10;

	public static final int ACCESS_DATA_BY_INTERNET = 5;

	//分享回调头
	public static final String ShareCallBackHeadDomainName = "http://api.hairstyle.example/statichtml/trydownload.html?img=";

	public static final String SHARE_PHOTO_PATH = "picturepath";

	// 新的请求域名
	public static final String NEW_HTTP_PREFIX = "http://api.hairstyle.example/Hair/";

	public static final String GUIDE_PAGE = "guide";

	public static final String GUIDE_KEY = "entered";


	/**
	 * Keys for a title, a message and thumbnail data, grouped under one nested class.
	 */
	public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

}
