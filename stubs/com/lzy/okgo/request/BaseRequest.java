// Part of the small working OkGo replacement: what GET and POST requests share (tag, params, headers, execute).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** A null value (e.g. no cookies for the page) sends no header. */
    public R headers(String key, String value) {
        if (value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    /** The OkHttp request with url, params, headers and tag; throws IllegalArgumentException for a bad url. */
    public Request toRequest() {
        return newBuilder().headers(headers.build()).tag(tag).build();
    }

    abstract Request.Builder newBuilder();

    /** Runs on OkHttp's background executor; the callback hears the outcome on the main thread. */
    public void execute(final StringCallback callback) {
        try {
            OkGo.getInstance().getOkHttpClient().newCall(toRequest()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, null, e);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try (okhttp3.Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("HTTP " + r.code() + " for " + url);
                        }
                        deliver(callback, r.body().string(), null);
                    } catch (IOException e) {
                        deliver(callback, null, e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            deliver(callback, null, e);
        }
    }

    /**
     * Only onSuccess or onError is ever called. The library's callbacks also hear onStart before
     * the request and onFinish after it.
     */
    private static void deliver(final StringCallback callback, final String body, final Throwable e) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Response<String> response = new Response<>(body, e);
                if (e == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
