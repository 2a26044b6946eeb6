/*
 * Base for every request. A subclass supplies request, which builds and sends one HTTP call, and
 * run executes it on a shared thread pool and posts the outcome to the caller's Handler. The
 * message's what is the request code, and its soresult string is the reply text: NO_DATA for a
 * null or empty reply, or WEB_ERROR for any exception. Callers create a request and pass it to
 * doRequest. post is the shared HTTP helper that subclasses call.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cyrenia.ckj11017712.HQCHApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程发送，结果以 Message 交给 handler（what 为请求码，数据 "soresult" 为结果）
 */
public abstract class WebServiceRequest implements Runnable {

    /** 返回为空 */
    public static final String NO_DATA = "NO_DATA";
    /** 请求失败 */
    public static final String WEB_ERROR = "WEB_ERROR";

    /**
     * One cached pool shared by every request. Threads are created as needed and reused when idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final int requestCode;
    protected final Handler handler;

    protected WebServiceRequest(int requestCode, Handler handler) {
        this.requestCode = requestCode;
        this.handler = handler;
    }

    /**
     * Runs the request passed in, not necessarily this one. Callers pass the same object.
     */
    public void doRequest(WebServiceRequest request) {
        EXECUTOR.execute(request);
    }

    /**
     * 发送并返回结果文本
     */
    protected abstract String request() throws Exception;

    @Override
    public void run() {
        String result;
        try {
            result = request();
            // A missing reply and an empty reply are reported the same way.
            if (result == null || result.length() == 0) {
                result = NO_DATA;
            }
        } catch (Exception e) {
            result = WEB_ERROR;
        }
        // Sent whether the request succeeded or failed, so each run delivers one message to the
        // handler.
        Message msg = handler.obtainMessage(requestCode);
        Bundle bundle = new Bundle();
        bundle.putString("soresult", result);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * POST 到 HQCHApplication.IP_CMS + path，返回应答正文
     */
    protected static String post(String path, String contentType, String soapAction, String body) throws Exception {
        return post(path, contentType, soapAction, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static String post(String path, String contentType, String soapAction, byte[] body) throws Exception {
        // Every path is relative to IP_CMS, so these helpers cannot post to any other host.
        HttpURLConnection conn = (HttpURLConnection) new URL(HQCHApplication.IP_CMS + path).openConnection();
        // Waits up to 10 seconds to connect and up to 20 seconds for each read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        if (soapAction != null) {
            conn.setRequestProperty("SOAPAction", soapAction);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        // Any status other than 200 becomes an exception, which run turns into WEB_ERROR.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects the whole body first, then decodes it as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
