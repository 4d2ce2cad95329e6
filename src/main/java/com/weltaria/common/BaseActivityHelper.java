package com.weltaria.common;

public class BaseActivityHelper {

    /**
     * The online config value saved under key, "" when there is none.
     */
    public static String getOnlineConfigParams(String key) {
        return UserApp.curApp().getSharePrefParamValue(key, "");
    }
}
