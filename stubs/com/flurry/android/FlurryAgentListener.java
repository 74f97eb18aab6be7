// Stand-in for Flurry Analytics (com.flurry.android:analytics), FlurryAgentListener.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
