/*
 * Stand-in for ThinkingData's Android SDK, which no package registry here serves: only the
 * members that ThinkingDataPlug calls. A config names the app id and the server URL that
 * ThinkingAnalyticsSDK posts to.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }
}
