/*
 * Shows the launch screen, optionally with one adaptive Google banner, then opens
 * WorshipandPraisesActivity and finishes itself. onCreate copies the stored license into
 * WpUtil.isPro. A licensed user moves on after 1.5 seconds, and so does an unlicensed one when the
 * ADMOB_APP_ID resource is "none". Otherwise loadSplashAds runs 202 ms later, and the banner
 * listener sets the exit delay: 4020 ms after an impression, 1001 ms after a failed load or an
 * exception. All delays run on one handler, and onPostCreate schedules a separate 75 ms timeout
 * that shows the action bar and hides the system bars.
 */
package com.allero.hymnapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.allero.chantsdesperance.R;

import app.ads.AdColonyUtil;
import app.ads.AdEventListener;
import app.ads.AdmobUtil;
import app.ads.AmazonApsUtil;
import app.ads.FacebookAdHelper;
import app.ads.WpUtil;

import app.book.list.IronSourceHelper;

import app.util.AppUtils;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Uses the looper of the thread constructing the activity, which is the main thread, so every
     * delayed step of this screen runs there.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private FacebookAdHelper adLoaderHelper = null;
    AdColonyUtil adColonyHelper = null;
    IronSourceHelper ironSourceHelper = null;
    AdmobUtil googleAdsHelper = null;
    AmazonApsUtil amazonAdsHelper = null;
    Activity activity = null;
    private boolean licensed = false;
    private View decorView;
    private boolean splashDismissed;

    // Hides the status and navigation bars.
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // API 30 and above hide the bars through WindowInsetsController, while older versions
            // use the immersive-sticky flags. Both paths skip when decorView has not been set yet.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if( decorView != null ){
                    decorView.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            } else {
                if( decorView != null ){
                    //noinspection deprecation
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
    };

    private final Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    };

    /**
     * Finishing after startActivity takes the splash off the back stack, so Back from the main
     * screen does not return here.
     */
    private final Runnable openMainScreenRunnable = new Runnable() {
        @Override
        public void run() {
            Intent closeSplash = new Intent(SplashScreenActivity.this, WorshipandPraisesActivity.class);
            SplashScreenActivity.this.startActivity(closeSplash);
            SplashScreenActivity.this.finish();
        }
    };

    private final Runnable splashTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finishSplashPhase();
        }
    };

    /**
     * Removing first leaves at most one pending timeout, so a second call replaces the earlier one
     * instead of adding another.
     */
    private void scheduleTimeout(int delayMillis) {
        handler.removeCallbacks(splashTimeoutRunnable);
        handler.postDelayed(splashTimeoutRunnable, delayMillis);
    }

    /**
     * Runs from the timeout scheduled in onPostCreate. It shows the action bar, cancels any
     * pending hide of it, and hides the system bars 250 ms later.
     */
    private void finishSplashPhase() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        splashDismissed = false;
        handler.removeCallbacks(hideActionBarRunnable);
        handler.postDelayed(hideSystemUiRunnable, 250);
    }


    /**
     * Runs 202 ms after onCreate for unlicensed users. WpUtil.isPro is checked again here; if it
     * is set, the main screen opens after 1.4 seconds with no ad. The banner is requested only
     * when the layout has a layoutAds container.
     */
    private void loadSplashAds() {
        // If licensed
        if( WpUtil.isPro ){
            Log.d("SplashscreenAct", "Sorry Ads License found exiting");
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent closeSplash = new Intent(SplashScreenActivity.this, WorshipandPraisesActivity.class);
                                        SplashScreenActivity.this.startActivity(closeSplash);
                                        SplashScreenActivity.this.finish();
                                    }
                                }, 1400 );
            return;
        }
        LinearLayout container = (LinearLayout) findViewById( R.id.layoutAds);
        if( container != null){
            loadAdaptiveGoogleBanner( container);
        }
    }


    /**
     * The listener outcome decides when the splash closes: a failed load opens the main screen
     * after 1001 ms, and an impression keeps the banner visible for 4020 ms first.
     */
    private void loadAdaptiveGoogleBanner( LinearLayout container){
        try {
            container.removeAllViews();
            googleAdsHelper.createAdaptiveBanner(container, new AdEventListener() {
                @Override
                public void onAdClosed() {
                    Log.d("SplashscreenAct", "onAdClosed() Google");
                }

                @Override
                public void onAdFailedToLoad(String adError) {
                    Log.d("SplashscreenAct", "Adaptive Google Ads onAdFailedToLoad " + adError);
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent closeSplash = new Intent(SplashScreenActivity.this, WorshipandPraisesActivity.class);
                                                SplashScreenActivity.this.startActivity(closeSplash);
                                                SplashScreenActivity.this.finish();
                                            }
                                        }, 1001 );
                }

                @Override
                public void onAdImpression() {
                    Log.d("SplashscreenAct", "Adaptive Google Ads onAdImpression()");
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent closeSplash = new Intent(SplashScreenActivity.this, WorshipandPraisesActivity.class);
                                                SplashScreenActivity.this.startActivity(closeSplash);
                                                SplashScreenActivity.this.finish();
                                            }
                                        }, 4020 );
                }

                @Override
                public void onAdLoaded() {
                    Log.d("SplashscreenAct", "Adaptive Google Ads loaded");
                }
            });
            Log.d("SplashscreenAct", "Created Admob banner.");
        }catch (Exception ex){
            Log.d("SplashscreenAct", "Admob Ads util failed "+ ex.toString() );
            // If creating the banner throws, the main screen still opens after the same 1001 ms as
            // a failed load.
            handler.postDelayed(openMainScreenRunnable, 1001);
        }
    }



    /**
     * The androidx splash-screen library requires installSplashScreen to run before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs the splash screen before the activity is created
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        decorView = getWindow().getDecorView();
        // Worked case: with islicensed false and adsSubscription true, both licensed and
        // WpUtil.isPro become true, so the licensed branch below is taken. With islicensed true,
        // WpUtil.isPro is set to true directly.
        licensed = AppUtils.getBooleanPref(this, "islicensed", false );
        if( !licensed ){
            licensed =  WpUtil.isPro = AppUtils.getBooleanPref( this, "adsSubscription", false);
        }else {
            WpUtil.isPro = licensed;
        }
        String AdmobAppID = getString( R.string.ADMOB_APP_ID );
        // googleAdsHelper is created before the app-id check, so onDestroy can always release it
        // when unlicensed. With an id of "none", no ad loads and the main screen follows after
        // 1.5 seconds, as for a licensed user.
        if( !licensed ){
            googleAdsHelper = new AdmobUtil( this );
            if( AdmobAppID.equalsIgnoreCase("none")){
                handler.postDelayed(openMainScreenRunnable, 1500);
                return;
            }
            // The license flag is passed to AdmobUtil before any banner is requested.
            AdmobUtil.setAdLicenseFound(licensed);
            // The ad request is posted 202 ms later on the handler, after setContentView has
            // already built the layout it looks up.
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    loadSplashAds();

                }
            }, 202);
        } else {
            // If licensed
            handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          Intent closeSplash = new Intent(SplashScreenActivity.this, WorshipandPraisesActivity.class);
                          SplashScreenActivity.this.startActivity(closeSplash);
                          SplashScreenActivity.this.finish();
                      }
                  }, 1500 );
        }
    }



    /**
     * googleAdsHelper is created only on the unlicensed path, so licensed launches skip this
     * release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( googleAdsHelper != null ) googleAdsHelper.destroyBanner();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the 75 ms timeout for the action bar and system bars; it runs separately from the
        // ad and navigation delays.
        scheduleTimeout(75);
    }
}
