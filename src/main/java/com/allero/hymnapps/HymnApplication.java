/*
 * Application-wide setup that initialises the Admob SDK and creates an IronSource helper once per
 * process, skipping each one whose app ID resource is "none", and supplies a default WorkManager
 * configuration.
 */
package com.allero.hymnapps;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.allero.chantsdesperance.R;

import app.book.list.IronSourceHelper;

import app.ads.AdmobUtil;

public class HymnApplication  extends Application implements Configuration.Provider {

    IronSourceHelper ironSourceManager = null;

    @Override
    public void onCreate() {

        super.onCreate();

        try { // Initialize Google Admob SDK
            String appID = null;
            appID = getString(R.string.ADMOB_APP_ID);

            if (!appID.equalsIgnoreCase("none")) {
                AdmobUtil.initializeAds(this, appID);
                Log.d("HymnApplication", "Admob initialized was called in Application");
            }


            appID = getString(R.string.IronSourceAppID);

            if (!appID.equalsIgnoreCase("none")) {
                ironSourceManager = new IronSourceHelper(this, appID);
            }

        } catch(Exception e) {
            // One try block covers both setups, so if the Admob initialisation throws, the
            // IronSource helper is never created.
            Log.d("HymnApplication", "initialize(...) " + e.toString());
        }

    }

    // WorkManager initialises itself on demand from this configuration (its manifest entry is not merged here).
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
