// Part of the small working OkGo replacement: a POST that sends its params form-encoded.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder newBuilder() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            form.add(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(url).post(form.build());
    }
}
