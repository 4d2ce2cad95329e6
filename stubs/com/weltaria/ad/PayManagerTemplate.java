package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;

/**
 * Stand-in for the billing channel and its SDK login. Nobody is signed in unless a test's own
 * call set user; thirdUserLogin then answers onLoginFailed.
 */
public class PayManagerTemplate {

    private static final PayManagerTemplate instance = new PayManagerTemplate();

    public int inits;
    public UserInfo user;

    public static PayManagerTemplate getInstance() {
        return instance;
    }

    public void init(Context context, boolean showLogin) {
        inits++;
    }

    public void thirdUserLogin(LoginDelegate delegate) {
        if (user != null) {
            delegate.onLoginSuccess(user);
        } else {
            delegate.onLoginFailed(-1, "not signed in");
        }
    }
}
