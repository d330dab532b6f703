// Stand-in for the AdMob SDK (not rebuilt): every request ends in "no fill".
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getMediationAdapterClassName();
}
