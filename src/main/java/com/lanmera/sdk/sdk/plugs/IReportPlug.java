/*
 * XASdk forwards each call to every registered report plug; any filtering by the level argument is
 * left to the plug.
 */
package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * An analytics reporter: XASdk hands each custom event and user property on to every one.
 */
public interface IReportPlug {

    void customEvent(String eventName, JSONObject eventProperties);

    void customEvent(int level, String eventName, JSONObject eventProperties);

    void setUserProperty(JSONObject jsonObject);
}
