/*
 * Holds only the AdType enum that tags each XASdkADEvent with its ad format.
 */
package com.lanmera.sdk.sdk.ad;

public class AdInst {

    public enum AdType {
        AdTypeVideo,
        AdTypeInters,
        AdTypeBanner,
        AdTypeDIY,
        AdTypeSplash
    }
}
