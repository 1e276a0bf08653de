/*
 * Stand-in for ThinkingData's Android SDK, which no package registry here serves: only the
 * members that ThinkingDataPlug calls. Each event and user operation is sent as JSON by HTTP POST
 * to the config's server URL, one at a time on a background thread; a failed send is logged.
 */
package cn.thinkingdata.android;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalytics";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final TDConfig config;
    private final List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /**
     * One instance per app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /**
     * This stub only stores the list and never tracks anything by itself, whereas ThinkingData's
     * SDK then collects these events automatically.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        autoTrackTypes.clear();
        autoTrackTypes.addAll(eventTypeList);
    }

    public void setSuperProperties(JSONObject superProperties) {
        copy(superProperties, this.superProperties);
    }

    /**
     * Sends the event with the super properties, its own properties taking precedence.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        send("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    private static void copy(JSONObject from, JSONObject to) {
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "copy: " + e);
        }
    }

    private void send(String type, String eventName, JSONObject properties) {
        final JSONObject data = new JSONObject();
        try {
            data.put("#app_id", config.appId);
            data.put("#type", type);
            data.put("#time", System.currentTimeMillis());
            data.put("#event_name", eventName);
            data.put("properties", new JSONObject(properties.toString()));
        } catch (JSONException e) {
            Log.e(TAG, "send: " + e);
            return;
        }
        // Each record is posted alone as soon as it is made and is dropped after a logged failure,
        // whereas ThinkingData's SDK keeps records in a local store and uploads them in batches.
        sender.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(config.serverUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "send failed: HTTP " + code + " " + data);
                }
            } catch (Exception e) {
                Log.e(TAG, "send failed: " + e + " " + data);
            }
        });
    }
}
