/*
 * Stand-in for ThinkingData's Android SDK, which no package registry here serves: only the
 * members that ThinkingDataPlug calls. A config names the app id and the server URL that
 * ThinkingAnalyticsSDK posts to.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    final String appId;
    final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * This stub ignores context, which ThinkingData's SDK uses.
     */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }
}
