/*
 * Blocking GET and form POST helpers over one shared OkHttpClient with 10-second connect and read
 * timeouts. Both build a Request and pass it to execute. execute returns the body text only for a
 * successful response and null for anything else.
 */
package com.jaldevo.paotui.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的 get / post 请求，在子线程里调用
 */
public class HttpUtils {

    /**
     * The params text goes out as its UTF-8 bytes with no further encoding, so callers encode
     * values themselves.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * @return 返回的内容，没有连上时为 null
     */
    public static String doGet(String url) {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request);
    }

    /**
     * @param params 形如 "&mid=1&x=y"，作为表单内容发送
     * @return 返回的内容，没有连上时为 null
     */
    public static String doPost(String url, String params) {
        // A null params string sends an empty body rather than failing.
        RequestBody body = RequestBody.create(FORM, params == null ? "" : params);
        Request request = new Request.Builder().url(url).post(body).build();
        return execute(request);
    }

    private static String execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // isSuccessful covers codes 200 to 299. Any other code falls through to null, the same
            // as an exception, so callers cannot tell a server error from a lost connection.
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                // Closing in finally releases the connection even when reading throws; string()
                // has already read the whole body by then.
                response.close();
            }
        }
        return null;
    }
}
