// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request on a background thread and reports the response body (as a UTF-8 String) or
 * the failure to the callback on the main thread.
 */
public class HttpUtils {

    /**
     * send returns nothing in this stub, whereas xUtils 2 returns an HttpHandler through which the
     * request can be cancelled; each call here also starts a thread of its own instead of going
     * through the library's shared executor.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder fullUrl = new StringBuilder(url);
                    if (params != null) {
                        for (String[] param : params.getQueryStringParams()) {
                            fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&');
                            fullUrl.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                                    .append(URLEncoder.encode(param[1], "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        final String message = code + " " + conn.getResponseMessage();
                        conn.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The HTTP status reaches the callback only inside the message
                                // text here; the HttpException of xUtils also carries it as its
                                // exception code.
                                callBack.onFailure(new HttpException(message), message);
                            }
                        });
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final String body = new String(out.toByteArray(), "UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only onSuccess or onFailure is ever called in this stub; xUtils also
                            // calls the callback's onStart and onLoading progress methods, which
                            // this callback does not have.
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }
}
