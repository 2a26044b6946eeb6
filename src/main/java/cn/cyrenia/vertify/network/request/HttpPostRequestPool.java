/*
 * Sends a JSON string as the body of a POST on a background thread and passes the raw reply text
 * to the handler.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Handler;

/**
 * JSON POST 请求
 */
public class HttpPostRequestPool extends WebServiceRequest {

    private final String url;
    private final String json;

    public HttpPostRequestPool(int requestCode, String url, Handler handler, String json) {
        super(requestCode, handler);
        this.url = url;
        this.json = json;
    }

    @Override
    protected String request() throws Exception {
        // post appends url to HQCHApplication.IP_CMS, so url must be a path, not a full address.
        return post(url, "application/json; charset=utf-8", null, json);
    }
}
