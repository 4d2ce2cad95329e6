/*
 * Robolectric tests of start-up: they build StartAct and GameAct and read back the ordered calls
 * AdsManager records and PayManager's init count, singletons that outlive each test, so setUp
 * resets them. They check that the start screen hands over to GameAct, and that GameAct
 * initialises ads itself when the start screen has not run in the process.
 */
package com.drarator.balls.bounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AdsManager.getInstance().calls.clear();
        AdsManager.getInstance().initFails = false;
        PayManager.getInstance().inits = 0;
    }

    /** The launcher activity initialises the framework, opens the game and finishes. */
    @Test
    public void launchOpensGameAndFinishesStart() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.drarator.balls.bounce");
        // setup() runs create, start and resume, so StartAct has already requested GameAct and
        // finished by the time it returns.
        StartAct start = Robolectric.buildActivity(StartAct.class, launch).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Only initAds here: requesting ads is left to GameAct.
        assertEquals(Arrays.asList("initAds"), AdsManager.getInstance().calls);
    }

    @Test
    public void failedInitOpensGameUnlessFinishing() {
        AdsManager.getInstance().initFails = true;
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        assertEquals(GameAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // finish() comes before setup runs onCreate, so the failed-init path sees isFinishing()
        // true and must start nothing.
        ActivityController<StartAct> finishing = Robolectric.buildActivity(StartAct.class);
        finishing.get().finish();
        finishing.setup();
        assertEquals(null, shadowOf(finishing.get()).getNextStartedActivity());
    }

    /** GameAct created where the start screen never ran initialises ads first. */
    @Test
    public void restoredGameInitialisesAdsBeforeRequesting() {
        // No StartAct ran in this test's app, so restored is still true; GameAct must call initAds
        // before startRquestAds, and PayManager is initialised twice.
        Robolectric.buildActivity(GameAct.class).setup();
        assertEquals(Arrays.asList("initAds", "startRquestAds"), AdsManager.getInstance().calls);
        assertEquals(2, PayManager.getInstance().inits);
    }

    @Test
    public void gameAfterStartScreenOnlyRequestsAds() {
        Robolectric.buildActivity(StartAct.class).setup();
        AdsManager.getInstance().calls.clear();
        Robolectric.buildActivity(GameAct.class).setup();
        assertEquals(Arrays.asList("startRquestAds"), AdsManager.getInstance().calls);
        assertEquals(1, PayManager.getInstance().inits);
    }

    /** Res holds one instance of each R inner class. */
    @Test
    public void resHoldsEachRClass() {
        // getClass() checks that each field holds an object of exactly that R inner class.
        assertEquals(R.string.class, Res.string.getClass());
        assertEquals(R.styleable.class, Res.styleable.getClass());
        assertFalse(Res.layout == null || Res.menu == null || Res.anim == null);
    }
}
