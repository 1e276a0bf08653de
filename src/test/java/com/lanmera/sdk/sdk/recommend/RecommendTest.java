/*
 * Drives RecommendControl and RecommendManager through the example game with a remote
 * Direct_sold_control config. It checks login-day counting, the rule that a recommendation needs a
 * failed load and room under its show limit, the banner, interstitial and big layouts with their
 * install and close buttons, silence before the config answers, and the icon placeholder. Each
 * test starts a fresh ExampleActivity through ExampleRun.start and finds views by the SDK's
 * resource ids.
 */
package com.lanmera.sdk.sdk.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.sdk.example.ExampleActivity;
import com.lanmera.sdk.example.ExampleRun;
import com.lanmera.sdk.sdk.R;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Title expected for the first entry the SDK shows.
     */
    private static final String TOP_TITLE = "GT Beat Racing :music game&car";

    private static Activity start() {
        // With NUM_failload 0 and NUM_showlimited 2, one failed load allows recommendations and
        // two shows stop them.
        return ExampleRun.start(new Bundle(),
                "{\"Direct_sold_control\": {\"DAY\": 0, \"NUM_failload\": 0, \"NUM_showlimited\": 2}}").get();
    }

    private static String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Makes the shadow package manager resolve this intent, so the SDK finds a handler. Each
     * install test resolves only one intent, which decides which URI gets started.
     */
    private static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static String startedUri() {
        // The data URI of the next activity started anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void loginDaysCountOncePerDay() {
        Application app = start().getApplication();
        assertEquals(1, StoreUtils.getInt(app, "LOGIN_DAY", 0));
        // A second count on the same day stays at 1.
        assertEquals(1, RecommendControl.Inst().countDay());
        // Moves the stored last login a full day back, so the next count sees a new day and
        // increments.
        StoreUtils.putlong(app, "LAST_LOGIN_DATE", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        assertEquals(2, RecommendControl.Inst().countDay());
    }

    @Test
    public void recommendNeedsAFailedLoadAndRoomUnderTheShowLimit() {
        start();
        RecommendControl control = RecommendControl.Inst();
        assertFalse(control.isShowRecommend("inters"));
        control.countFailLoad("inters");
        assertTrue(control.isShowRecommend("inters"));
        // Show counts ignore case: "inters" and "INTERS" add to one count, which reaches the limit
        // of 2.
        control.countShowTimes("inters");
        control.countShowTimes("INTERS");
        assertFalse(control.isShowRecommend("inters"));
        // The next start clears the counts.
        start();
        control.countFailLoad("inters");
        assertTrue(control.isShowRecommend("inters"));
    }

    @Test
    public void bannerShowsTheTopEntryAndInstallOpensTheStore() {
        Activity game = start();
        RecommendManager.inst().showBanner();
        assertEquals(TOP_TITLE, text(game, R.id.xa_title));
        assertEquals("4.0", text(game, R.id.xa_ratings));
        // With the Play Store intent resolvable, install opens the market URI.
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.candle.beatcar"))
                .setPackage("com.android.vending"));
        game.findViewById(R.id.recommend_install_btn).performClick();
        assertEquals("market://details?id=com.candle.beatcar", startedUri());
    }

    @Test
    public void intersCloseHidesItAndInstallFallsBackToTheWeb() {
        Activity game = start();
        RecommendManager.inst().showInters();
        assertEquals("1M+", text(game, R.id.xa_downloads));
        // Only the web intent resolves here, so install is expected to fall back to the browser
        // URL.
        String web = "https://play.google.com/store/apps/details?id=com.candle.beatcar";
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        game.findViewById(R.id.recommend_install_btn).performClick();
        assertEquals(web, startedUri());
        View close = game.findViewById(R.id.recommend_close_btn);
        // The close view found above is expected to belong to the same layout after a second
        // showInters; its grandparent is the root that close hides.
        RecommendManager.inst().showInters();
        close.performClick();
        assertEquals(View.GONE, ((View) close.getParent().getParent()).getVisibility());
    }

    @Test
    public void nothingShowsBeforeTheRemoteConfigAnswers() {
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = new Bundle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("remote_config", "{}");
        // Only create runs and the looper is not idled, so the posted remote config answer has not
        // run when the show calls are made.
        Activity game = Robolectric.buildActivity(ExampleActivity.class, intent).create().get();
        RecommendManager.inst().showBanner();
        RecommendManager.inst().showInters();
        RecommendManager.inst().showBig();
        assertNull(game.findViewById(R.id.xa_title));
    }

    @Test
    public void bigCloseHidesIt() {
        Activity game = start();
        RecommendManager.inst().showBig();
        assertEquals(TOP_TITLE, text(game, R.id.xa_title));
        View close = game.findViewById(R.id.recommend_close_btn);
        close.performClick();
        assertEquals(View.GONE, ((View) close.getParent().getParent()).getVisibility());
    }

    @Test
    public void iconFallsBackToThePlaceholderWhenItCannotBeLoaded() throws Exception {
        Activity game = start();
        RecommendManager.inst().showBanner();
        ImageView icon = game.findViewById(R.id.xa_icon_img);
        // The icon loads off the main thread, so this idles the main looper every 20 ms, for up to
        // 500 tries (10 seconds), until a drawable is set.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the icon cannot be loaded, the ImageView is expected to hold the xa_bg_launcher
        // placeholder.
        assertEquals(R.drawable.xa_bg_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
