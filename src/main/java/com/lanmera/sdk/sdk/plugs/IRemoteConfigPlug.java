/*
 * XASdk holds one implementation, whose getRemoteConfig backs getRemovteConfig and therefore
 * AdControl, which parses the returned text.
 */
package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * The remote config provider: reqRemoteConfig fetches the config and answers with it later,
 * getRemoteConfig returns the current value of a key as text, or null.
 */
public interface IRemoteConfigPlug {

    void reqRemoteConfig(IReqRemoveConfig callback);

    String getRemoteConfig(String key);

    interface IReqRemoveConfig {
        void callback(JSONObject remoteConfigJO);
    }
}
