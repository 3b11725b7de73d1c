package com.byh.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the base library's preferences: the login state and saved params. */
public class PreferencesUtil {

    private static final String KEY_LOGIN = "isLogin";
    private final SharedPreferences mPreferences;

    private PreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences("byh_library", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        return new PreferencesUtil(context.getApplicationContext());
    }

    public void setLogin(boolean login) {
        mPreferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public boolean isLogin() {
        return mPreferences.getBoolean(KEY_LOGIN, false);
    }

    public void saveParam(String key, Object value) {
        mPreferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public String getParam(String key) {
        return mPreferences.getString(key, "");
    }
}
