/*
 * Callback that XASdkAD calls once for each sent ad event.
 */
package com.lanmera.sdk.sdk.ad;

public interface ISdkADListener {

    /**
     * event is the ad event code (1001 played, 1002 hidden, ...), param its XASdkADEvent.
     */
    void onResult(int event, Object param);
}
