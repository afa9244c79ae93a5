/*
 * Sends form-encoded POST requests over HttpURLConnection and returns the parsed JSON reply in a
 * map under "json". post and postCommon both resolve server_url through getServerUrl, which also
 * stores it in serverUrl; sendUploadPost reads that stored value, so one of them must have run
 * earlier in the process. post lets failures propagate, while postCommon logs them and returns an
 * empty map, which BaseActivity.responseJson turns into an exception.
 */
package com.jy.heguo.common.utils;

import android.content.Context;
import android.util.Log;

import com.jy.heguo.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求。服务器地址取自字符串资源server_url；每次post/postCommon都会记下它，
 * 供没有Context参数的sendUploadPost使用。
 * 返回的HashMap不为null，成功时"json"为服务器返回的JSONObject。
 */
public class HttpUtils {

    private static final int TIMEOUT = 15000;

    /** 最近一次请求使用的server_url */
    private static volatile String serverUrl;

    /**
     * 旧接口："Controller/Action"，拼在server_url之后。网络或解析失败时抛出异常。
     */
    public static HashMap<String, Object> post(String path, HashMap<String, Object> params, Context ctx)
            throws IOException, JSONException {
        return request(getServerUrl(ctx) + path, params);
    }

    /**
     * 新接口：url不以http开头时拼在server_url之后。不抛异常，失败时返回不含"json"的map。
     */
    public static HashMap<String, Object> postCommon(String url, HashMap<String, Object> params, Context ctx) {
        try {
            // Any url starting with "http", https included, is used as given; any other url is
            // appended to server_url.
            if (!url.startsWith("http")) {
                url = getServerUrl(ctx) + url;
            }
            return request(url, params);
        } catch (Exception e) {
            Log.w("heguo", "postCommon " + url + " failed", e);
            return new HashMap<String, Object>();
        }
    }

    /**
     * 用七牛SDK上传文件，上传地址为server_url的主机与端口(http)。异步，结果交给handler。
     */
    public static void sendUploadPost(String filePath, String uptoken, UpCompletionHandler handler) {
        URI uri = URI.create(serverUrl);
        String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[] { host }))
                .useHttps(false)
                .build();
        new UploadManager(config).put(filePath, null, uptoken, handler, null);
    }

    private static String getServerUrl(Context ctx) {
        String url = ctx.getString(R.string.server_url);
        serverUrl = url;
        return url;
    }

    private static HashMap<String, Object> request(String url, HashMap<String, Object> params)
            throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // HashMap order is unspecified, so the parameter order in the body can vary; null values
        // are sent as empty strings, so {a=1, b=null} becomes "a=1&b=".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.toString().getBytes("UTF-8");
            // Fixed-length streaming sends the body with a Content-Length header instead of
            // buffering it first.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();

            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            // The reply must be a JSON object; a JSON array or plain text makes the JSONObject
            // constructor throw JSONException.
            resultMap.put("json", new JSONObject(buf.toString("UTF-8")));
            return resultMap;
        } finally {
            // Runs in finally, so the connection is released on success and on every exception.
            conn.disconnect();
        }
    }
}
