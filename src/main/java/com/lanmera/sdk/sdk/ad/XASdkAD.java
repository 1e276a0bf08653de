/*
 * Keeps one listener list and one AdControl for the whole process; sendEvent calls every listener
 * in the order they were added, on the caller's thread.
 */
package com.lanmera.sdk.sdk.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that hands the ad instances' events to every listener.
 */
public class XASdkAD {

    private static XASdkAD inst = new XASdkAD();

    /**
     * A listener added twice is called twice.
     */
    private final List<ISdkADListener> listeners = new ArrayList<>();
    private final AdControl control = new AdControl();

    public static XASdkAD Inst() {
        return inst;
    }

    public void addListener(ISdkADListener listener) {
        listeners.add(listener);
    }

    public void sendEvent(int event, XASdkADEvent param) {
        for (ISdkADListener listener : listeners) {
            listener.onResult(event, param);
        }
    }

    public AdControl getControl() {
        return control;
    }
}
