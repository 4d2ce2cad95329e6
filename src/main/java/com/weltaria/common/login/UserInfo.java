/*
 * Plain holder of a signed-in user's id, nickname and sign-in kind.
 */
package com.weltaria.common.login;

public class UserInfo {

    public enum UserType {
        QQ, WECHAT, TOURIST
    }

    public String userId;
    public String nickName;
    public UserType type;
}
