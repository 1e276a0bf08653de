/*
 * Checks ThinkingDataPlug through XASdk and XASdkAD using the example game: events queued before
 * an app id exists, level filtering against Event_report_level, ad event mapping, the hide event
 * on stop and plugCall routing. Assertions read the plug's public fields and the "XASdk-TA" log
 * lines.
 */
package com.lanmera.sdk.plug.thinking.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanmera.sdk.example.ExampleActivity;
import com.lanmera.sdk.example.ExampleRun;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThinkingDataPlugTest {

    /**
     * Report level 5, so events sent at level 2 fall below it.
     */
    private static final String LEVEL_5 = "{\"Event_report_level\": 5}";

    /**
     * Without TKDA_APPID the plug is expected to stay uninitialised; TKDA_CHANNEL is never set.
     */
    private static Bundle meta(boolean withAppId) {
        Bundle metaData = new Bundle();
        if (withAppId) {
            metaData.putString("TKDA_APPID", "test-app");
        }
        metaData.putString("TKDA_SERVEL_URL", "http://127.0.0.1:8990/");
        return metaData;
    }

    /**
     * True when any XASdk-TA log line starts with the prefix, so a match can come from any earlier
     * call in the test.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XASdk-TA")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A successful video ad from instType "max" with revenue 0.5, built fresh for each call.
     */
    private static XASdkADEvent adEvent() {
        XASdkADEvent event = new XASdkADEvent();
        event.type = AdInst.AdType.AdTypeVideo;
        event.instType = "max";
        event.success = true;
        event.revenue = 0.5;
        return event;
    }

    @Test
    public void eventsWaitForTheAppIdAndAreReplayedAtInit() throws Exception {
        // First start has no app id, so the plug has no analytics instance and must queue what it
        // gets.
        ExampleActivity game = ExampleRun.start(meta(false), LEVEL_5).get();
        assertNull(game.plug.thinkingAnalytics);
        XASdk.Inst().setUserProperty(new JSONObject().put("vip", 1));
        XASdk.Inst().customEvent("queued", new JSONObject().put("k", 1));
        // pendingEvents is static, so the queue outlives this activity and can be replayed by the
        // next start's plug.
        assertEquals("queued", ThinkingDataPlug.pendingEvents.get(ThinkingDataPlug.pendingEvents.size() - 1).eventName);

        // The second start adds a second plug to the same XASdk; its init with an app id is
        // expected to empty the static queue.
        ExampleActivity next = ExampleRun.start(meta(true), LEVEL_5).get();
        assertNotNull(next.plug.thinkingAnalytics);
        assertTrue(ThinkingDataPlug.pendingEvents.isEmpty());
        assertTrue(logged("track:queued:"));
        assertTrue(logged("setUserPropertys: {\"xa_user\":\"xa_new_user\"}"));
        assertEquals("end", next.plug.lastEventProperties.getString("init_type"));
    }

    @Test
    public void customEventsUnderTheReportLevelAreDropped() throws Exception {
        ThinkingDataPlug plug = ExampleRun.start(meta(true), LEVEL_5).get().plug;
        // Level 2 is below the report level 5, so the last event stays the init event tracked at
        // start.
        XASdk.Inst().customEvent(2, "low", new JSONObject());
        assertEquals("xa_init", plug.lastEventName);
        // The overload without a level is not filtered.
        XASdk.Inst().customEvent("plain", new JSONObject());
        assertEquals("plain", plug.lastEventName);
    }

    @Test
    public void adEventsAreTrackedByCodeAndLevel() throws Exception {
        ThinkingDataPlug plug = ExampleRun.start(meta(true), LEVEL_5).get().plug;
        // Code 1002 is tracked as the hide action of xa_rewardAd, and an ad_revenue event follows
        // it, as the last-properties check shows.
        XASdkAD.Inst().sendEvent(1002, adEvent());
        assertTrue(logged("track:xa_rewardAd:{\"ad_action\":\"hide\""));
        assertEquals("xa_rewardAd", plug.lastEventName);
        assertEquals("ad_revenue", plug.lastEventProperties.getString("ad_action"));
        // A try goes at level 2, under the report level.
        XASdkAD.Inst().sendEvent(1006, adEvent());
        // Unchanged, so nothing was tracked for the level-2 event.
        assertEquals("ad_revenue", plug.lastEventProperties.getString("ad_action"));
    }

    @Test
    public void noAdEventsWhenReportingIsDisabled() {
        // Only Report_event_enable is set, so AdControl's level falls back to 0 and the disabled
        // flag alone must block the ad event.
        ThinkingDataPlug plug = ExampleRun.start(meta(true), "{\"Report_event_enable\": false}").get().plug;
        XASdkAD.Inst().sendEvent(1004, adEvent());
        assertEquals("xa_init", plug.lastEventName);
    }

    @Test
    public void stopSendsHideWithTheLastEvent() throws Exception {
        ActivityController<ExampleActivity> game = ExampleRun.start(meta(true), "{\"Event_report_level\": 1}");
        XASdk.Inst().customEvent("level_done", new JSONObject().put("level", 3));
        // Stop is expected to track xa_eventHide, carrying the last custom event's name and
        // properties under h_event.
        game.pause().stop();
        ThinkingDataPlug plug = game.get().plug;
        assertEquals("xa_eventHide", plug.lastEventName);
        assertEquals(3, plug.lastEventProperties.getJSONObject("h_event").getJSONObject("level_done").getInt("level"));
    }

    @Test
    public void plugCallTracksThroughThePlugName() throws Exception {
        ExampleRun.start(meta(true), LEVEL_5);
        // XASdk.plugCall routes this to the plug named thinking_data, with the event name and
        // properties as args.
        XASdk.Inst().plugCall("thinking_data", "track", "from_game", new JSONObject());
        assertTrue(logged("track:from_game:"));
    }
}
