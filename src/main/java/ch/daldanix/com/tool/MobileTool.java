/*
 * Builds a device id from Build fields alone; each UUID half is a 32-bit String hash widened to
 * long, so the id changes when any of those fields changes.
 */
package ch.daldanix.com.tool;

import android.os.Build;

import java.util.UUID;

/**
 * 设备相关的工具
 */
public class MobileTool {

    /**
     * 由设备的硬件信息得到一个不需要权限的设备号, 同一台设备每次相同
     */
    public static String getUniquePsuedoID() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(hardware.hashCode(), (Build.FINGERPRINT + Build.ID).hashCode()).toString();
    }
}
