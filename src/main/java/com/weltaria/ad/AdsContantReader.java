/*
 * Reads integer settings from the app's manifest meta-data, falling back to the caller's default.
 */
package com.weltaria.ad;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.UserApp;

public class AdsContantReader {

    /**
     * The int meta-data of that name in the app's manifest, defValue when absent.
     */
    public static int getAdsContantValueInt(String key, int defValue) {
        UserApp app = UserApp.curApp();
        try {
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(key)) {
                // A key holding another type reads as 0, not defValue, since Bundle.getInt returns
                // 0 on a type mismatch.
                return metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return defValue;
    }
}
