// Stand-in for the Adjust SDK 4.x (com.adjust.sdk:adjust-android), AdjustAttribution.
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
    public String adid;
}
