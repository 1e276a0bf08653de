/*
 * Holds one process-wide hub. Lifecycle calls from the host go to every registered plug in
 * registration order, custom events and user properties go to every report plug, and remote config
 * requests and reads go to the single remote config plug. Plugs must be added before
 * attachBaseContext, because each call reaches only the plugs present at that moment.
 * attachBaseContext also loads the meta-data and keeps the context, and onActivityCreate keeps the
 * activity, then starts RecommendControl and RecommendManager.
 */
package com.lanmera.sdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.recommend.RecommendControl;
import com.lanmera.sdk.sdk.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's singleton. The game's app registers its plugs and forwards its own lifecycle here;
 * XASdk hands it on to each plug and starts the recommendation module with the first activity.
 */
public class XASdk {

    private static final String TAG = "XASdk";

    private static XASdk inst = new XASdk();

    /**
     * addPlug only appends, so a plug added twice gets every call twice.
     */
    private final List<IPlug> plugs = new ArrayList<>();
    private final List<IReportPlug> reportPlugs = new ArrayList<>();
    /**
     * A later addRemoteConfigPlug replaces the earlier one; while this is null, reqRemoteConfig
     * never calls back and getRemovteConfig returns null.
     */
    private IRemoteConfigPlug remoteConfigPlug;

    private Context context;
    private Activity activity;
    /**
     * Starts as an empty reader so getMetaParams never returns null, even before attachBaseContext
     * or after a failed package lookup.
     */
    private XAParams metaParams = new XAParams(null);

    public static XASdk Inst() {
        return inst;
    }

    public void addPlug(IPlug plug) {
        plugs.add(plug);
    }

    /**
     * Report plugs are kept in their own list and get no lifecycle calls; an object that needs
     * both must be added through both methods.
     */
    public void addRepartPlug(IReportPlug plug) {
        reportPlugs.add(plug);
    }

    public void addRemoteConfigPlug(IRemoteConfigPlug plug) {
        remoteConfigPlug = plug;
    }

    public void attachBaseContext(Context context) {
        this.context = context;
        try {
            // Loaded before the plugs' attachBaseContext runs, so during that call getMetaParams
            // already returns the new values.
            metaParams = new XAParams(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the previous reader stays (the empty one on a first call), and plugs
            // still get attachBaseContext.
            Log.e(TAG, "attachBaseContext: " + e);
        }
        for (IPlug plug : plugs) {
            plug.attachBaseContext(context);
        }
    }

    public void onAppCreate(Application application) {
        for (IPlug plug : plugs) {
            plug.onAppCreate(application);
        }
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Set before the plugs run, so getActivity already returns this activity inside their
        // onActivityCreate.
        this.activity = activity;
        for (IPlug plug : plugs) {
            plug.onActivityCreate(activity, savedInstanceState);
        }
        // Runs on every onActivityCreate, not only the first, and only after all plugs have
        // handled it.
        RecommendControl.Inst().init();
        RecommendManager.inst().init();
    }

    public void onActivityStart() {
        for (IPlug plug : plugs) {
            plug.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (IPlug plug : plugs) {
            plug.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (IPlug plug : plugs) {
            plug.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (IPlug plug : plugs) {
            plug.onActivityStop();
        }
    }

    public void onActivityDestory() {
        for (IPlug plug : plugs) {
            plug.onActivityDestory();
        }
    }

    public void onActivityRestart() {
        for (IPlug plug : plugs) {
            plug.onActivityRestart();
        }
    }

    /**
     * Calls plugCall on the plug named plugName; null when there is none.
     */
    public Object plugCall(String plugName, String configName, Object... args) {
        // Names are compared case-sensitively and the first match wins; a null result from that
        // plug looks the same as no match.
        for (IPlug plug : plugs) {
            if (plug.getName().equals(plugName)) {
                return plug.plugCall(configName, args);
            }
        }
        return null;
    }

    public void customEvent(String eventName, JSONObject eventProperties) {
        for (IReportPlug plug : reportPlugs) {
            plug.customEvent(eventName, eventProperties);
        }
    }

    public void customEvent(int level, String eventName, JSONObject eventProperties) {
        for (IReportPlug plug : reportPlugs) {
            plug.customEvent(level, eventName, eventProperties);
        }
    }

    public void setUserProperty(JSONObject properties) {
        for (IReportPlug plug : reportPlugs) {
            plug.setUserProperty(properties);
        }
    }

    public void reqRemoteConfig(IRemoteConfigPlug.IReqRemoveConfig callback) {
        if (remoteConfigPlug != null) {
            remoteConfigPlug.reqRemoteConfig(callback);
        }
    }

    /**
     * The remote config's current value for key, or null.
     */
    public String getRemovteConfig(String key) {
        return remoteConfigPlug == null ? null : remoteConfigPlug.getRemoteConfig(key);
    }

    public XAParams getMetaParams() {
        return metaParams;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }
}
