/*
 * Each method matches one XASdk dispatch: XASdk calls it on every registered plug in registration
 * order, and plugCall reaches only the first plug whose getName equals the requested name.
 */
package com.lanmera.sdk.sdk.plugs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * A plug hosted by XASdk: it gets the application's and the activity's lifecycle, and answers
 * plugCall by its name.
 */
public interface IPlug {

    String getName();

    void attachBaseContext(Context context);

    void onAppCreate(Application application);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestory();

    void onActivityRestart();

    Object plugCall(String configName, Object... args);
}
