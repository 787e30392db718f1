// A plain stand-in for Google Analytics' Tracker, not the real library: it records the screen views it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<String> sentScreens = new ArrayList<String>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records a screen view under the screen name set last. */
    public void send(Map<String, String> params) {
        // Params are ignored here, while the real Tracker sends the whole map as its hit.
        sentScreens.add(screenName);
    }

    /** The screen names of the screen views sent so far, oldest first. */
    public List<String> getSentScreens() {
        return Collections.unmodifiableList(sentScreens);
    }
}
