/*
 * Plain holder with package-private string fields for one recommended app's details and tracking
 * URLs.
 */
package com.lanmera.sdk.sdk.recommend;

public class Resources {
    String packageName;
    String iconUrl;
    String pictureUrl;
    String ratings;
    String downloads;
    String title;
    String shortDes;
    String impressionTrackingUrl;
    String clickTrackingUrl;
}
