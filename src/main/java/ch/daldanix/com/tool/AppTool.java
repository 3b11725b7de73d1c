/*
 * Reads the app's versionName from PackageManager, and returns an empty string if the app's own
 * package cannot be found.
 */
package ch.daldanix.com.tool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息的工具
 */
public class AppTool {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
