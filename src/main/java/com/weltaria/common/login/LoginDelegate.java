/*
 * Receives a login's outcome: the user, or a failure code and message.
 */
package com.weltaria.common.login;

public interface LoginDelegate {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
