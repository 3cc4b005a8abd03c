/*
 * Gathers device, app, network and time information and offers small helpers for files, strings
 * and share, dial and SMS intents. Several static values are built once and then reused: QUA holds
 * a device/app descriptor, phoneInfo a build summary, currentNetwork the last network type seen by
 * isNetworkAvaliable, and diffTime a wall-clock offset taken at class load. initQ_UA and getQ_UA
 * both fill QUA, and whichever runs first wins, because each only builds it when it is unset. Time
 * helpers convert "yyyy-MM-dd HH:mm:ss" or "HH:mm" strings and compare them with the app clock.
 * Several of them switch the process-wide default time zone to Asia/Shanghai before they parse.
 */
package com.app.choumei.hairstyle.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SysUtil {
    private static final String TAG = SysUtil.class.getName();

    /**
     * Shared descriptor string, filled once by initQ_UA or getQ_UA and also copied into
     * getSysInfo(Activity).
     */
    public static String QUA = null;

    public static String UUID = null;

    /**
     * Updated only when isNetworkAvaliable finds a usable network, so it keeps the previous value
     * while the device is offline.
     */
    private static String currentNetwork = "";

    /**
     * In-memory action records; addLogPoint clears it whenever it grows past 50 entries.
     */
    private static List<LogPoint> logPointList = new ArrayList<LogPoint>();

    /**
     * Uptime captured when the class initializes, so getAppUptime measures from class load rather
     * than from process start.
     */
    private static final long startTime = SystemClock.uptimeMillis();

    /**
     * Cache for getSysInfo(); an empty value means it has not been built yet.
     */
    private static String phoneInfo = "";

    // 系统当前时间与开机运行时间之差
    private static long diffTime;

    static {
        // The offset is taken once, so later changes to the system clock are not reflected. Uptime
        // also pauses in deep sleep, so uptime plus this offset can trail the wall clock
        // afterward.
        long curr = System.currentTimeMillis();
        long run = SystemClock.uptimeMillis();
        diffTime = curr - run;
    }

    /**
     * Appends a record stamped with the current uptime. On the 51st add the size check passes and
     * every stored point is dropped, including the one just added.
     */
    public static void addLogPoint(String action) {
        LogPoint logPoint = new LogPoint(action);
        logPointList.add(logPoint);
        if (logPointList.size() > 50) {
            doFlushLogPoint();
        }
    }

    /**
     * Replaces the list instead of clearing it, so a reference obtained earlier keeps its old
     * contents.
     */
    public static void doFlushLogPoint() {
        logPointList = new ArrayList<LogPoint>();
    }

    /**
     * Worked example: "Big Brand/X_1" becomes "BigBrandX1". Tabs, spaces and newlines all fall at
     * or below 0x20 and are dropped too.
     */
    private static String filterQuaChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (c <= 0x20 || c == '/' || c == '_' || c == '&' || c == '|') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // 检查当前是否为WiFi连接
    private static boolean checkWifi(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = true;
        NetworkInfo[] nwinfo = connectivity.getAllNetworkInfo();
        for (int i = 0; i < nwinfo.length; i++) {
            if (nwinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                if (nwinfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    wifi = false;
                }
                if (nwinfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    wifi = true;
                }
            }
        }
        return wifi;
    }

    // 检查网络
    public static String getNetType(Context ctx) {

        String net = "";
        if (checkWifi(ctx)) {
            net = "WIFI";
        } else {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo bearInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String carrierName = bearInfo.getExtraInfo();
            if (carrierName == null) {
                carrierName = "unknow";
            }
            net = carrierName;
        }
        return net;

    }

    // 获取渠道号
    public static String getChannelId(Context ctx) {
        String versionName = getTrimmedVersionName(ctx);
        String channelId = "";
        int nameLength = versionName.length();
        int buildIndex = versionName.indexOf("Build");
        if (buildIndex > -1 && buildIndex + 15 < nameLength) {
            channelId = versionName.substring(buildIndex + 15);
        }
        return channelId;
    }

    // 获取程序版本号
    public static String getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        int versionCode = 0;
        String packname = ctx.getPackageName();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packname, 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode + "";
    }

    // 获取版本名
    public static String getVersionName(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        String versionName = "";
        String packname = ctx.getPackageName();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packname, 0);
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 得到对应包的版本号
     * 
     * @param context 上下文
     * @return 版本号
     */
    public static String getTrimmedVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        String packName = context.getPackageName();
        try {
            PackageInfo info;

            info = packageManager.getPackageInfo(packName, 0);
            versionName = info.versionName;
            if (versionName != null) {
                versionName = versionName.trim().replaceAll(" ", "");
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getTrimmedVersionName failed");
        }

        return versionName.trim();
    }

    /**
     * Double-checked lock on the class, so concurrent callers build QUA at most once. The string
     * is '&'-separated: a fixed prefix, version code (-1 if lookup fails), width x height in
     * pixels, density, the pixel width of one CJK glyph in a default Paint, brand and model with
     * spaces removed and '&' turned into '_', the space-free version name, the OS release, then
     * getNetType.
     */
    public static void initQ_UA(Activity activity) {
        if (QUA == null) {
            synchronized (SysUtil.class) {
                if (QUA == null) {
                    WindowManager windowmanager = activity.getWindowManager();
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    Display display = windowmanager.getDefaultDisplay();
                    display.getMetrics(displaymetrics);

                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append("ADR_QQBUY&");// 全局标志符
                    // 程序版本号
                    int versionCode = -1;// 版本号
                    String versionName = "";// 版本名
                    PackageManager packageManager = activity.getPackageManager();
                    String packName = activity.getPackageName();
                    try {
                        PackageInfo info;

                        versionCode = packageManager.getPackageInfo(packName, 0).versionCode;
                        info = packageManager.getPackageInfo(packName, 0);
                        versionName = info.versionName;
                        if (versionName != null) {
                            versionName = versionName.trim().replaceAll(" ", "");
                        }
                    } catch (NameNotFoundException e) {
                        Log.e(TAG, "GetPkgVersion failed");
                    }
                    stringbuilder.append(versionCode);
                    stringbuilder.append("&");
                    stringbuilder.append(displaymetrics.widthPixels);// 手机屏幕w
                    stringbuilder.append("x");
                    stringbuilder.append(displaymetrics.heightPixels);// 手机屏幕h
                    stringbuilder.append("&");
                    stringbuilder.append(displaymetrics.density);// 屏幕密度
                    stringbuilder.append("&");
                    Paint paint = new Paint();
                    // Measures one full-width character with default Paint settings as a rough
                    // font-size indicator.
                    int textWidth = (int) paint.measureText("国", 0, 1);// 屏幕字体宽度
                    stringbuilder.append(textWidth);
                    stringbuilder.append("&");
                    stringbuilder.append(Build.BRAND.replaceAll(" ", "").replaceAll("&", "_"));// 手机品牌
                    stringbuilder.append("&");
                    stringbuilder.append(Build.MODEL.replaceAll(" ", "").replaceAll("&", "_"));// 手机品牌机型名字
                    stringbuilder.append("&");
                    stringbuilder.append(versionName);// 版本名
                    stringbuilder.append("&");
                    stringbuilder.append(Build.VERSION.RELEASE);// 系统版本
                    stringbuilder.append("&");
                    String carrierName = getNetType(activity);
                    stringbuilder.append(carrierName);
                    QUA = stringbuilder.toString();
                }
            }
        }

    }

    /**
     * Builds QUA only when it is null or empty, otherwise returning whatever initQ_UA or an
     * earlier call stored, so the two formats never mix in one process.
     */
    public static String getQ_UA(Activity activity) {
        if (QUA == null || QUA.length() < 1) {
            android.util.DisplayMetrics dm;
            dm = new DisplayMetrics();
            Display screen = activity.getWindowManager().getDefaultDisplay();
            screen.getMetrics(dm);

            // Screen size is reduced to units of 16 pixels and clamped to 1..99 so each part fits
            // two digits: 720x1280 gives 45 and 80.
            int wp = (screen.getWidth() / 16);
            int hp = (screen.getHeight() / 16);

            if (wp > 99) {
                wp = 99;
            }

            if (wp < 1) {
                wp = 1;
            }
            if (hp > 99) {
                hp = 99;
            }
            if (hp < 1) {
                hp = 1;
            }

            String screenResolution = "";
            // Single-digit values get a leading zero so the resolution part is always four
            // characters, e.g. 5 and 80 give "0580".
            if (wp > 9) {
                screenResolution += wp;
            } else {
                screenResolution += "0" + wp;
            }
            if (hp > 9) {
                screenResolution += hp;
            } else {
                screenResolution += "0" + hp;
            }

            Paint paint = new Paint();
            int fontWidth = (int) paint.measureText("国", 0, 1);
            // The font width is clamped to 10..99 so it always adds exactly two digits; with
            // 720x1280 and a width of 30 the part is "458030".
            if (fontWidth > 99) {
                fontWidth = 99;
            }
            if (fontWidth < 10) {
                fontWidth = 10;
            }
            screenResolution += fontWidth;

            // brand和product 过滤掉空白及/_&|等字符
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("ADRBUY").append("1.0.0")
                    .append("_P/");
            stringbuilder.append("100020");
            stringbuilder.append("&AMTT_3/");
            stringbuilder.append("000000").append("&ADR&");
            stringbuilder.append(screenResolution).append("&");
            // filterQuaChar drops control characters and space, plus '/', '_', '&' and '|', which
            // act as delimiters in this string.
            String brand = filterQuaChar(Build.BRAND);
            stringbuilder.append(brand).append('-');
            String product = filterQuaChar(Build.PRODUCT);
            stringbuilder.append(product);
            stringbuilder.append("&V2");
            QUA = stringbuilder.toString();
        }
        return QUA;
    }

    /**
     * 检测sdcard是否存在
     * 
     * @return true：存在 false：不存在
     */
    public static boolean sdcardIsMounted() {
        // Only the read-write mounted state counts; a read-only card reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断字符串有效性 0.该字符串为空 1.该字符串不为空，但是该字符串全部由空白符组成(空格，tab，回车等) 2.该字符串不为空，也不由空白符组成
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see isBlank(String str)
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Returns the subdirectory path only when it already exists and is writable or was just
     * created. Otherwise it returns null, including when the name is blank, the root is
     * unavailable, or an IOException occurs, which is swallowed.
     */
    public static String genDirInSdcard(String dirName) {
        String root = null;
        if (!isBlank(dirName)) {
            try {
                String qqbuySdcard = getRootDirectoryStrOnSdcard();
                if (qqbuySdcard != null) {
                    // 子目录
                    File cacheSdcard = new File(qqbuySdcard + File.separator + dirName);
                    if (cacheSdcard.exists() && cacheSdcard.canWrite()) {
                        root = cacheSdcard.getPath();
                    } else if (!cacheSdcard.exists() && cacheSdcard.mkdirs()) {
                        root = cacheSdcard.getPath();
                    }
                }
            } catch (IOException e) {
            }
        }
        return root;
    }

    /**
     * SDCard上的应用根目录
     * 
     * @return 根目录的File对象
     */
    public static File getRootDirectoryOnSdcard() throws IOException {
        File root = null;
        if (sdcardIsMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();

            File qqbuySdcard = new File(sdcard.getPath() + File.separator + "Tencent"
                    + File.separator + "QQLotteryYiXun");// 根目录
            if (qqbuySdcard.exists() && qqbuySdcard.isDirectory()) {
                if (qqbuySdcard.canWrite()) {
                    root = qqbuySdcard;
                }
            } else {
                // 创建各级文件夹逻辑
                boolean createSuccess = qqbuySdcard.mkdirs();
                if (createSuccess) {
                    root = qqbuySdcard;
                }
            }
        }
        return root;
    }

    /**
     * SDCard上的应用根目录
     * 
     * @return 根目录的路径字符串
     */
    public static String getRootDirectoryStrOnSdcard() throws IOException {
        String root = null;
        if (sdcardIsMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();

            File qqbuySdcard = new File(sdcard.getPath() + File.separator + "Tencent"
                    + File.separator + "QQLotteryYiXun");// 根目录
            if (qqbuySdcard.exists() && qqbuySdcard.isDirectory()) {
                if (qqbuySdcard.canWrite()) {
                    root = qqbuySdcard.getPath();
                }
            } else {
                // 创建各级文件夹逻辑
                boolean createSuccess = qqbuySdcard.mkdirs();
                if (createSuccess) {
                    root = qqbuySdcard.getPath();
                }
            }
        }
        return root;
    }

    /**
     * 调用拨号界面
     * 
     * @param phoneNumber 电话号码
     */
    public static void callDial(Activity activity, String phoneNumber) {
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        Uri uri = Uri.parse("tel:" + phoneNumber); // 地址Uri
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(dialIntent);
    }

    /**
     * Checks only the active network and, unlike isNetworkAvaliable, does not update
     * currentNetwork.
     */
    public boolean deviceHasAvaliableNetWork(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * 判断当前网络是否可用：意即打开WiFi时WiFi未连通判断为不可用
     * 
     * @param cx 上下文
     * @return 是否可用
     */
    public static boolean isNetworkAvaliable(Context cx) {
        // Besides answering, this records getNetType in currentNetwork for getCurrentNetwork. A
        // WiFi radio that is on but not connected leaves no available active network, so the
        // result is false.
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) {
            currentNetwork = getNetType(cx);
            return true;
        }
        return false;
    }

    public void flushLogPoint() {

        doFlushLogPoint();
    }

    /**
     * 返回应用程序当前的时间，单位：毫秒
     * 
     * @return long
     */
    public long getAppCurrentTimeMillis() {
        // Wall-clock estimate built from uptime plus the offset captured at class load.
        long sysTime = getSysUptime();
        return sysTime + diffTime;
    }

    /**
     * 返回应用程序启动到现在的时间，单位：毫秒
     * 
     * @return long
     */
    public long getAppUptime() {
        long sysTime = getSysUptime();
        return sysTime - startTime;
    }

    /**
     * dayRange shifts the current app time by whole days and formats it as yyyyMMdd in GMT+8. The
     * L suffixes keep the multiplication in long, so a large range does not overflow int: -1 gives
     * -86,400,000 ms, yesterday's date.
     */
    public String getDayStr(int dayRange) {
        // 获取当前时间
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        yyyyMMdd.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // 转换时间范围为毫秒
        long curTime = getAppCurrentTimeMillis();
        long rangMillis = dayRange * 24L * 60L * 60L * 1000L;
        curTime += rangMillis;
        // 返回符合要求的时间
        Date date = new Date(curTime);
        String dateString = yyyyMMdd.format(date);
        return dateString;
    }

    /**
     * 获取和当前时间相隔的天数 相隔的天数D = 输出时间 - 当前时间
     * 
     * @param toDate 输出时间 格式：yyyy-MM-dd HH:mm:ss
     * @return long 差异的天数
     */
    public long getDifferDays(String toDate) {

        // Compares against the app clock rather than System.currentTimeMillis.
        long curTime = getAppCurrentTimeMillis();
        return getDifferDays(toDate, curTime);
    }

    /**
     * 获取和当前时间相隔的天数 相隔的天数D = 输出时间 - 当前时间
     * 
     * @param toDate 输出时间 格式：yyyy-MM-dd HH:mm:ss
     * @return long 差异的天数
     */
    public long getDifferDays(String toDate, long curTime) {
        // 时区设置为东8区
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Timestamp.valueOf needs a fractional part here, so toDate must be exactly "yyyy-MM-dd
        // HH:mm:ss" without one; any other form throws IllegalArgumentException.
        toDate += ".0";
        Timestamp curTimeStamp = Timestamp.valueOf(toDate);
        long toTimeLong = curTimeStamp.getTime();
        // Both sides are shifted into the zone set above and floored to whole days, so the result
        // counts local calendar-day crossings, not elapsed 24-hour spans. The divisor 86,400,000
        // fits in an int.
        TimeZone zone = TimeZone.getDefault();
        long dayRange = ((toTimeLong + zone.getOffset(toTimeLong)) / (1000 * 60 * 60 * 24));

        // 取到日期的差异的天数
        long differDays = (dayRange - ((curTime + zone.getOffset(curTime)) / (1000 * 60 * 60 * 24)));

        return differDays;
    }

    /**
     * 输出时间减去当前时间的值1 - 当前时间2 的描述
     * 
     * @param toDate 输出时间
     * @param curTime 当前时间
     * @return long 差异的秒数
     */
    public long getDifferSeconds(String toDate, long curTime) {
        // Sets the default zone first because Timestamp.getHours below reads fields in the default
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));

        // 取到结束时间的 时分描述
        Time toTime = Time.valueOf(toDate + ":00");
        int toHour = toTime.getHours();
        int toMinutes = toTime.getMinutes();
        int toSeconds = toTime.getSeconds();

        // 取到当前时间的 时分描述
        Timestamp curTimeStamp = new Timestamp(curTime);
        int curHour = curTimeStamp.getHours();
        int curMintues = curTimeStamp.getMinutes();
        int curSeconds = curTimeStamp.getSeconds();

        // 取到差异的秒数
        int differSeconds = (toHour - curHour) * 60 * 60 + (toMinutes - curMintues) * 60 + toSeconds
                - curSeconds;

        return differSeconds;
    }

    /**
     * Any exception, including a SecurityException from the telephony calls without phone-state
     * permission, discards everything and returns null. JSONObject.put with a null value removes
     * the key, so null entries such as an unset QUA are simply absent.
     */
    public static JSONObject getSysInfo(Activity activity) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            {

                json.put("BOARD", android.os.Build.BOARD);
                json.put("BRAND", android.os.Build.BRAND);
                json.put("DEVICE", android.os.Build.DEVICE);
                json.put("DISPLAY", android.os.Build.DISPLAY);
                json.put("FINGERPRINT", android.os.Build.FINGERPRINT);
                json.put("HOST", android.os.Build.HOST);
                json.put("ID", android.os.Build.ID);
                json.put("MODEL", android.os.Build.MODEL);
                json.put("PRODUCT", android.os.Build.PRODUCT);
                json.put("TAGS", android.os.Build.TAGS);
                json.put("USER", android.os.Build.USER);
                json.put("TIME", android.os.Build.TIME);
                json.put("TYPE", android.os.Build.TYPE);
            }
            {

                json.put("VERSION.INCREMENTAL", android.os.Build.VERSION.INCREMENTAL);
                json.put("VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
                json.put("VERSION.SDK", android.os.Build.VERSION.SDK);

            }
            {
                TelephonyManager telMngr = (TelephonyManager) activity.getSystemService(
                        Context.TELEPHONY_SERVICE);
                json.put("getLine1Number", telMngr.getLine1Number());
                json.put("getCellLocation", telMngr.getCellLocation() + "");
                json.put("getNetworkType", telMngr.getNetworkType());
                json.put("getNetworkCountryIso", telMngr.getNetworkCountryIso());
                json.put("getSimSerialNumber", telMngr.getSimSerialNumber());
                json.put("getSubscriberId", telMngr.getSubscriberId());
            }
            {
                json.put("QUA", SysUtil.QUA);

            }

        } catch (Exception e) {
            e.printStackTrace();
            json = null;

        }

        return json;
    }

    /**
     * 返回当前系统时间的时间差，该时间差从系统重启开始计算，单位为毫秒
     * 
     * @return long
     */
    public long getSysUptime() {
        // Uptime excludes time spent in deep sleep, so it is the base for the app-relative clocks
        // above.
        return SystemClock.uptimeMillis();
    }

    /**
     * 将时间字符串转换为毫秒数
     * 
     * @param toDate 输出时间
     * @return long 对应的毫秒数
     */
    public long getTimeMillis(String toDate) {
        // Interprets the "yyyy-MM-dd HH:mm:ss" string in the Asia/Shanghai zone it sets globally,
        // using the same ".0" suffix rule as getDifferDays.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        toDate += ".0";
        Timestamp curTimeStamp = Timestamp.valueOf(toDate);
        long toTimeLong = curTimeStamp.getTime();
        return toTimeLong;
    }

    public void logPoint(String action) {
        // 根据传入的参数增加LogPoint
        SysUtil.addLogPoint(action);
    }

    public void sendSMS(Activity activity, String smsBody) {
        // Passes an empty number so the messaging app opens with no recipient.
        sendSMS(activity, "", smsBody);
    }

    /**
     * 发送短信
     * 
     * @param phoneNum 收件人电话号码
     * @param smsBody 短信体
     */
    public void sendSMS(Activity activity, String phoneNum, String smsBody) {

        if (phoneNum == null) {
            phoneNum = "";
        }
        if (smsBody == null) {
            smsBody = "";
        }
        Uri uri = Uri.parse("smsto:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        intent.putExtra("address", phoneNum);
        activity.startActivity(intent);

    }

    /**
     * Built on the first call while phoneInfo is empty and then returned unchanged; the
     * "VERSION_CODES.BASE" entry is always the literal 1.
     */
    public static String getSysInfo() {
        if (phoneInfo == null || phoneInfo.length() < 1) {
            // 手机型号
            phoneInfo = "Product: " + Build.PRODUCT;
            // CPU 架构
            phoneInfo += ", CPU_ABI: " + Build.CPU_ABI;
            phoneInfo += ", TAGS: " + Build.TAGS;
            phoneInfo += ", VERSION_CODES.BASE: "
                    + 1;
            phoneInfo += ", MODEL: " + Build.MODEL;
            phoneInfo += ", SDK: " + Build.VERSION.SDK;
            phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
            phoneInfo += ", DEVICE: " + Build.DEVICE;
            phoneInfo += ", DISPLAY: " + Build.DISPLAY;
            phoneInfo += ", BRAND: " + Build.BRAND;
            phoneInfo += ", BOARD: " + Build.BOARD;
            phoneInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
            phoneInfo += ", ID: " + Build.ID;
            phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
            phoneInfo += ", USER: " + Build.USER;
            phoneInfo += ", TIME: " + Build.TIME;
        }
        return phoneInfo;
    }

    /**
     * 复制目录内容 若存在重名文件则覆盖
     * 
     * @param srcFile
     * @param targetFile
     * @param byLastModified 若存在重名文件则根据文件时间戳判断是否覆盖，若为true，则仅当源文件较新时覆盖，否则直接覆盖
     * 
     */
    public static void copyFiles(File srcFile, File targetFile, boolean byLastModified) {

        if (srcFile.isDirectory() && targetFile.isDirectory()) {
            File[] srcFiles = srcFile.listFiles();
            for (File srcFileItem : srcFiles) {
                String name = srcFileItem.getName();
                File targetFileItem = new File(targetFile.getPath() + File.separator + name);
                // The target path is built from the target directory's own path, so it matches a
                // listFiles entry exactly when the name already exists there.
                if (SysUtil.contains(targetFile, targetFileItem)) {
                    if (!byLastModified) {
                        SysUtil.copyFile(srcFileItem, targetFileItem);
                    } else {
                        // 两个同名File对象修改日期不同，则可认为不同
                        if (srcFileItem.lastModified() > targetFileItem.lastModified()) {
                            SysUtil.copyFile(srcFileItem, targetFileItem);
                        }
                    }
                } else {
                    SysUtil.copyFile(srcFileItem, targetFileItem);
                }
            }
        }
    }

    // 复制单个文件，目标文件存在则覆盖
    public static void copyFile(File srcFile, File targetFile) {

        // Does nothing when the source is not a regular file or the target is a directory; an
        // existing target file is truncated because append is false.
        if (!srcFile.isFile() || targetFile.isDirectory()) {
            return;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {

            in = new FileInputStream(srcFile);
            out = new FileOutputStream(targetFile, false);

            // Copied in 1 KB chunks until the end of the source.
            byte[] bytes = new byte[1024];
            int length;
            while ((length = in.read(bytes)) != -1) {
                out.write(bytes, 0, length);
            }

            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Close is repeated here so the streams are released even when the copy throws;
            // failures are only printed, so a partly written target can remain.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断文件目录中是否包含指定文件,文件名大小写敏感
     * 
     * @return true：包含，false，不包含
     */
    public static boolean contains(File targetDir, File targetFile) {
        boolean contain = false;
        File[] targetFileList = targetDir.listFiles();
        for (File sonFile : targetFileList) {

            if (sonFile.compareTo(targetFile) == 0) {
                contain = true;
                break;
            }
        }

        return contain;
    }

    public static String getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Returns null on devices without a Bluetooth adapter.
     */
    public static String getBlueToothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local
        // Bluetooth
        // adapter
        if (bluetoothAdapter == null) {
            return null; // 不支持蓝牙
        }
        return bluetoothAdapter.getAddress();
    }

    /**
     * Asks the telephony service for the device identifier; the value depends on the caller's
     * permissions and the device.
     */
    public static String getDeviceId(Context cx) {
        TelephonyManager telephonyManager = (TelephonyManager) cx.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the chooser. The text is also put
     * under "sms_body" for messaging apps, and a null context returns false without starting
     * anything.
     */
    public static boolean shareText(Context cx, String str) {
        if (cx == null) {
            return false;
        }
        if (str == null) {
            str = "";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str);
        intent.putExtra("sms_body", str);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(Intent.createChooser(intent, "分享"));
        return true;

    }

    public static boolean shareImageWithText(Context cx, File imageFile, String text) {
        if (imageFile == null) {
            return shareText(cx, text);
        }
        if (cx == null || !imageFile.exists() || !imageFile.canRead()) {
            return false;
        }
        if (text == null) {
            text = "QQ网购";
        }
        Uri uri = Uri.fromFile(imageFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(Intent.createChooser(intent, "分享"));

        return true;
    }

    // 统计点
    static class LogPoint {
        private long time = 0;

        private String action = null;

        public String getAction() {
            return this.action;
        }

        public long getTime() {
            return time;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "LogPoint [time=" + time + ", action=" + action + "]";
        }

        public LogPoint(String action) {
            super();
            this.time = SystemClock.uptimeMillis();
            this.action = action;
        }

    }
}
