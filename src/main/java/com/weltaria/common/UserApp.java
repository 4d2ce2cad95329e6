/*
 * Application subclass that other code reaches through the static curApp, set in onCreate, so the
 * static helpers here need onCreate to have run. It counts started activities to tell foreground
 * from background, starts AppsFlyer tracking, and wraps logging, toasts, the device id, activity
 * launches and private string preferences.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.third.manager.AppsFlyerManager;

public class UserApp extends Application {

    private static final String TAG = "UserApp";
    private static UserApp app;

    /**
     * Stays true until the start screen (WelcomeGameAct) runs in this process.
     */
    public boolean restored = true;
    /**
     * Started minus stopped activities, changed only by the lifecycle callbacks below; volatile so
     * a read from another thread sees the latest value.
     */
    private volatile int startedActivities;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Switching between the app's own activities keeps the count above zero, as Android starts
        // the next activity before it stops the previous one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Runs after app is set, so curApp() already returns this instance during it.
        AppsFlyerManager.init(this);
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * True while none of the app's activities is started.
     */
    public static boolean isBackground() {
        return app.startedActivities <= 0;
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showToast(String msg) {
        showToast(app, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getDeviceId(boolean unused) {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * finish runs after startActivity, so the caller closes only once the next screen has been
     * requested.
     */
    public static void startActivity(Activity activity, Class<?> cls, boolean finish, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Setter and getter share one private file named by TAG; apply() makes a value readable at
     * once and writes it to disk in the background.
     */
    public String getSharePrefParamValue(String key, String defValue) {
        return getSharedPreferences(TAG, MODE_PRIVATE).getString(key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
