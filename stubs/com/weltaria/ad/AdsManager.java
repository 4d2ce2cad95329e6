package com.weltaria.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service: it shows no ads and only keeps what it was asked, in order.
 * initAds succeeds unless a test's own call set initFails.
 */
public class AdsManager {

    private static final AdsManager instance = new AdsManager();

    public final List<String> calls = new ArrayList<String>();
    public boolean initFails;

    public static AdsManager getInstance() {
        return instance;
    }

    public boolean initAds(Context context) {
        calls.add("initAds");
        return !initFails;
    }

    public void startRquestAds(Context context) {
        calls.add("startRquestAds");
    }
}
