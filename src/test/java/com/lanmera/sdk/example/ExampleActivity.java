/*
 * Stands in for a game's activity. onCreate parses the remote config from the intent, registers
 * the analytics plug and the local remote config, then makes the calls a game's Application would
 * make before the activity's own create. Every other lifecycle method forwards to XASdk after the
 * framework call.
 */
package com.lanmera.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanmera.sdk.plug.thinking.data.ThinkingDataPlug;
import com.lanmera.sdk.sdk.XASdk;

import org.json.JSONException;
import org.json.JSONObject;

import remoteconfig.LocalRemoteConfigPlug;

/**
 * A game's activity that hosts the SDK: it registers the analytics plug and the remote config,
 * starts the SDK and forwards its lifecycle. The remote config comes as the extra "remote_config".
 */
public class ExampleActivity extends Activity {

    /**
     * Public so tests can reach the plug this activity registered and read its state.
     */
    public final ThinkingDataPlug plug = new ThinkingDataPlug();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject remoteConfig;
        try {
            remoteConfig = new JSONObject(getIntent().getStringExtra("remote_config"));
        } catch (JSONException e) {
            // Invalid JSON is rethrown unchecked, so the activity fails to start rather than run
            // without a config.
            throw new IllegalArgumentException(e);
        }
        // Registration has to come before attachBaseContext so the plug gets that call and every
        // later one.
        XASdk.Inst().addPlug(plug);
        XASdk.Inst().addRemoteConfigPlug(new LocalRemoteConfigPlug(remoteConfig));
        XASdk.Inst().attachBaseContext(getApplicationContext());
        XASdk.Inst().onAppCreate(getApplication());
        setContentView(new FrameLayout(this));
        XASdk.Inst().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XASdk.Inst().onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XASdk.Inst().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XASdk.Inst().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XASdk.Inst().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XASdk.Inst().onActivityDestory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XASdk.Inst().onActivityRestart();
    }
}
