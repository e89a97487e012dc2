// Part of the small working OkGo replacement: hears a request's body as text, on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    /** A failed request (no answer, a non-2xx code or a bad url); logs the cause. */
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed", response.getException());
    }
}
