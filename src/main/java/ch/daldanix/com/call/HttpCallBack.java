/*
 * Adapts EngineCallBack to typed results. Before each request it adds phone and deviceId from
 * PreferencesUtil to the parameter map. On success it parses the body with fastjson into the type
 * argument T and calls onSuccess(T). Engine errors, parse failures and null parse results all end
 * in onError(Exception, String).
 */
package ch.daldanix.com.call;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.byh.library.http.EngineCallBack;
import com.byh.library.util.PreferencesUtil;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * 网络请求的回调: 每个请求都带上保存的手机号和设备号, 返回的内容用 fastjson 转成 T;
 * 转换不了的内容连同原文交给 onError
 */
public abstract class HttpCallBack<T> implements EngineCallBack {

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        PreferencesUtil preferences = PreferencesUtil.getInstance(context);
        params.put("phone", preferences.getParam("phone"));
        params.put("deviceId", preferences.getParam("deviceId"));
    }

    @Override
    public void onError(Exception e) {
        // Engine errors carry no response text, so result is null here.
        onError(e, null);
    }

    @Override
    public void onSuccess(String result) {
        T entry;
        try {
            // T is read from the generic superclass, so the concrete class must name it directly,
            // as new HttpCallBack<QuestionListEntry>() { } does; otherwise the cast throws and
            // ends up in the catch below.
            entry = JSON.parseObject(result, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (RuntimeException e) {
            onError(e, result);
            return;
        }
        // A null parse result is reported as an error, so onSuccess(T) always receives a non-null
        // entry.
        if (entry == null) {
            onError(new IllegalStateException("empty response"), result);
        } else {
            onSuccess(entry);
        }
    }

    public abstract void onError(Exception e, String result);

    public abstract void onSuccess(T result);
}
