/*
 * Mutable record with public fields; unset ones stay false, null or zero, and every listener of
 * one sendEvent sees the same object.
 */
package com.lanmera.sdk.sdk.ad;

import org.json.JSONObject;

/**
 * What an ad instance reports with an event.
 */
public class XASdkADEvent {
    public boolean success;
    public AdInst.AdType type;
    public String instType;
    public double revenue;
    public String adChannel;
    public String adIdea;
    public String adChannelIdeaPos;
    public String revenueCurrency;
    public JSONObject eventParams;
    public String message;
    public long loadAdTime;
}
