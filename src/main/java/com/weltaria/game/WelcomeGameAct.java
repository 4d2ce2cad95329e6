package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.common.UserApp;

/**
 * The start screen: initialises ads, then hands over to initSuccess, or initFail when that failed.
 */
public abstract class WelcomeGameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserApp.curApp().restored = false;
        if (AdsManager.getInstance().initAds(this)) {
            initSuccess();
        } else {
            initFail();
        }
    }

    public abstract void initSuccess();

    public abstract void initFail();
}
