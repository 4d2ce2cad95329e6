package com.weltaria.common.login;

import android.content.Context;

import com.weltaria.ad.AdsContantReader;

public class LoginUtil {

    /**
     * The manifest meta-data loginType: 0 own dialog (the default), 1 none, 2 third-party SDK.
     */
    public static int getAppLoginType(Context context) {
        return AdsContantReader.getAdsContantValueInt("loginType", 0);
    }
}
