/*
 * Gives the policy page URL kept in the policy_url string resource.
 */
package com.weltaria.game;

import android.content.Context;

public class GameActHelper {

    public static String getPolicyUrl(Context context) {
        return context.getString(R.string.policy_url);
    }
}
