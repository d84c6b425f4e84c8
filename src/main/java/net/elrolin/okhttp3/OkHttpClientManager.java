/*
 * Sends form POSTs asynchronously through one lazily created OkHttpClient and hands each outcome
 * to a MyResultCallback on the main thread. doPost builds the form and enqueues the call. The
 * OkHttp callback sends non-2xx codes, I/O errors and parse failures down one error path.
 * Successes become either the raw text or a fastjson object of the callback's type. Both paths
 * post a Runnable that calls onError or onResponse first and onAfter second.
 */
package net.elrolin.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 post 请求，结果在主线程交给 MyResultCallback
 */
public class OkHttpClientManager {

    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * Handler on the main Looper, so every MyResultCallback method runs on the main thread.
     */
    private Handler mDelivery;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls to postAsyn create only one client.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public static void postAsyn(String url, Map<String, String> params, MyResultCallback callback) {
        getInstance().doPost(url, params, callback);
    }

    private void doPost(String url, Map<String, String> params, final MyResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string; keys go in as given.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Throwing here sends a non-2xx answer into the same catch as a parse
                        // failure; onError then gets a message such as "HTTP 500".
                        throw new IOException("HTTP " + response.code());
                    }
                    String string = response.body().string();
                    // Identity check against the type MyResultCallback resolved, so a callback
                    // declared with String gets the body unchanged.
                    if (callback.mType == String.class) {
                        sendSuccessCallback(string, callback);
                    } else {
                        // Parses into the resolved Type, which may itself be generic, such as a
                        // List of beans; malformed JSON throws and ends in onError.
                        Object o = JSON.parseObject(string, callback.mType);
                        sendSuccessCallback(o, callback);
                    }
                } catch (Exception e) {
                    sendFailedCallback(request, e, callback);
                } finally {
                    // Closes the response on every path, after the body has been read.
                    response.close();
                }
            }
        });
    }

    private void sendFailedCallback(final Request request, final Exception e, final MyResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                // onAfter runs after onError in the same Runnable, so it sees whatever onError
                // changed.
                callback.onAfter();
            }
        });
    }

    /**
     * The callback is a raw MyResultCallback, so passing an Object to onResponse is an unchecked
     * call, and this annotation silences that warning.
     */
    @SuppressWarnings("unchecked")
    private void sendSuccessCallback(final Object object, final MyResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
                callback.onAfter();
            }
        });
    }
}
