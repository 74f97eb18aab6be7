// Stand-in for the Adjust SDK 4.x (com.adjust.sdk:adjust-android), AdjustEvent.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
