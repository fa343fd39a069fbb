/*
 * Holds the mutable settings for one ad request: activity, slot, ad type and loaded data.
 * Orientation and display mode default to 1, and playback starts unmuted.
 */
package com.norvabex.sspsdk.internal;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.QyAdSlot;

public class AdRequestConfig {

    public boolean loading;
    public AppCompatActivity activity;
    public QyAdSlot adSlot;
    public int adType;
    public AdData adData;

    public int orientation = 1;
    public int displayMode = 1;
    public boolean muted = false;
    public AppCompatActivity fullScreenActivity;
}
