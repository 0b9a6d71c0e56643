/*
 * Holds one process-wide requester: each call captures a token from one of three slots, builds the
 * URL and runs the blocking HttpURLConnection work on a cached thread pool. Every outcome, thrown
 * exceptions included, reaches the callback once through a main-looper Handler, so callbacks may
 * touch views. A 2xx reply delivers the body text, any other status a message with that status,
 * and an exception a message with status -1.
 */
package com.jaltato.hbcar.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltato.hbcar.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 平台HTTP请求：后台线程发送，主线程回调。
 * 设置Java系统属性 hbcar.http (如 http://127.0.0.1:PORT) 时，请求改发到该地址，路径和参数不变
 * (开头的"//"合为"/"，否则 "//v1/card" 会被当成主机名)。
 */
public class HttpLink {
    private final static String TAG = "HttpLink";
    private final static String HEADER_TOKEN = "Authorization";
    private static HttpLink sHttpLink;
    /**
     * Indexes 0 to 2; getCurToken reads slot 0, and a slot outside that range throws in the
     * calling thread.
     */
    private final String[] mTokens = new String[]{"", "", ""};
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg, int status);
    }

    private HttpLink() {
    }

    /**
     * The context argument is not used.
     */
    public static HttpLink getInstance(Context context) {
        if (sHttpLink == null) {
            synchronized (HttpLink.class) {
                if (sHttpLink == null) {
                    sHttpLink = new HttpLink();
                }
            }
        }
        return sHttpLink;
    }

    /**
     * 调用方只传 0（JSON），POST 的 Content-Type 固定为 JSON
     */
    public void setMediaType(int type) {
    }

    public void setHeaders(String token, int slot) {
        mTokens[slot] = token;
    }

    public String getCurToken() {
        return mTokens[0];
    }

    /**
     * @param reqType 1: POST jsonBody；0: GET，params作查询参数；3: GET
     */
    public <T> void requestAsyn(String url, int reqType, String jsonBody, HashMap<String, String> params, int tokenSlot, ReqCallBack<T> callBack) {
        // Read now, so a setHeaders after this call does not change an already queued request.
        final String token = mTokens[tokenSlot];
        mExecutor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                StringBuilder address = new StringBuilder(url);
                // reqType 0 appends params URL-encoded, e.g. {q=a b} gives "?q=a+b"; null params
                // throw inside the try and end in onReqFailed with -1.
                if (reqType == 0) {
                    String sep = "?";
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        address.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        sep = "&";
                    }
                }
                URL target = new URL(address.toString());
                String base = System.getProperty("hbcar.http");
                if (!TextUtils.isEmpty(base)) {
                    URL b = new URL(base);
                    // Protocol, host and port come from the override, and path with query from the
                    // request; a base without a port gives -1, which means the protocol default.
                    target = new URL(b.getProtocol(), b.getHost(), b.getPort(), target.getFile().replaceFirst("^/+", "/"));
                }
                conn = (HttpURLConnection) target.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // The header is left out when the slot is empty or null.
                if (!TextUtils.isEmpty(token))
                    conn.setRequestProperty(HEADER_TOKEN, token);
                if (reqType == 1) {
                    // A null jsonBody fails here and is reported with -1.
                    byte[] body = jsonBody.getBytes("UTF-8");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body);
                    }
                } else {
                    conn.setRequestMethod("GET");
                }
                // Sends the request and blocks until the status line arrives or the 30 s read
                // timeout passes.
                int status = conn.getResponseCode();
                if (status >= 200 && status < 300) {
                    String result = read(conn.getInputStream());
                    // The body text is handed over as T; no parsing happens here.
                    mHandler.post(() -> callBack.onReqSuccess((T) result));
                } else {
                    // The error body is not read; only the status code and reason phrase go back.
                    String msg = "服务器错误:" + status + " " + conn.getResponseMessage();
                    mHandler.post(() -> callBack.onReqFailed(msg, status));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "requestAsyn " + url + " : " + e);
                mHandler.post(() -> callBack.onReqFailed("网络请求失败:" + e.getMessage(), -1));
            } finally {
                // Runs after the result is posted, so the callback never needs the open
                // connection.
                if (conn != null)
                    conn.disconnect();
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes are collected first and decoded as UTF-8 once at the end, so a multi-byte
            // character split across two 4096-byte reads stays intact.
            while ((n = is.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
