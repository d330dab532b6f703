/*
 * Uses the Amazon APS SDK to add header bids to banners, either handing them to IronSource or
 * attaching them to an AdMob request. initialize registers the APS app id with IronSource as the
 * ad network and sets the supported MRAID versions, stopping early when the id resource is "none".
 * createAdBannerIronSource requests an APS bid for the slot that fits the screen and, on success,
 * passes the bid data to IronSource under the banner ad unit, without adding any view.
 * createAdmobBanner instead builds an AdView whose request carries the APS slot as custom-event
 * extras, then adds it to the container. Both methods do nothing when setAdLicenseFound(true) was
 * called on this instance.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.SDKUtilities;
import com.allero.chantsdesperance.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONObject;

import app.util.AppUtils;

public class AmazonApsUtil {
    private static String TAG = "AmazonAPSAdUtil";
    private Activity activity;

    /**
     * Per instance, set only through setAdLicenseFound.
     */
    private boolean adLicenseFound = false;

    private static boolean initialized = false;

    public AmazonApsUtil(Activity act) {
        this.activity = act;
    }

    public static void initialize(Activity activity) {
        String appId = activity.getString(R.string.AMAZON_APS_APP_ID);
        if (appId.equalsIgnoreCase("none")) {
            Log.d(TAG,"initializeAPSAnyOther no Amazon APS id found, cannot initialize");
            return;
        }
        Log.d(TAG,"initializeAPSIronSource() AMAZON_APS_APP_ID: " + appId);

        initialized = true;

        AdRegistration.getInstance( appId, activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.IRON_SOURCE));
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
     }

    /**
     * The default slot is checked for "none" before the licence check, and on tablets and large
     * screens the 728x90 slot replaces it afterwards.
     */
    public void createAdBannerIronSource(final LinearLayout bannerContainer,  AdEventListener listener) {
        String amazonSlotId = activity.getString(R.string.AMAZON_APS_BannerSlot_ID);
        if (amazonSlotId.equalsIgnoreCase("none")) {
            Log.d(TAG, "APS CreateAdBanner Slot ID cannot be none, exiting");
            return ;
        }
        boolean adLicenseFound = this.adLicenseFound;
        if ( adLicenseFound) {
            Log.d(TAG, "Ads License is found, exiting");
            return;
        }
        Log.d(TAG, "Amazon APS, IronSource, CreateAdBannerIronSource() starting slotId " + amazonSlotId);

        int h = 50;
        int w = 320;

        // On tablets and large screens the 728x90 slot id replaces the default one, and is
        // checked for "none" as well.
        if (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity) ) {
            amazonSlotId = activity.getString(R.string.AMAZON_APS_Banner728x90_ID);
            h = 90;
            w = 728;
            if (amazonSlotId.equalsIgnoreCase("none")) {
                Log.d(TAG, "APS 728x90 Slot ID cannot be none, exiting");
                return;
            }
        }
        Log.d(TAG, "screen size: w:" + w + " h:" +  h + " slotId: " + amazonSlotId);

        DTBAdRequest loader = new DTBAdRequest();

        loader.setSizes(new DTBAdSize(w, h, amazonSlotId));
        // The slot id actually requested is captured here and sent to IronSource as uuid.
        final String uuid = amazonSlotId;
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.d(TAG,"CreateAdBannerIronSource() onFailure adError: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                String bid = dtbAdResponse.getBidId();
                Log.d(TAG, "CreateAdBannerIronSource() onSuccess BidId: " + bid);
                // Read again when the bid arrives, so a licence found while the bid was pending
                // keeps the data from reaching IronSource.
                boolean adLicenseFound = AmazonApsUtil.this.adLicenseFound;
                if (!adLicenseFound) {
                    JSONObject apsData = new JSONObject();
                    try {
                        apsData.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        apsData.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        apsData.put("uuid", uuid);
                        // Size comes from the first returned ad; if the list is empty, get(0)
                        // throws, the catch logs it and no network data is set.
                        apsData.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                        apsData.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());

                        JSONObject networkData = new JSONObject();
                        networkData.put(IronSource.AD_UNIT.BANNER.toString(), apsData);
                        // Sent under the network key "APS", with the banner ad unit name as the
                        // inner key.
                        IronSource.setNetworkData("APS", networkData);
                    } catch (Exception ex) {
                        Log.d(TAG,"CreateAdBannerIronSource() onSuccess Json data failed " + ex.toString());
                    }
                }
            }
        });
    }

    public void createAdmobBanner( LinearLayout bannerContainer) {
        if (adLicenseFound) {
            Log.d(TAG, "Ads License is found, exiting");
            return;
        }
        String slotId = activity.getString(R.string.AMAZON_APS_BannerSlot_ID);
        if (slotId.equalsIgnoreCase("none")) {
            Log.d(TAG, "APS CreateAdBanner Slot ID cannot be none, exiting");
            return ;
        }
        Log.d(TAG, "CreateApsAdmobBanner() slotID: " + slotId);
        AdSize adSize = AdSize.BANNER;
        int h = 50;
        int w = 320;
        AdView admobView = new AdView(this.activity);
        // Tablets get FULL_BANNER but request APS bids at 320x50. Large screens get LEADERBOARD
        // and request 728x90, and other devices use BANNER at 320x50.
        if (AppUtils.isTablet(activity)) {
            adSize = AdSize.FULL_BANNER;
            w = 320;
            h = 50;
            admobView.setAdSize(adSize);
        } else if (AppUtils.isLargeScreen(activity) ) {
            adSize = AdSize.LEADERBOARD;
            w = 728;
            h = 90;
            admobView.setAdSize(adSize);
        } else {
            adSize = AdSize.BANNER;
            w = 320;
            h = 50;
            admobView.setAdSize(adSize);
        }

        admobView.setAdUnitId(activity.getResources().getString(R.string.adUnit));

        // The custom-event extras carry the slot and the w x h bid size, while the AdView's own
        // size was set separately above.
        Bundle admobBundle = DTBAdUtil.createAdMobBannerRequestBundle(slotId, w, h);
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(APSAdMobCustomEvent.class, admobBundle)
                .build();
        // The view is added before loading, so it is already in the layout while the request is
        // pending.
        bannerContainer.addView(admobView);
        admobView.loadAd(request);
    }

    public void setAdLicenseFound(boolean flag) {
        adLicenseFound = flag;
    }
}
