/*
 * Sends HTTP GET and form POST requests with Apache HttpClient and returns the response body as a
 * string. When the status is not 200 or the request fails, it returns "" and logs the failure
 * instead of throwing, except for timeouts in the two-argument timeout variant. Every public
 * request method builds a fresh client, asks for gzip, and passes a 200 response to getRespResult,
 * which inflates gzip bodies before reading them. Overloads that take a charset or a map first
 * rewrite the URL, either by re-encoding its query values or by appending paseMapParams output,
 * then delegate to a plain get. Overloads that take a Context and action name also time the call
 * and report a StatAppMonitor through StatService once the request ends.
 */
package com.app.choumei.hairstyle.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtil {
    /**
     * Both defaults are in milliseconds and apply only to get(String); the Context overloads
     * without a timeout build a client with no explicit timeout.
     */
    private static final int    DEFAULT_CON_TIMEOUT    = 15000;
    private static final int    DEFAULT_SOCKET_TIMEOUT = 15000;
    private static final String TAG                    = NetUtil.class.getSimpleName();

    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported, and that
     * network says it is available; a missing service or no active network gives false.
     */
    public static boolean checkNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) ? info.isAvailable() : false;
    }

    public static String get(String uri) {
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        // Stays "" unless a 200 response is read, so callers cannot tell a non-200 status from a
        // network error by the return value.
        String result = "";
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_CON_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_SOCKET_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet(uri);
        try {
        	request.addHeader("Accept-Encoding", "gzip,deflate");
            HttpResponse response = client.execute(request);
            Log.d(TAG, "StatusCode = " + response.getStatusLine().getStatusCode());
            // Any other status, such as 404 or 500, leaves the result as "" and the body unread.
            if (response.getStatusLine().getStatusCode() == 200) {
            	result = getRespResult(reader, response);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        Log.d(TAG, "result = " + result);
        return result;
    }

    /**
     * @param uri
     *            服务器地址
     * @param timeout
     *            连接超时
     */
    public static String get(String uri, int timeout) throws InterruptedIOException {
        // Same flow as get(String), but the given timeout in milliseconds is used both for
        // connecting and for waiting for data, and a timeout is thrown to the caller instead of
        // being logged.
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        String result = "";
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet(uri);
        try {
        	request.addHeader("Accept-Encoding", "gzip,deflate");
            HttpResponse response = client.execute(request);
            Log.d(TAG, "StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                result = getRespResult(reader, response);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InterruptedIOException e) {
            // This catch must come before the IOException catch because InterruptedIOException is
            // a subclass of it; the rethrow lets callers handle a connect or read timeout
            // separately from other failures, which still return "".
            throw new InterruptedIOException();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        Log.d(TAG, "result = " + result);
        return result;
    }

    /**
     * Re-encodes each query value with charEncoding and keeps keys as given, so "a=b c" becomes
     * "a=b+c". A pair with no '=' is kept as given; a uri with no query is requested as given.
     */
    public static String get(String uri, String charEncoding) {
        StringBuilder sb = new StringBuilder();
        if (uri.contains("?")) {
            // url[0] is the part before the first '?' and is kept as is; url[1] is the query that
            // the loop rebuilds pair by pair.
            String[] url = uri.split("\\?");
            sb.append(url[0]).append("?");
            String[] params = url[1].split("&");
            for (String param : params) {
                // The pair is split at its first '=', so the value keeps any later '='.
                String[] p = param.split("=", 2);
                try {
                    sb.append(p[0])
                            .append(p.length > 1 ? "=" + URLEncoder.encode(p[1], charEncoding) : "")
                            .append('&');
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        } else {
            sb.append(uri);
        }
        // The rebuilt URL goes through get(String), so the 15-second defaults apply.
        return get(sb.toString());
    }

    public static String get(Context ctx, String actionName, String uri) {
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        String result = "";
        // One monitor is created per call and named by actionName; it is filled in on each outcome
        // and reported after the finally block.
        StatAppMonitor monitor = new StatAppMonitor(actionName);
        long starttime = System.currentTimeMillis();
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(uri);
        try {
        	request.addHeader("Accept-Encoding", "gzip,deflate");
            HttpResponse response = client.execute(request);
            Log.d(TAG, "StatusCode = " + response.getStatusLine().getStatusCode());
            // Measured right after execute returns, so the time covers connecting, sending and
            // receiving headers, but not reading the body in getRespResult.
            long difftime = System.currentTimeMillis() - starttime;
            monitor.setMillisecondsConsume(difftime);
            if (response.getStatusLine().getStatusCode() == 200) {
                // Return code and result type are 0 for a 200 and 2 for any other status; an
                // exception sets only the result type, to 1, and leaves the elapsed time unset.
                monitor.setReturnCode(0);
                monitor.setResultType(0);
                result = getRespResult(reader, response);
            } else {
                monitor.setReturnCode(2);
                monitor.setResultType(2);
            }
            // Sampling is set only when a response arrives; the exception paths report without it.
            monitor.setSampling(2);

        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        Log.d(TAG, "result = " + result);
        // Reached on every outcome that is caught, including non-200 statuses and caught
        // exceptions, so each such call reports exactly one monitor entry.
        StatService.reportAppMonitorStat(ctx, monitor);
        return result;
    }

    /**
     * @param timeout
     *            超时
     */
    public static String get(Context ctx, String actionName, String uri, int timeout) {
        // Identical to the three-argument Context overload except that the client gets the given
        // timeout for connecting and reading; a timeout here is caught as an IOException, recorded
        // with result type 1, and the method returns "".
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        String result = "";
        StatAppMonitor monitor = new StatAppMonitor(actionName);
        long starttime = System.currentTimeMillis();
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet(uri);
        try {
        	request.addHeader("Accept-Encoding", "gzip,deflate");
            HttpResponse response = client.execute(request);
            Log.d(TAG, "StatusCode = " + response.getStatusLine().getStatusCode());
            long difftime = System.currentTimeMillis() - starttime;
            monitor.setMillisecondsConsume(difftime);
            if (response.getStatusLine().getStatusCode() == 200) {
                monitor.setReturnCode(0);
                monitor.setResultType(0);
                result = getRespResult(reader, response);
            } else {
                monitor.setReturnCode(2);
                monitor.setResultType(2);
            }
            monitor.setSampling(2);

        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        Log.d(TAG, "result = " + result);
        StatService.reportAppMonitorStat(ctx, monitor);
        return result;
    }

    public static String get(String uri, Map<String, String> params, String charEncoding) {
        // Appends the map as query parameters through paseMapParams, then issues the request with
        // the 15-second defaults; with an empty map the uri is requested unchanged.
        return get(paseMapParams(uri, params, charEncoding));
    }

    public static String get(Context ctx, String actionName, String uri, String charEncoding) {
        // Rebuilds the query the same way get(String, String) does, re-encoding each value after
        // its first '=', then sends it through the monitored Context overload with no explicit
        // timeout.
        StringBuilder sb = new StringBuilder();
        if (uri.contains("?")) {
            String[] url = uri.split("\\?");
            sb.append(url[0]).append("?");
            String[] params = url[1].split("&");
            for (String param : params) {
                String[] p = param.split("=", 2);
                try {
                    sb.append(p[0])
                            .append(p.length > 1 ? "=" + URLEncoder.encode(p[1], charEncoding) : "")
                            .append('&');
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        } else {
            sb.append(uri);
        }
        return get(ctx, actionName, sb.toString());
    }

    public static String get(Context ctx, String actionName, String uri, Map<String, String> params,
            String charEncoding) {
        // Same map expansion as the unmonitored overload, but the request is timed and reported
        // under actionName.
        String url = paseMapParams(uri, params, charEncoding);
        return get(ctx, actionName, url);
    }

    public static String post(Context ctx, String actionName, String uri, List<NameValuePair> params,
            String charEncoding) {
        // Sends params as a form-encoded body using charEncoding; the Context and actionName drive
        // the same monitor reporting and codes as the Context GET overloads.
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        String result = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(uri);
        // 使用 GZIP 压缩
        request.addHeader("Accept-Encoding", "gzip,deflate");
        StatAppMonitor monitor = new StatAppMonitor(actionName);
        long starttime = System.currentTimeMillis();
        try {
            // Built inside the try so that an unsupported charEncoding, which raises an
            // UnsupportedEncodingException and so an IOException, is caught: nothing is sent and
            // the monitor records result type 1.
            HttpEntity entity = new UrlEncodedFormEntity(params, charEncoding);
            request.setEntity(entity);
            HttpResponse response = client.execute(request);
            long difftime = System.currentTimeMillis() - starttime;
            monitor.setMillisecondsConsume(difftime);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.e(TAG, "post success");
                monitor.setReturnCode(0);
                monitor.setResultType(0);
                result = getRespResult(reader, response);
            } else {
                monitor.setReturnCode(2);
                monitor.setResultType(2);
            }
            monitor.setSampling(2);

        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            monitor.setResultType(1);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        StatService.reportAppMonitorStat(ctx, monitor);
        Log.d(TAG, "result = " + result);
        return result;
    }

    public static String post(String uri, List<NameValuePair> params, String charEncoding) {
        // Unmonitored form POST with no explicit timeouts; returns the body of a 200 response and
        // "" otherwise.
        Log.d(TAG, "uri = " + uri);
        BufferedReader reader = null;
        String result = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(uri);
        // 使用 GZIP 压缩
        request.addHeader("Accept-Encoding", "gzip,deflate");
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, charEncoding);
            request.setEntity(entity);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.e(TAG, "post success");
                result = getRespResult(reader, response);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        Log.d(TAG, "result = " + result);
        return result;
    }

    public static String paseMapParams(String uri, Map<String, String> params, String charEncoding) {
        // Keys are appended as given while values are URL-encoded with charEncoding; pairs follow
        // the map's iteration order.
        StringBuilder sb = new StringBuilder(uri);
        if (params.size() > 0) {
            // A uri that already carries a query gets '&', so the new pairs extend that query
            // rather than starting a second one.
            if (uri.contains("?")) {
                sb.append('&');
            } else {
                sb.append('?');
            }

            for (Map.Entry<String, String> param : params.entrySet()) {
                try {
                    sb.append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), charEncoding))
                            .append('&');
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /*
     * 读取响应内容，服务器返回GZip压缩的数据时先解压
     */
    private static String getRespResult(BufferedReader reader, HttpResponse response)
            throws IOException {
        // Only the first Content-Encoding header is checked, and any value containing "gzip"
        // selects decompression; other encodings, including deflate, are read as is.
        Header ceheader = response.getFirstHeader("Content-Encoding");
        if (ceheader != null && ceheader.getValue().contains("gzip")) {
            InputStream is = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                    new BufferedInputStream(is))));
        } else {
            // Without a charset argument the reader decodes with the platform default charset, not
            // the one the response declares.
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        }
        StringBuffer sb = new StringBuffer();
        String line = null;
        // readLine strips line terminators and the loop joins lines with nothing between them, so
        // a body "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the wrapped entity stream; a read failure propagates as
        // an IOException to the caller's catch.
        reader.close();
        return sb.toString();
    }
}
