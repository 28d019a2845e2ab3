package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics: sends each hit by logging it under the tag "Analytics",
 * with the tracking id, the screen name set on the tracker and the hit's fields.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Keys tid and screen are used where Google Analytics uses &tid and &cd.
        fields.put("tid", trackingId);
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        fields.putAll(hit);
        Log.i("Analytics", fields.toString());
    }
}
