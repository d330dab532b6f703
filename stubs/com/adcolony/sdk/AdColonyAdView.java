// Stand-in for the AdColony SDK (not rebuilt here): every request ends in "not filled".
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

// Banner view (never filled here).
public class AdColonyAdView extends FrameLayout {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void destroy() {}
}
