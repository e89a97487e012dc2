// Part of the small working OkGo replacement: a GET whose params go into the query.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder newBuilder() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            query.addQueryParameter(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(query.build());
    }
}
