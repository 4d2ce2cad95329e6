/*
 * Welcome screen that opens GameAct once its initialization ends, whether it succeeded or failed;
 * on failure it does so only if the screen isn't already finishing.
 */
package com.drarator.balls.bounce;

import com.weltaria.common.UserApp;
import com.weltaria.game.WelcomeGameAct;

public class StartAct extends WelcomeGameAct {

    @Override
    public void initSuccess() {
        UserApp.startActivity(this, GameAct.class, true, null);
    }

    @Override
    public void initFail() {
        if(!isFinishing()){
            UserApp.startActivity(this, GameAct.class, true, null);
        }
	}

}
