/*
 * Starts the Cocos2d-x game activity and sets up ads and payment when it is created. If the app
 * reports a restored state, ads and payment are initialized first, so payment init then runs a
 * second time.
 */
package com.drarator.balls.bounce;

import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(UserApp.curApp().isRestored()){
			AdsManager.getInstance().initAds(this);
			 PayManager.getInstance().init(this);
		 }

        AdsManager.getInstance().startRquestAds(this);
        PayManager.getInstance().init(this);
	}
	
}
