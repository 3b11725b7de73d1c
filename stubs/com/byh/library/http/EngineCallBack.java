package com.byh.library.http;

import android.content.Context;

import java.util.Map;

/** Stand-in for the base library's request callback, implemented by the app's call classes. */
public interface EngineCallBack {

    /** Runs on the calling thread before the request is sent; may add params. */
    void onPreExecute(Context context, Map<String, Object> params);

    /** The request failed; runs on the main thread. */
    void onError(Exception e);

    /** The response body; runs on the main thread. */
    void onSuccess(String result);
}
