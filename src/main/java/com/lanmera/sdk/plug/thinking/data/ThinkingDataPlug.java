/*
 * Bridges the host SDK's custom events, lifecycle callbacks and ad results to the
 * ThinkingAnalytics SDK. attachBaseContext registers a report plug that forwards custom events and
 * user properties into track and setUserProperties. onActivityCreate reads meta params, builds the
 * analytics instance, enables auto-tracking, replays events queued before the instance existed,
 * subscribes to ad results and tags the user as new or old. Every event goes through track, which
 * drops events whose level is below the configured report level, remembers the last event sent,
 * and queues events while thinkingAnalytics is still null. onActivityStop emits a hide event that
 * carries that last event.
 */
package com.lanmera.sdk.plug.thinking.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.ISdkADListener;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.utils.GUtils;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataPlug implements IPlug {

    /**
     * Null until onActivityCreate finds a non-empty app id; while null, track queues events and
     * setUserProperties does nothing.
     */
    public ThinkingAnalyticsSDK thinkingAnalytics;
    /**
     * Taken from TKDA_CHANNEL or set to "_default"; it is assigned before the app id check and
     * read by setProperties as both a super property and a user property.
     */
    public String channel;
    // activity stop 需要携带最后一个事件名和参数
    public String lastEventName;
    /**
     * Holds the same JSONObject reference that was passed to track, and is updated only for events
     * that pass the level check and reach the SDK.
     */
    public JSONObject lastEventProperties;

    /**
     * Pairs a name with its properties for an event tracked before the analytics instance exists.
     */
    public class PendingEvent {
        public String eventName;
        public JSONObject properties;

        public PendingEvent(String eventName, JSONObject properties) {
            this.eventName = eventName;
            this.properties = properties;
        }
    }

    /**
     * Static, so the queue is shared by every instance of the plug; it is replayed and cleared
     * once onActivityCreate finishes initialization.
     */
    public static List<PendingEvent> pendingEvents = new ArrayList<>();

    @Override
    public String getName() {
        return "thinking_data";
    }

    public ThinkingDataPlug() {
    }

    /**
     * Formats the current time with the given pattern and Locale.CHINA; setProperties uses it for
     * RegisterTime.
     */
    public String getTodayData(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void attachBaseContext(Context context) {
        // Registered before any activity exists, so custom events arriving this early reach track
        // while thinkingAnalytics is null and are queued.
        XASdk.Inst().addRepartPlug(new IReportPlug() {
            @Override
            public void customEvent(String eventName, JSONObject eventProperties) {
                // Events sent without an explicit level default to 5.
                track(5, eventName, eventProperties);
            }

            @Override
            public void customEvent(int level, String eventName, JSONObject eventProperties) {
                track(level, eventName, eventProperties);
            }

            @Override
            public void setUserProperty(JSONObject jsonObject) {
                setUserProperties(jsonObject);
            }
        });
    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

        // Missing keys keep their defaults: empty app id, empty server URL, channel "_default",
        // and ad events enabled.
        XAParams params = XASdk.Inst().getMetaParams();
        String app_id = "";
        String server_url = "";

        if (params.contains("TKDA_APPID")) {
            app_id = params.getString("TKDA_APPID");
        }
        if (params.contains("TKDA_SERVEL_URL")) {
            server_url = params.getString("TKDA_SERVEL_URL");
        }
        if (params.contains("TKDA_CHANNEL")) {
            channel = params.getString("TKDA_CHANNEL");
        } else {
            channel = "_default";
        }
        boolean isAdEvent = true;
        if (params.contains("IS_AD_EVENT")) {
            isAdEvent = params.getBoolean("IS_AD_EVENT");
        }
        // Without an app id the method returns here: no instance, no auto-tracking, no ad listener
        // and no user type, so events keep piling up in pendingEvents.
        if (TextUtils.isEmpty(app_id)) return;
        // An empty server URL falls back to a built-in default endpoint.
        if (TextUtils.isEmpty(server_url)) {
            server_url = "https://data.analytics.example/";
        }

        // thinkingAnalytics is still null at this point, so this "start" event is queued and only
        // sent during the replay below.
        trackInit("start");

        TDConfig config = TDConfig.getInstance(XASdk.Inst().getContext(), app_id, server_url);


        thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(config);

        // Must come after sharedInstance because setProperties uses thinkingAnalytics without a
        // null check.
        setProperties();

        ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        // Screen views and clicks are auto-tracked only when the report level is 5 or lower, the
        // same condition under which track lets level-5 events through; with level 6 they are left
        // out.
        long control = XASdkAD.Inst().getControl().getEventReportLevel();
        if (control <= 5) {
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        }
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        thinkingAnalytics.enableAutoTrack(eventTypeList);

        // Sent directly now, so in the event stream "success" comes before the queued "start"
        // event.
        trackInit("success");
        // Every queued event is replayed at level 5, whatever level it was queued with, and is
        // filtered against the current report level.
        if (pendingEvents.size() > 0) {
            for (PendingEvent evt : pendingEvents) {
                track(5, evt.eventName, evt.properties);
            }
            pendingEvents.clear();
        }

        // Captured once here; the listener uses this value for every later callback.
        final boolean reportEventEnable = XASdkAD.Inst().getControl().getReportEventEnable();
        if (isAdEvent) {
            XASdkAD.Inst().addListener(new ISdkADListener() {
                @Override
                public void onResult(int event, Object param) {
                    // A null param or disabled reporting drops the callback; otherwise param is
                    // cast to XASdkADEvent.
                    if (!reportEventEnable || param == null) {
                        return;
                    }
                    XASdkADEvent xaAdEvent = (XASdkADEvent) param;
                    // Codes not listed are ignored; 1002 emits both a hide event and an ad_revenue
                    // event, while 1008 emits only ad_revenue.
                    switch (event) {
                        case 1001:
                            trackAdSuccess(ThinkingDataPlug.this, xaAdEvent, "play");
                            break;
                        case 1002:
                            trackAdEvent(ThinkingDataPlug.this, xaAdEvent, "hide");
                            trackAdSuccess(ThinkingDataPlug.this, xaAdEvent, "ad_revenue");
                            break;
                        case 1003:
                            trackAdEvent(ThinkingDataPlug.this, xaAdEvent, "clickAd");
                            break;
                        case 1004:
                            trackAdEvent(ThinkingDataPlug.this, xaAdEvent, "success");
                            break;
                        case 1005:
                            trackAdLoadEvent(ThinkingDataPlug.this, xaAdEvent, "loadFailed");
                            break;
                        case 1006:
                            trackAdEvent(ThinkingDataPlug.this, xaAdEvent, "try");
                            break;
                        case 1007:
                            trackAdLoadEvent(ThinkingDataPlug.this, xaAdEvent, "loadSuccess");
                            break;
                        case 1008:
                            trackAdSuccess(ThinkingDataPlug.this, xaAdEvent, "ad_revenue");
                            break;
                    }
                }
            });
        }

        JSONObject properties = new JSONObject();
        try {
            Context context = XASdk.Inst().getContext();
            long todayTime = System.currentTimeMillis();
            // The first-start time is stored only on the first start, so later launches measure
            // against it.
            if (GUtils.isFirstStart(context)) {
                StoreUtils.putlong(XASdk.Inst().getContext(), "FirstStartTime", todayTime);
            }
            long firstStartTime = StoreUtils.getLong(context, "FirstStartTime", 0L);
            // Example: stored 08:00, now 19:00 gives 11 hours, under 43,200,000 ms, so
            // xa_new_user; 21:00 the next day gives 37 hours, so xa_old_user. If nothing was
            // stored, firstStartTime is 0 and the user counts as old.
            long elapsed = todayTime - firstStartTime;

            // 首次启动 12 小时内视为新用户
            String userType;
            if (elapsed < 12 * 60 * 60 * 1000) {
                userType = "xa_new_user";
            } else {
                userType = "xa_old_user";
            }
            properties.put("xa_user", userType);
            setUserProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackInit("end");


    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {
        Log.d("XASdk-TA", "onActivityResume: ");
    }

    @Override
    public void onActivityPause() {
        Log.d("XASdk-TA", "onActivityPause: ");
    }

    @Override
    public void onActivityStop() {
        Log.d("XASdk-TA", "onActivityStop: ");
        JSONObject p = new JSONObject();
        try {
            // Skipped when the last event was itself a hide event, so repeated stops don't nest
            // hide payloads; otherwise the payload looks like {"h_event":{"xa_rewardAd":{...}}}.
            if (lastEventName != null && !lastEventName.equals("xa_eventHide")) {
                JSONObject lastEv = new JSONObject();
                lastEv.put(lastEventName, lastEventProperties);
                p.put("h_event",lastEv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Level 1 passes track only when the report level is 1 or lower; when it is sent,
        // lastEventName becomes xa_eventHide, and when it is dropped lastEventName is left
        // unchanged.
        track(1, "xa_eventHide", p);
    }

    @Override
    public void onActivityDestory() {

    }


    @Override
    public void onActivityRestart() {

    }


    @Override
    public Object plugCall(String configName, Object... args) {
        // Any name other than "track" returns null.
        switch (configName) {
            case "track":
                if (args.length < 2) return null;
                // args[0] and args[1] are cast without checks, so wrong types throw
                // ClassCastException; the event goes through track at level 5.
                track(5, (String) args[0], (JSONObject) args[1]);
                break;
        }
        return null;
    }

    /**
     * Sends only when success is true, at level 10, the highest level used here, so revenue events
     * pass any report level up to 10. Keys from eventParams are copied after the fixed keys and
     * overwrite any with the same name.
     */
    public static void trackAdSuccess(ThinkingDataPlug plug, XASdkADEvent xaAdEvent, String adAction) {
        if (xaAdEvent.success) {
            JSONObject jsonEvent = new JSONObject();
            try {
                jsonEvent.put("ad_action", adAction);
                jsonEvent.put("inst_type", xaAdEvent.instType.toString());
                jsonEvent.put("num", 1);
                jsonEvent.put("price", xaAdEvent.revenue);
                jsonEvent.put("ad_channel", xaAdEvent.adChannel);
                jsonEvent.put("ad_idea", xaAdEvent.adIdea);
                jsonEvent.put("ad_channel_idea_pos", xaAdEvent.adChannelIdeaPos);
                jsonEvent.put("revenue_currency", xaAdEvent.revenueCurrency);
                if (xaAdEvent.eventParams != null) {
                    for (Iterator<String> it = xaAdEvent.eventParams.keys(); it.hasNext(); ) {
                        String key = it.next();
                        Object obj = xaAdEvent.eventParams.get(key);
                        jsonEvent.put(key, obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            plug.track(10, plug.getAdTypeName(xaAdEvent), jsonEvent);
        }
    }

    /**
     * Types not matched here, including null, give the event name "unknown".
     */
    public final String getAdTypeName(XASdkADEvent xaAdEvent) {
        if (xaAdEvent.type == AdInst.AdType.AdTypeVideo) {
            return "xa_rewardAd";
        } else if (xaAdEvent.type == AdInst.AdType.AdTypeInters) {
            return "xa_intersAd";
        } else if (xaAdEvent.type == AdInst.AdType.AdTypeBanner) {
            return "xa_banner";
        } else if (xaAdEvent.type == AdInst.AdType.AdTypeDIY) {
            return "xa_diy";
        } else if (xaAdEvent.type == AdInst.AdType.AdTypeSplash) {
            return "xa_splash";
        }
        return "unknown";
    }

    /**
     * Builds the same payload as trackAdSuccess but sends it whether or not the ad succeeded.
     */
    public static void trackAdEvent(ThinkingDataPlug plug, XASdkADEvent xaAdEvent, String adAction) {
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("ad_action", adAction);
            jsonEvent.put("num", 1);
            jsonEvent.put("inst_type", xaAdEvent.instType.toString());
            jsonEvent.put("ad_channel", xaAdEvent.adChannel);
            jsonEvent.put("price", xaAdEvent.revenue);
            jsonEvent.put("ad_idea", xaAdEvent.adIdea);
            jsonEvent.put("ad_channel_idea_pos", xaAdEvent.adChannelIdeaPos);
            jsonEvent.put("revenue_currency", xaAdEvent.revenueCurrency);
            if (xaAdEvent.eventParams != null) {
                for (Iterator<String> it = xaAdEvent.eventParams.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object obj = xaAdEvent.eventParams.get(key);
                    jsonEvent.put(key, obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int level = 5;
        // Example with report level 3: a clickAd on an interstitial goes at level 5 and is sent,
        // while a clickAd on a banner or DIY ad, or any "try", goes at level 2 and is dropped.
        if (adAction.equals("try") || (adAction.equals("clickAd") && xaAdEvent.type == AdInst.AdType.AdTypeBanner)
                || (adAction.equals("clickAd") && xaAdEvent.type == AdInst.AdType.AdTypeDIY)) {
            level = 2;
        }
        plug.track(level, plug.getAdTypeName(xaAdEvent), jsonEvent);
    }

    /**
     * Unlike the other two ad helpers, eventParams are merged before the fixed keys in the branch
     * below, so those fixed keys win over params of the same name.
     */
    public static void trackAdLoadEvent(ThinkingDataPlug plug, XASdkADEvent event, String adAction) {
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("ad_action", adAction);
            jsonEvent.put("inst_type", event.instType.toString());
            jsonEvent.put("num", 1);
            jsonEvent.put("loadAdTime", event.loadAdTime);
            if (event.eventParams != null) {
                for (Iterator<String> it = event.eventParams.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object obj = event.eventParams.get(key);
                    jsonEvent.put(key, obj);
                }
            }
            int level = 5;
            // A failed load is reported at level 2 with error_message only; a successful load goes
            // at level 5 with the revenue and channel fields.
            if (adAction.equals("loadFailed")) {
                jsonEvent.put("error_message", event.message);
                level = 2;
            } else {
                jsonEvent.put("price", event.revenue);
                jsonEvent.put("ad_channel", event.adChannel);
                jsonEvent.put("ad_idea", event.adIdea);
                jsonEvent.put("ad_channel_idea_pos", event.adChannelIdeaPos);
                jsonEvent.put("revenue_currency", event.revenueCurrency);
            }
            // The call sits inside the try, so a JSONException while building the payload skips
            // tracking entirely.
            plug.track(level, plug.getAdTypeName(event), jsonEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An event passes when its level is at least the report level; with report level 5, levels 10
     * and 5 are sent and levels 2 and 1 are dropped. Dropped events leave lastEventName unchanged,
     * and before initialization events are queued without any level check.
     */
    public final void track(final int level, final String eventName, JSONObject properties) {
        if (thinkingAnalytics != null) {
            long control = XASdkAD.Inst().getControl().getEventReportLevel();
            if (level < control) {
                Log.e("XASdk-TA", "level: " + level + ": control: " + control);
                Log.e("XASdk-TA", "track fail:" + eventName + ":" + properties.toString());
                return;
            }
            Log.d("XASdk-TA", "track:" + eventName + ":" + properties.toString());
            lastEventName = eventName;
            lastEventProperties = properties;
            thinkingAnalytics.track(eventName, properties);
        } else {
            // SDK 未初始化时先缓存事件
            pendingEvents.add(new PendingEvent(eventName, properties));
        }
    }

    /**
     * Marks an initialization phase ("start", "success" or "end") as an xa_init event at level 5.
     */
    public final void trackInit(String initType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("sdk_name", "ta");
            properties.put("init_type", initType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track(5, "xa_init", properties);
    }

    /**
     * Each of the three steps has its own try, so a failure in one does not skip the others.
     */
    public void setProperties() {
        //设置公共属性
        try {
            JSONObject SuperProperties = new JSONObject();
            SuperProperties.put("Channel", channel);
            thinkingAnalytics.setSuperProperties(SuperProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置用户属性
        try {
            JSONObject UserProperties = new JSONObject();
            UserProperties.put("Channel", channel);
            thinkingAnalytics.user_set(UserProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置注册时间
        try {
            JSONObject account = new JSONObject();
            account.put("RegisterTime", getTodayData("yyyy-MM-dd HH:mm:ss.SSS"));
            thinkingAnalytics.user_setOnce(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before initialization the properties are discarded rather than queued, so the user type set
     * in onActivityCreate only takes effect because it runs after the instance is created.
     */
    public final void setUserProperties(JSONObject properties) {
        Log.d("XASdk-TA", "setUserPropertys: " + properties);
        if (thinkingAnalytics != null) {
            thinkingAnalytics.user_set(properties);
        }
    }

}
