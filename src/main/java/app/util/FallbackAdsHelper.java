package app.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allero.chantsdesperance.R;

import app.ads.WpUtil;

/**
 * The in-house promotion shown in an ad slot: the app's name, opening its store page when tapped.
 */
public class FallbackAdsHelper {
    private static String TAG = "FallbackAdsHelper";
    private Activity activity;
    private boolean isAmazon;

    public FallbackAdsHelper(Activity activity, boolean isAmazon) {
        this.activity = activity;
        this.isAmazon = isAmazon;
    }

    public void showPromotion(LinearLayout container) {
        Button promotion = new Button(activity);
        promotion.setText(activity.getString(R.string.app_name));
        promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAmazon)
                    AppUtils.openUrl(WpUtil.amazonStoreUrl, activity);
                else
                    AppUtils.openPlayStore(activity, activity.getPackageName());
            }
        });
        container.addView(promotion);
        Log.d(TAG, "showPromotion() added");
    }
}
