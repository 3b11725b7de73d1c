package com.byh.library.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Stand-in for the base library's toast helpers. */
public class ToastTool {

    /** Toasts the message and returns true when the string is empty. */
    public static boolean checkStrEmpty(Context context, String str, String message) {
        if (TextUtils.isEmpty(str)) {
            toastByTag(context, message);
            return true;
        }
        return false;
    }

    public static void toastByTag(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
