/*
 * Reads two remote config keys on every call and falls back to level 0 and reporting enabled when
 * the plug or the key is missing.
 */
package com.lanmera.sdk.sdk.ad;

import com.lanmera.sdk.sdk.XASdk;

/**
 * Event report settings, read from the remote config on each call.
 */
public class AdControl {

    public long getEventReportLevel() {
        String level = XASdk.Inst().getRemovteConfig("Event_report_level");
        // A value such as "5.5" or "" throws NumberFormatException.
        return level == null ? 0 : Long.parseLong(level);
    }

    public boolean getReportEventEnable() {
        String enable = XASdk.Inst().getRemovteConfig("Report_event_enable");
        return enable == null || Boolean.parseBoolean(enable);
    }
}
