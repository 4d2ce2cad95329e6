package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK sign-in platform. No service is reached: the account is the one a
 * test's own call put in userId and userName, and none is signed in otherwise.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    public String userId;
    public String userName;
    private PlatformActionListener listener;

    public boolean isAuthValid() {
        return userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        userId = null;
        userName = null;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Answers on the main looper, after this call returns.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (userId != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("not signed in"));
                }
            }
        });
    }
}
