/*
 * Sets up AppsFlyer tracking and reports play-time milestones to it. init reads the dev key from
 * the appsflyer_key string resource, starts tracking with a listener that only logs attribution
 * results, and starts the milestone timer on the singleton. The timer loads phone or tablet
 * milestones from the AppUserTimeConfig.json asset. Each foreground tick adds 20 seconds to a
 * stored total and sends a milestone's level events when the total comes within 10 seconds of it.
 * Shared preferences keep the total (liveTime), the sent count (liveTimeUpedCount) and a done flag
 * (liveTimeDone), so progress survives restarts.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppsFlyerManager {

    private static final String TAG = "AppsFlyerManager";

    /**
     * Tick period in seconds, and also the seconds added to the stored total on each foreground
     * tick.
     */
    private static final int DTIME = 20;

    private static final Object lock = new Object();
    private static AppsFlyerManager instance;

    /**
     * Creates the single instance lazily; the second null check inside the lock keeps two racing
     * callers from both constructing it.
     */
    public static AppsFlyerManager instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppsFlyerManager();
                }
            }
        }
        return instance;
    }

    public static void init(Application application) {
        String appsflyerKey = application.getResources().getString(CtUrlHelper.getIdByName("string", "appsflyer_key"));

        UserApp.LogD(TAG, "初始化AppsFlyer");
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                UserApp.LogD(TAG, "onInstallConversionDataLoaded:  " + map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                UserApp.LogD(TAG, "onInstallConversionFailure:  " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                UserApp.LogD(TAG, "onAppOpenAttribution:  " + map);
            }

            @Override
            public void onAttributionFailure(String s) {
                UserApp.LogD(TAG, "onAttributionFailure:  " + s);
            }
        };
        AppsFlyerLib.getInstance().init(appsflyerKey, conversionDataListener, application);
        AppsFlyerLib.getInstance().startTracking(application);

        AppsFlyerManager.instance().startTimer(application);
    }

    /**
     * Does nothing for an empty id or when the online parameter CloseAFEvent is "1". Only ids
     * starting with PLAYTIME, in any letter case, are sent, named as the original id joined to the
     * label with "&&". af_revenue uses integer division to seconds, then a float division: 125500
     * ms gives 125 s, then 1.25. A random UUID key with value 1 is also added.
     */
    public static void onEventDurationByAppsflyer(Context mContext, String event_id, String label, int duration) {
        if (event_id.isEmpty())
            return;
        String isClose = BaseActivityHelper.getOnlineConfigParams("CloseAFEvent");
        if (!"1".equals(isClose)) {
            String event_name = event_id.toUpperCase();
            UserApp.LogD(TAG, String.format("AppsFlyer上传时长:%d", duration));

            if (event_name.startsWith("PLAYTIME")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(UUID.randomUUID().toString(), 1);
                eventValue.put("af_revenue", duration / 1000 / 100f);
                eventValue.put("af_currency", "USD");
                eventValue.put("af_quantity", 1);
                AppsFlyerLib.getInstance().trackEvent(mContext,
                        event_id + "&&" + label, eventValue);
            }

        }
    }

    /**
     * 启动定时器，进行统计的
     */
    public void startTimer(Context context) {
        // Returns after only a log when the done flag is set. Otherwise it resumes from the stored
        // total and count.
        String isDone = UserApp.curApp().getSharePrefParamValue("liveTimeDone", "0");
        if ("0".equals(isDone)) {
            AppsFlyerStatis statisBean = getAppsFlyerStatis();
            ArrayList<AppsFlyerStatis.EventItem> needUpEventList;
            // Tablet milestones are used only when the pad list is non-empty and the screen is
            // large or bigger; in every other case the phone list is used.
            if (statisBean.getPad() != null && !statisBean.getPad().isEmpty() && isTabletDevice(UserApp.curApp())) {
                log("判断手机类型是平板，启用平板的配置数据");
                needUpEventList = statisBean.getPad();
            } else {
                log("判断手机类型是手机，启用手机的配置数据");
                needUpEventList = statisBean.getPhone();
            }
            log("配置的的数据条数：" + needUpEventList.size());
            String upedCount = UserApp.curApp().getSharePrefParamValue("liveTimeUpedCount", "0");
            log("已上传的数据条数：" + upedCount);
            // The stored count only decides whether polling starts; each tick still scans the
            // whole list.
            int uc = Integer.valueOf(upedCount);
            if (uc < needUpEventList.size()) {
                String oldLiveTime = UserApp.curApp().getSharePrefParamValue("liveTime", "0");
                // Each call creates its own single-thread scheduler: the first run is immediate,
                // then one every 20 s, until every milestone is reported.
                ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
                SyncTask task = new SyncTask(oldLiveTime, needUpEventList, uc, timer);
                timer.scheduleAtFixedRate(task, 0, DTIME * 1000, TimeUnit.MILLISECONDS);
            } else {
                log("所有需要统计的事件已经完成，不会再轮询2");
            }
        } else {
            log("所有需要统计的事件已经完成，不会再轮询1");
        }
    }

    /**
     * 定时器任务
     */
    private class SyncTask extends TimerTask {

        private String liveTime;
        private ArrayList<AppsFlyerStatis.EventItem> needUpEventList;
        /**
         * Running total in seconds; it stays null until the first foreground tick parses liveTime.
         */
        private Long liveTimS;
        private int upedCount;
        private boolean isFirstOnce;
        private ScheduledExecutorService timer;

        public SyncTask(String liveTime, ArrayList<AppsFlyerStatis.EventItem> needUpEventList, int upedCount, ScheduledExecutorService timer) {
            this.timer = timer;
            this.liveTime = liveTime;
            this.upedCount = upedCount;
            this.needUpEventList = needUpEventList;
            this.isFirstOnce = true;
        }

        @Override
        public void run() {
            try {
                log("定时器轮询开始，当前系统时间:" + System.currentTimeMillis());
                // Background ticks add nothing, so only foreground time accumulates, in 20-second
                // steps.
                if (UserApp.isBackground()) {
                    log("应用在后台结束此次轮询");
                    return;
                }
                // The first foreground tick only loads the stored total. For example, a stored 100
                // stays 100 until the next tick makes it 120.
                if (isFirstOnce) {
                    isFirstOnce = false;
                    liveTimS = Long.valueOf(liveTime);
                    log("第一次运行，获取上次在线时长（秒）：" + liveTimS);
                    return;
                }
                liveTimS = liveTimS + DTIME;
                log("当前累计在线时长（秒）：" + liveTimS);
                //保存当前累计在线时长
                UserApp.curApp().setSharePrefParamValue("liveTime", liveTimS + "");
                log("将当前在线时长写入手机保存：" + liveTimS);
                for (AppsFlyerStatis.EventItem temp : needUpEventList) {
                    // minTime is in minutes. A milestone matches when its seconds lie in (total -
                    // 10, total + 10], a 20-wide window that 20-second steps hit once. For
                    // example, minTime 1.5 gives 90 s, which matches at total 80 because 90 is in
                    // (70, 90], and not at 100.
                    Double needUpTime = temp.getMinTime() * 60;
                    if (needUpTime > liveTimS - 10 && needUpTime <= liveTimS + 10) {
                        log("捕获配置数据与当前在线时长一致开始统计");
                        // Each string is parsed as an int level. A non-number throws into the
                        // catch below, so that tick neither counts the milestone nor checks for
                        // completion.
                        for (String pLevel : temp.getEvents()) {
                            //统计事件；
                            onEventTimeStaticByAppsflyer(UserApp.curApp(), Integer.valueOf(pLevel));
                        }
                        log("捕获配置数据与当前在线时长一致统计结束");
                        upedCount += 1;

                        UserApp.curApp().setSharePrefParamValue("liveTimeUpedCount", upedCount + "");
                        log("总上报的数量：" + upedCount);
                        log("剩余报的数量：" + (needUpEventList.size() - upedCount));
                        // At most one milestone is counted per tick.
                        break;
                    }
                }

                // Once all are reported this timer stops, and the done flag keeps the next
                // startTimer call from polling.
                if (needUpEventList.size() == upedCount) {
                    UserApp.curApp().setSharePrefParamValue("liveTimeDone", "1");
                    timer.shutdown();
                    log("数据已上报完成");
                }
            } catch (Exception e) {
                log("定时器出现异常" + e.getMessage());
            }
        }
    }

    /**
     * 上报在线时长对应的关卡事件
     */
    public void onEventTimeStaticByAppsflyer(Context context, int pLevel) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", pLevel);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);

        Map<String, Object> eventValue2 = new HashMap<String, Object>();
        eventValue2.put("up", 1);
        AppsFlyerLib.getInstance().trackEvent(context, "time_level_" + pLevel, eventValue2);
        log("上报给服务器事件：" + pLevel);
    }

    private void log(String msg) {
        UserApp.LogD(TAG, msg);
    }

    /**
     * Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
     */
    private boolean isTabletDevice(Context context) {
        //the screen size will be Configuration.SCREENLAYOUT_SIZE_LARGE(3) or larger.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lines are joined without line breaks before Gson parses them. The streams are closed either
     * way; an IOException leaves the result null.
     */
    private AppsFlyerStatis getAppsFlyerStatis() {
        AppsFlyerStatis statisBean = null;
        try (InputStream is = UserApp.curApp().getAssets().open("AppUserTimeConfig.json");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {
            String result = "";
            String line;
            while ((line = br.readLine()) != null) {
                result += line;
            }
            log("解析配置数据成功：" + result);
            statisBean = new Gson().fromJson(result, AppsFlyerStatis.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return statisBean;
    }

}
