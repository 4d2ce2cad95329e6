package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK: one Platform per name.
 */
public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Any name gets a Platform in this stub, made on first use and returned again later; ShareSDK
     * itself gives null for a platform it does not have.
     */
    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            platforms.put(name, new Platform());
        }
        return platforms.get(name);
    }
}
