/*
 * Robolectric tests of AppsFlyerManager, read through the SDK's debug log captured by ShadowLog
 * and through UserApp's liveTime preferences. AppsFlyer is already started by UserApp.onCreate;
 * tests poll the log because the timer and SDK work on other threads, make the app foreground by
 * starting a GameAct, and seed liveTime before a new timer.
 */
package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.drarator.balls.bounce.GameAct;
import com.drarator.balls.bounce.R;
import com.weltaria.common.UserApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Events reaching AppsFlyer are seen in its own debug log. Every app start leaves a timer
 * thread behind; they write only to the current app and never reach a milestone here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest {

    private UserApp app;

    @Before
    public void setUp() {
        app = UserApp.curApp();
        // The debug log is what puts sent events into ShadowLog, which is all the assertions read.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    private static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static void waitForLog(String text) throws InterruptedException {
        // Polls up to 600 times every 50 ms, about 30 s, stopping early once the text appears; the
        // assert then names the missing text.
        for (int i = 0; i < 600 && !logs().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(text, logs().contains(text));
    }

    private static String sent(String event) {
        // The trailing newline makes the event name end the line, so time_level_1 does not match
        // time_level_10.
        return "sendTrackingWithEvent: " + event + "\n";
    }

    /** The app's start initialises AppsFlyer with the resource key and starts the timer. */
    @Test
    public void appStartInitialisesAppsFlyer() throws Exception {
        assertEquals(app.getString(R.string.appsflyer_key),
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        waitForLog("定时器轮询开始");
    }

    @Test
    public void backgroundTickAddsNothing() throws Exception {
        // No activity started, so the tick finds the app in background and liveTime stays unset.
        waitForLog("应用在后台结束此次轮询");
        assertEquals("0", app.getSharePrefParamValue("liveTime", "0"));
    }

    /** One foreground tick reaches the first phone milestone (1 minute). */
    @Test
    public void tickReportsMilestone() throws Exception {
        // From 40 one foreground tick reaches 60, the 1-minute milestone, so one report is counted
        // and the first events are sent.
        app.setSharePrefParamValue("liveTime", "40");
        Robolectric.buildActivity(GameAct.class).setup();
        // A new timer, started now that GameAct is visible.
        AppsFlyerManager.instance().startTimer(app);
        waitForLog("总上报的数量：1");
        assertEquals("60", app.getSharePrefParamValue("liveTime", ""));
        assertEquals("1", app.getSharePrefParamValue("liveTimeUpedCount", ""));
        assertEquals("0", app.getSharePrefParamValue("liveTimeDone", "0"));
        waitForLog(sent("time_level_1"));
        waitForLog(sent("time_level_2"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletUsesPadListAndFinishes() throws Exception {
        app.setSharePrefParamValue("liveTime", "100");
        Robolectric.buildActivity(GameAct.class).setup();
        AppsFlyerManager.instance().startTimer(app);
        waitForLog("数据已上报完成");
        assertEquals("1", app.getSharePrefParamValue("liveTimeDone", ""));
        waitForLog(sent("time_level_4"));

        // With liveTimeDone set, startTimer logs at once that all is done, so no waiting is
        // needed.
        ShadowLog.reset();
        AppsFlyerManager.instance().startTimer(app);
        assertTrue(logs().contains("所有需要统计的事件已经完成，不会再轮询1"));
    }

    /** A PLAYTIME id goes to AppsFlyer as id&&label with its revenue. */
    @Test
    public void playtimeEventIsSent() throws Exception {
        // The id matches regardless of case, and the value 123456 is sent as revenue 1.23.
        AppsFlyerManager.onEventDurationByAppsflyer(app, "playTime_level", "L1", 123456);
        waitForLog(sent("playTime_level&&L1"));
        waitForLog("\\\"af_revenue\\\":1.23");
        assertTrue(logs().contains("\\\"af_currency\\\":\\\"USD\\\""));
        assertTrue(logs().contains("\\\"af_quantity\\\":1"));
    }

    @Test
    public void onlyPlaytimeIdsAreSentWhileOpen() throws Exception {
        // Dropped: an empty id, a non-playtime id, and a playtime id while CloseAFEvent is "1";
        // sent once it is "0" again.
        AppsFlyerManager.onEventDurationByAppsflyer(app, "", "L1", 1000);
        AppsFlyerManager.onEventDurationByAppsflyer(app, "level_up", "L1", 1000);
        app.setSharePrefParamValue("CloseAFEvent", "1");
        AppsFlyerManager.onEventDurationByAppsflyer(app, "PLAYTIME_closed", "L1", 1000);
        app.setSharePrefParamValue("CloseAFEvent", "0");
        AppsFlyerManager.onEventDurationByAppsflyer(app, "PLAYTIME_open", "L1", 1000);
        waitForLog(sent("PLAYTIME_open&&L1"));
        assertFalse(logs().contains("level_up&&"));
        assertFalse(logs().contains("PLAYTIME_closed&&"));
    }
}
