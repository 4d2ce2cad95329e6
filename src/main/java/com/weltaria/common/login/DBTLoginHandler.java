/*
 * Adapts ShareSDK's sign-in listener to a LoginCallback: a completed action becomes a UserInfo
 * with the platform's user id and name and the type fixed at construction, and an error becomes
 * onFailed.
 */
package com.weltaria.common.login;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Turns a platform's answer into a UserInfo of the given type.
 */
public class DBTLoginHandler implements PlatformActionListener {

    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onFailed(String code, String errorMsg);
    }

    private UserInfo.UserType type;
    private LoginCallback callback;

    public DBTLoginHandler(UserInfo.UserType type, LoginCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = platform.getUserId();
        userInfo.nickName = platform.getUserName();
        userInfo.type = type;
        callback.onSuccess(userInfo);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The code passed on is the action number as text, not an error code; the message is
        // whatever the throwable carries, possibly null.
        callback.onFailed(String.valueOf(action), throwable.getMessage());
    }
}
