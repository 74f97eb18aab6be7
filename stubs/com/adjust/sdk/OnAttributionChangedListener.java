// Stand-in for the Adjust SDK 4.x (com.adjust.sdk:adjust-android), OnAttributionChangedListener.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
