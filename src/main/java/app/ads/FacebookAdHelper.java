/*
 * Builds Audience Network banner views for an activity and adds them to a caller's layout,
 * starting the SDK on first use. The init flag passed to the constructor records whether the SDK
 * was already started; createBanner calls initializeAudience while it is false, and
 * initializeAudience sets it true so later banners skip that step. The banner is only created and
 * attached here, and the caller must load the ad itself. When WpUtil.showToasts is set, both
 * methods switch to debug settings.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.allero.chantsdesperance.R;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import app.util.AppUtils;

public class FacebookAdHelper {
    private static String TAG="FacebookAdsCls";

    Activity activity;
    /**
     * Set from the constructor and set to true by initializeAudience, so
     * AudienceNetworkAds.initialize runs at most once through createBanner for this helper.
     */
    boolean initialized;

    public FacebookAdHelper(Activity ctx, boolean init)
    {
        activity=ctx;
        initialized=init;
    }

    public AdView createBanner(LinearLayout layout, AdListener listener)
    {
        String placementId=activity.getString(R.string.FacebookAdsID);
        Log.d( TAG, "Obtained Facebook Placement ID: "+placementId);
        // A placement id resource of "none", in any letter case, turns banners off, so callers
        // must handle a null result.
        if (placementId.equalsIgnoreCase("none"))
        {
            Log.d( TAG, "PlacementID for Facebook Ads is NONE, cannot create adview" );
            return null;
        }

        if (!initialized)
        {
            initializeAudience( );
        }
        AdView adView=null;
        // With WpUtil.showToasts set, a fixed placement id string is used instead of the resource
        // and the banner is always 50 high.
        if (WpUtil.showToasts)
        {
            adView = new com.facebook.ads.AdView( this.activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50 );
        } else {

            // Tablets and large screens get the 90-high banner, and other devices the 50-high one.
            if (AppUtils.isTablet( activity ) || AppUtils.isLargeScreen( activity ))
            {
                adView = new com.facebook.ads.AdView( activity, placementId, AdSize.BANNER_HEIGHT_90 );
            } else {
                adView = new com.facebook.ads.AdView( activity, placementId, AdSize.BANNER_HEIGHT_50 );
            }
        }

        layout.addView(adView);
        Log.d( TAG, "Facebook Adview is added to layout.");
        if (WpUtil.showToasts)
        {
            // Forces the container visible so the banner shows even when the layout starts hidden.
            layout.setVisibility( View.VISIBLE );
            Log.d( TAG, "Set Layout visible...." );
        }
        Log.d( TAG, "Facebook banner created, but must explicitly be called using loadAd(...)");
        return adView;
    }


    public void initializeAudience()
    {
        Log.d( TAG, "InitializeFacebookAudience() Calling AudienceNetwork Initialize make sure context is not null" );
        if (WpUtil.showToasts)
        {
            // These debug settings are applied before AudienceNetworkAds.initialize is called
            // below.
            AdSettings.setIntegrationErrorMode( AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE );
            AdSettings.turnOnSDKDebugger(activity);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");;
            Log.d( TAG, "isDebug True added Test Device to Facebook Ads SDK." );
        }
        AudienceNetworkAds.initialize( this.activity);
        this.initialized=true;
        Log.d( TAG, "InitializeFacebookAudience() "+this.initialized );
    }
}
