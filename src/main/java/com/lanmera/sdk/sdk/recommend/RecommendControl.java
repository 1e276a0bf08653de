/*
 * Decides whether the SDK's own app-promotion placeholder may be shown for an ad placement, by
 * comparing counters kept in StoreUtils storage with thresholds from remote config. init must run
 * first, because the counter methods read and write storage through the context it stores. init
 * bumps the login-day count, zeroes the per-placement counters and issues the remote-config
 * request. Callers then record failed loads and shows per placement, and isShowRecommend checks
 * those counters against soldControl.
 */
package com.lanmera.sdk.sdk.recommend;

import android.content.Context;
import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendControl {

    private final static String TAG = "XASDK-Recommend";

    /**
     * Eagerly created single instance returned by Inst; its context stays null until init runs.
     */
    private static RecommendControl inst = new RecommendControl();
    private Context context;

    public JSONObject soldResources;

    /**
     * Thresholds read by isShowRecommend; init sets 0, 0 and 10, and a successful remote-config
     * callback replaces them.
     */
    private SoldControl soldControl = new SoldControl();
    private String[] soldControlList;

    public static RecommendControl Inst() {
        return inst;
    }

    public void init() {
        context = XASdk.Inst().getContext();
        // The remote thresholds are applied in the callback, so they win only if it runs after the
        // three assignments below; until then the defaults hold.
        getRemoteConfig();
        countDay();
        // Runs on every init, not only on a new day, so the fail-load and show counters of all
        // five placements restart from zero each time.
        resetFailedAndLimited();
        soldControl.day = 0;
        soldControl.failLoad = 0;
        soldControl.showLimited = 10;
    }

    public void getRemoteConfig() {
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoveConfig() {
            @Override
            public void callback(JSONObject callInfo) {
                String soldControlStr = XASdk.Inst().getRemovteConfig("Direct_sold_control");
                if (soldControlStr != null) {
                    try {
                        JSONObject soldControlJson = new JSONObject(soldControlStr);
                        // Each getInt throws on a missing or non-integer key, so fields assigned
                        // before the failing key keep the remote value and the rest keep their
                        // previous ones.
                        soldControl.day = soldControlJson.getInt("DAY");
                        soldControl.failLoad = soldControlJson.getInt("NUM_failload");
                        soldControl.showLimited = soldControlJson.getInt("NUM_showlimited");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Direct_sold_control is get fail");
                }
            }
        });
    }

    public void resetFailedAndLimited() {
            StoreUtils.putInt(context, "INTERS_COUNT_FAIL_LOAD", 0);
            StoreUtils.putInt(context, "INTERS_TODAY_SHOW_TIME", 0);
            StoreUtils.putInt(context, "VIDEO_COUNT_FAIL_LOAD", 0);
            StoreUtils.putInt(context, "VIDEO_TODAY_SHOW_TIME", 0);
            StoreUtils.putInt(context, "REWARD_COUNT_FAIL_LOAD", 0);
            StoreUtils.putInt(context, "REWARD_TODAY_SHOW_TIME", 0);
            StoreUtils.putInt(context, "DIY_COUNT_FAIL_LOAD", 0);
            StoreUtils.putInt(context, "DIY_TODAY_SHOW_TIME", 0);
            StoreUtils.putInt(context, "SPLASH_COUNT_FAIL_LOAD", 0);
            StoreUtils.putInt(context, "SPLASH_TODAY_SHOW_TIME", 0);
    }

    /**
     * Returns the total login days, counting the current day once however often it runs. With
     * nothing stored, the last date is 0 (1970), so the first call stores and returns 1, and a
     * second call the same day returns 1 again.
     */
    public int countDay() {
        long lastLoginTime = StoreUtils.getLong(context, "LAST_LOGIN_DATE", 0L);//每日启动时间
        int countDay = StoreUtils.getInt(context, "LOGIN_DAY", 0);//总登陆天数
        if (!isSameDate(lastLoginTime, System.currentTimeMillis())) {
            StoreUtils.putInt(context, "LOGIN_DAY", ++countDay);
        }
        // Written on every call, so the next comparison is against the latest call, not the first
        // of the day.
        StoreUtils.putlong(context, "LAST_LOGIN_DATE", System.currentTimeMillis());//替换上次登陆日期
        return countDay;
    }

    private boolean isSameDate(long timeMillis1, long timeMillis2) {
        Calendar calLastTime = Calendar.getInstance();
        Calendar calCurrentTime = Calendar.getInstance();
        calLastTime.setTime(new Date(timeMillis1));
        calCurrentTime.setTime(new Date(timeMillis2));
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 the next
        // morning count as different days.
        boolean sameDay = calLastTime.get(Calendar.YEAR) == calCurrentTime.get(Calendar.YEAR) &&
                calLastTime.get(Calendar.DAY_OF_YEAR) == calCurrentTime.get(Calendar.DAY_OF_YEAR);
        Log.d(TAG, "lastDay: " + calLastTime.get(Calendar.DAY_OF_YEAR)
                + " today: " + calCurrentTime.get(Calendar.DAY_OF_YEAR)
                + " sameDay?: " + sameDay);
        return sameDay;
    }

    public void countFailLoad(String adPlace) {
        // Keys are the upper-cased placement plus a suffix, so "inters" and "Inters" share
        // INTERS_COUNT_FAIL_LOAD, one of the keys resetFailedAndLimited zeroes.
        int resNum = StoreUtils.getInt(context, adPlace.toUpperCase() + "_COUNT_FAIL_LOAD", 0);
        StoreUtils.putInt(context, adPlace.toUpperCase() + "_COUNT_FAIL_LOAD", resNum + 1);
    }

    public void countShowTimes(String adPlace) {
        int showTimes = StoreUtils.getInt(context, adPlace.toUpperCase() + "_TODAY_SHOW_TIME", 0);
        StoreUtils.putInt(context, adPlace.toUpperCase() + "_TODAY_SHOW_TIME", showTimes + 1);
    }

    public boolean isShowRecommend(String adPlace) {
        int countDay = StoreUtils.getInt(context, "LOGIN_DAY", 0);
        int failLoadTimes = StoreUtils.getInt(context, adPlace.toUpperCase() + "_COUNT_FAIL_LOAD", 0);
        int showTimes = StoreUtils.getInt(context, adPlace.toUpperCase() + "_TODAY_SHOW_TIME", 0);
        // All three tests are strict: with the defaults 0, 0 and 10 it needs at least one login
        // day, at least one failed load and at most 9 shows so far.
        return countDay > soldControl.day && failLoadTimes > soldControl.failLoad && showTimes < soldControl.showLimited;
    }

    class SoldControl {
        int day;
        int failLoad;
        int showLimited;

        @Override
        public String toString() {
            return "SoldControl Day = " + day + "FailLoad = " + failLoad + "showLimited = " + showLimited;
        }
    }
}
