// Stand-in for the Facebook Audience Network SDK (not rebuilt): every request ends in "no fill".
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {}

    public static void turnOnSDKDebugger(Context context) {}

    public static void addTestDevice(String deviceId) {}
}
