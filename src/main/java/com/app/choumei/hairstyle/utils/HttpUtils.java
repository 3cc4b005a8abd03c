/*
 * Sends HTTP requests with HttpURLConnection and returns the reply as a UTF-8 string, a JSONObject
 * or a Bitmap. Each request method opens a connection and passes it through preProcessHttp for the
 * shared timeouts and SysUtil headers. It then writes any body, unwraps a gzip reply, and closes
 * the streams and the connection in a finally block. Most failures are logged and become a null
 * result. A malformed URL, built before the try, is thrown from the string-returning methods. The
 * JSON helpers wrap those string methods, and uploadImageFiles falls back to the plain form POST
 * when it has no image.
 */
package com.app.choumei.hairstyle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class HttpUtils {

    private final static String TAG = HttpUtils.class.getSimpleName();

    /**
     * Exact addresses that validateUserImageUrl rejects, so getImage returns null instead of
     * decoding an image served from one of them.
     */
    private static final String[] INVALIDATE_IMAGE_URLs = new String[] {
            "http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/5001.jpg",
            "http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/3012.jpg",
            "http://qzonestyle.gtimg.cn/ac/qzone_v5/avatar/50/3011.jpg" };

    /**
     * Pieces of the multipart body in uploadImageFiles: each part opens with POST_PREFIX +
     * boundary + CRLF, and the body closes with POST_PREFIX + boundary + POST_PREFIX + CRLF.
     */
    public static final String POST_PREFIX = "--";
    public static final String CRLF = "\r\n";

    /**
     * Name of the single form field that GetsForAutoSign posts.
     */
    private static final String HTTP_HEAD_GT = "q_g_t";

    /**
     * Both values are milliseconds (15 seconds) and are applied by preProcessHttp and by getImage.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    // Disable keep-alive on old platform versions
    static {
        // SDK holds the API level as a string, hence the parse; a static block sets the property
        // once, before any method here opens a connection.
        if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

	private HttpUtils() {
	}

	/**
	 * 统一处理连接对象
	 * 
	 * @param conn
	 * @return
	 */
	public static HttpURLConnection preProcessHttp(HttpURLConnection conn) {
		// A null connection is returned unchanged. Otherwise it sets both timeouts and the Host
		// header, and copies the host into X-Online-Host only when SysUtil reports the network as
		// exactly "cmwap". Q-UA and Q-UUID are added only when the SysUtil values are non-null.
		// Call it before connect(), because request properties cannot be added once the connection
		// is open.
		if (conn != null) {

			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			boolean isCmwap = false;
			if (SysUtil.getCurrentNetwork() != null) {
				isCmwap = SysUtil.getCurrentNetwork().equals("cmwap");
			}
			String host = conn.getURL().getHost();
			conn.addRequestProperty("Host", host);
			if (isCmwap) {
				conn.addRequestProperty("X-Online-Host", host);
			}

			if (SysUtil.QUA != null) {
				conn.addRequestProperty("Q-UA", SysUtil.QUA);
			}
			if (SysUtil.UUID != null) {
				conn.addRequestProperty("Q-UUID", SysUtil.UUID);
			}
		}

		return conn;
	}

	/**
	 * Reads the whole GET reply as a UTF-8 string. Any failure after the URL is built, such as a
	 * timeout or an error status making getInputStream throw, is logged and yields null. The body
	 * is unzipped only when Content-Encoding is exactly "gzip".
	 */
	public static String downloadURLByGet(String urlStr)
			throws MalformedURLException {

		Log.d(TAG, ">>> " + "url: " + urlStr);

		long beginT = System.currentTimeMillis();

		URL url = new URL(urlStr);

		HttpURLConnection conn = null;
		InputStream ins = null;
		String strReturn = null;
		try {

			conn = (HttpURLConnection) url.openConnection();
			conn = preProcessHttp(conn);

			ins = conn.getInputStream();

			if (ins != null) {
				String encoding = conn.getContentEncoding();
				if (encoding != null && encoding.equals("gzip")) {
					ins = new GZIPInputStream(ins);
				}

				strReturn = IOUtils.toString(ins, "utf-8");
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);

		} finally {

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}

		}

		Log.d(TAG, "result: " + (strReturn != null ? strReturn : "null"));

		long endT = System.currentTimeMillis();
		Log.d(TAG, "<<< " + "cost: " + (endT - beginT) + " ms");

		return strReturn;
	}

	/**
	 * No referer and no proxy; the six-argument overload does the work.
	 */
	public static String downloadUrlByPost(String urlStr,
			List<BasicNameValuePair> params) throws ClientProtocolException,
			IOException {

		return downloadUrlByPost(urlStr, params, null, null);
	}

	public static String downloadUrlByPost(String urlStr,
			List<BasicNameValuePair> params, String referer)
			throws ClientProtocolException, IOException {

		return downloadUrlByPost(urlStr, params, referer, null);
	}

	/**
	 * Both flags are passed as true, so this chain always asks for a gzip reply.
	 */
	public static String downloadUrlByPost(String urlStr,
			List<BasicNameValuePair> params, String referer, Proxy proxy)
			throws ClientProtocolException, IOException {

		return downloadUrlByPost(urlStr, params, referer, proxy, true, true);
	}

	/**
	 * Sends the pairs as name=value& with names and values URL-encoded in UTF-8, so every pair keeps
	 * a trailing '&'. For example, [a=1, b=2] becomes "a=1&b=2&". A null list fails inside the try,
	 * and the method returns null.
	 */
	public static String downloadUrlByPost(String urlStr,
			List<BasicNameValuePair> params, String referer, Proxy proxy,
			boolean useGzip, boolean withQUA) throws ClientProtocolException,
			MalformedURLException, IOException {

		Log.d(TAG, ">>> " + "url: " + urlStr);
		Log.d(TAG,
				"queryStr: " + (params == null ? "null" : params.toString()));

		long beginT = System.currentTimeMillis();

		// Built outside the try, so a malformed URL reaches the caller while every later failure
		// returns null.
		URL url = new URL(urlStr);

		HttpURLConnection conn = null;
		InputStream ins = null;
		OutputStream out = null;
		String strReturn = null;
		try {
			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn = preProcessHttp(conn);
			if (referer != null) {
				conn.addRequestProperty("Referer", referer);
			}
			if (useGzip) {
				conn.addRequestProperty("accept-encoding", "gzip,deflate");
			}

			// These must be set before connect(); setDoOutput(true) is what allows getOutputStream
			// to send a body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				sb.append(URLEncoder.encode(pair.getName(), "utf-8")).append("=")
						.append(URLEncoder.encode(pair.getValue(), "utf-8"));
				sb.append("&");
			}

			byte[] data = null;
			// With no pairs the builder stays empty, data stays null and the POST goes out with an
			// empty body.
			if (sb.length() > 0) {
				data = sb.toString().getBytes("utf-8");
			}

			conn.connect();

			// The whole body is written and the stream closed before getInputStream, which
			// completes the request and waits for the reply.
			out = conn.getOutputStream();
			if (data != null && data.length > 0) {
				out.write(data);
			}
			out.close();

			// An error status makes getInputStream throw, so an error reply's body is never read
			// and the result is null.
			ins = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.equals("gzip")) {
				ins = new GZIPInputStream(ins);
			}

			if (ins != null) {
				strReturn = IOUtils.toString(ins, "utf-8");
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);

		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		Log.d(TAG, "result: " + (strReturn != null ? strReturn : "null"));

		long endT = System.currentTimeMillis();
		Log.d(TAG, "<<< " + "cost: " + (endT - beginT) + " ms");

		return strReturn;

	}

	/**
	 * Any failure, including a null or non-JSON body from the GET, leaves null and is not logged
	 * here.
	 */
	public static JSONObject downloadJsonByGet(String fullUrlStr) {

		JSONObject object = null;
		try {
			String retString = HttpUtils.downloadURLByGet(fullUrlStr);

			object = new JSONObject(retString);

		} catch (Exception e) {

		}

		return object;
	}
	
	/**
	 * Posts the single form field q_g_t=<sign>, the sign URL-encoded in UTF-8.
	 */
	public static JSONObject GetsForAutoSign(String urlStr, String sign) {
		
		// The outer try covers parsing. strReturn starts empty and stays empty after any request
		// failure, so new JSONObject("") throws and the method returns null. A null sign fails in
		// URLEncoder.encode inside the inner try and ends the same way.
		JSONObject object = null;
		try {
			
		String strReturn = "";
		
		URL url;
			Log.d(TAG, ">>> " + "url: " + urlStr);

			long beginT = System.currentTimeMillis();

			HttpURLConnection conn = null;
			InputStream ins = null;
			try {

				url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn = preProcessHttp(conn);

				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setUseCaches(false);

				StringBuilder sb = new StringBuilder();
				sb.append(HTTP_HEAD_GT).append("=").append(URLEncoder.encode(sign, "utf-8"));

				byte[] data = sb.toString().getBytes("utf-8");

				conn.connect();

				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();

				ins = conn.getInputStream();
				String encoding = conn.getContentEncoding();
				if (encoding != null && encoding.equals("gzip")) {
					ins = new GZIPInputStream(ins);
				}

				if (ins != null) {
					strReturn = IOUtils.toString(ins, "utf-8");
				}

			} catch (Exception e) {

				Log.e(TAG, e.getMessage(), e);

			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
			}

			long endT = System.currentTimeMillis();
			object = new JSONObject(strReturn);
			// Reached only when the reply parses, so a failed call logs no cost.
			Log.d(TAG, "<<< " + "cost: " + (endT - beginT) + " ms");
		
		} catch (Exception e) {
			object = null;
		}

		return object;
	}
	

	public static JSONObject downloadJsonByPost(String urlStr,
			List<BasicNameValuePair> params) {

		// Form POST with no referer or proxy and gzip requested. A null or non-JSON reply makes
		// the parse throw, which is logged under the tag "e" and yields null.
		JSONObject object = null;

		try {
			String retString = HttpUtils.downloadUrlByPost(urlStr, params,
					null);
			object = new JSONObject(retString);
		} catch (Exception e) {
			Log.d("e", e.toString());
		}

		return object;
	}

	/**
	 * Post JSON args to url.
	 * 
	 * @param urlStr
	 * @param queryJSON
	 *            JSONObject
	 * @return always null; the response is only logged
	 */
	public static JSONObject downloadJsonByPost(String urlStr,
			JSONObject queryJSON) {

		Log.d(TAG, ">>> " + "url: " + urlStr);
		Log.d(TAG, "queryJSON: "
				+ (queryJSON == null ? "null" : queryJSON.toString()));

		long beginT = System.currentTimeMillis();

		URL url;

		HttpURLConnection conn = null;
		InputStream ins = null;
		OutputStream out = null;
		String strReturn = null;
		try {
			url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();
			// The JSON text becomes the raw UTF-8 request body under this content type, rather
			// than form fields.
			conn.setRequestProperty("content-type", "application/json");
			conn = preProcessHttp(conn);

			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setUseCaches(false);

			// A null queryJSON throws here, before connect(), and is logged like any other
			// failure.
			byte[] data = queryJSON.toString().getBytes("utf-8");

			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.close();

			ins = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.equals("gzip")) {
				ins = new GZIPInputStream(ins);
			}

			if (ins != null) {
				strReturn = IOUtils.toString(ins, "utf-8");
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}

		}

		Log.d(TAG, "result: " + (strReturn != null ? strReturn : "null"));

		long endT = System.currentTimeMillis();
		Log.d(TAG, "<<< " + "cost: " + (endT - beginT) + " ms");

		return null;
	}

	/**
	 * 获取用户头像
	 * 
	 * @param url
	 * @return
	 */

	public static Bitmap getImage(String url) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			URL iconUrl = new URL(url);
			// A plain URLConnection, so only the two timeouts are set and none of preProcessHttp's
			// headers are added.
			URLConnection conn = iconUrl.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn != null) {
				is = conn.getInputStream();

				// Read after getInputStream, so if the connection followed a redirect this can be
				// the final address rather than the one passed in. A match in
				// INVALIDATE_IMAGE_URLs returns null without decoding.
				String newUrl = conn.getURL().toString();
				if (!validateUserImageUrl(newUrl)) {
					is.close();
					return null;
				}

				// decodeStream gives null when the bytes are not an image it can decode.
				bm = BitmapFactory.decodeStream(is);
			}

		} catch (Exception e) {
			// Any failure, including a malformed URL, is logged and returns null.
			Log.e(TAG, e.toString(), e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
		return bm;

	}

	/**
	 * 获取用户头像
	 * 
	 * @param uin
	 * @return
	 */
	public static Bitmap getUserImage(String uin) {
		// Builds the address from uin, used twice, plus a fixed last segment, then loads it
		// through getImage.
		String url = "http://qlogo3.store.qq.com/qzone/" + uin + "/" + uin
				+ "/50";
		return getImage(url);
	}

	/**
	 * 
	 * @param urlStr
	 * @param params
	 * @param imgParamName
	 *            Image's name, which be posted
	 * @param bitmap
	 *            Bitmap image object, which be posted
	 * @param bitmapFilename
	 *            bitmap image filename, which show to server
	 * @return strReturn return string, which is from server
	 * @throws IOException
	 */
	public static String uploadImageFiles(String urlStr,
			List<BasicNameValuePair> params, String imgParamName,
			Bitmap bitmap, String bitmapFilename) throws IOException {
		// Without an image name or bitmap the call becomes a URL-encoded form POST. params must
		// then be non-null, or that path fails and returns null.
		if (imgParamName == null || bitmap == null) {
			return downloadUrlByPost(urlStr, params);
		}

		Log.d(TAG, ">>> " + "url: " + urlStr);
		Log.d(TAG, "queryStr: " + (params == null ? "null" : params.toString()));

		long beginT = System.currentTimeMillis();

		URL url = new URL(urlStr);

		HttpURLConnection conn = null;
		InputStream ins = null;
		OutputStream out = null;
		String strReturn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn = preProcessHttp(conn);

			// A new random boundary for each call. It appears in the Content-Type header and
			// before every part, so the two must stay identical.
			String POST_BOUNDARY = UUID.randomUUID().toString();
			String POST_END = POST_PREFIX + POST_BOUNDARY + POST_PREFIX + CRLF;

			// Init Post request HTTP Header
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
					+ POST_BOUNDARY);

			// Generate Post Body Params
			StringBuilder sb = new StringBuilder();

			// Each pair becomes one part, with name and value written as is, neither escaped nor
			// quoted further, in UTF-8. With boundary B and [a=1] this adds "--B", CRLF,
			// "Content-Disposition: form-data; name="a"", CRLF, CRLF, "1", CRLF.
			if (params != null) {
				for (BasicNameValuePair pair : params) {
					sb.append(POST_PREFIX).append(POST_BOUNDARY);
					sb.append(CRLF);
					sb.append("Content-Disposition: form-data; ");
					sb.append("name=\"").append(pair.getName()).append("\"");
					sb.append(CRLF);
					sb.append(CRLF);
					sb.append(pair.getValue());
					sb.append(CRLF);
				}
			}

			// The image part's header comes last, because the PNG bytes follow it directly on the
			// same stream.
			sb.append(POST_PREFIX).append(POST_BOUNDARY);
			sb.append(CRLF);
			sb.append("Content-Disposition: form-data; ");
			sb.append("name=\"").append(imgParamName).append("\"; ");
			sb.append("filename=\"").append(bitmapFilename).append("\"");
			sb.append(CRLF);
			// Must agree with the format passed to compress below.
			sb.append("Content-Type: image/png");
			sb.append(CRLF);
			sb.append(CRLF);

			conn.connect();

			out = conn.getOutputStream();

			if (sb.length() > 0) {
				out.write(sb.toString().getBytes("utf-8"));
			}

			// PNG is lossless, so the quality value 80 has no effect. The bitmap is encoded
			// straight onto the request stream.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

			// CRLF ends the image data, then POST_END (--boundary--) closes the multipart body.
			out.write(CRLF.getBytes("utf-8"));
			out.write(POST_END.getBytes("utf-8"));

			out.close();

			ins = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.equals("gzip")) {
				ins = new GZIPInputStream(ins);
			}

			if (ins != null) {
				strReturn = IOUtils.toString(ins, "utf-8");
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);

		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		Log.d(TAG, "result: " + (strReturn != null ? strReturn : "null"));

		long endT = System.currentTimeMillis();
		Log.d(TAG, "<<< " + "cost: " + (endT - beginT) + " ms");

		return strReturn;
	}

	/**
	 * 判断用户头像是否有效
	 * 
	 * @param url
	 * @return
	 */
	private static boolean validateUserImageUrl(String url) {
		// Exact, case-sensitive comparison; a null url matches no entry and counts as valid.
		for (String item : INVALIDATE_IMAGE_URLs) {
			if (item.equals(url)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 从服务器获取信息,HttpGet或者HttpPost
	 * @param strUrl 
	 * @return
	 */
	public static String getServerMessage(String strUrl){
		return NetUtil.get(strUrl);
	}
	
	/**
	 * 从服务器获取信息,HttpGet或者HttpPost
	 * @param context     上下文
	 * @param cacheName   缓存名称     空或null不缓存
	 * @param strUrl   网址
	 * @return
	 */
	public static String getServerMessage(Context context, String cacheName, String strUrl){
		return NetUtil.get(context,cacheName,strUrl);
	}
	
	public static String replaceHtml(String html){ 
	      
        // Non-greedy, so each tag is removed on its own: "<b>hi</b>" becomes "hi", where "<.+>"
        // would remove the whole string. The dot does not match a line break, so a tag split
        // across lines stays.
        String regEx="<.+?>"; //表示标签  
        Pattern p = Pattern.compile(regEx);  
        return p.matcher(html).replaceAll("");  
	}

}
