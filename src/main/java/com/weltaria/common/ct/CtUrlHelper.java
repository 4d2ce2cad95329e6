/*
 * Looks up a resource id by type and name in the app's package; 0 when none matches.
 */
package com.weltaria.common.ct;

import com.weltaria.common.UserApp;

public class CtUrlHelper {

    public static int getIdByName(String type, String name) {
        UserApp app = UserApp.curApp();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
