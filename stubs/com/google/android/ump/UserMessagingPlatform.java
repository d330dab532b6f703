// Stand-in for the User Messaging Platform, the ads consent SDK (not rebuilt): the form is a plain dialog whose buttons give the status.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation info;
    private static Context app;

    // One consent information per application (that is, per process).
    public static ConsentInformation getConsentInformation(Context context) {
        if (info == null || app != context.getApplicationContext()) {
            info = new ConsentInformation();
            app = context.getApplicationContext();
        }
        return info;
    }

    // The form loads later on the main thread.
    public static void loadConsentForm(Activity activity, final OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.onConsentFormLoadSuccess(new ConsentForm());
            }
        });
    }
}
