// Stand-in for the AdColony SDK (not rebuilt here): every request ends in "not filled".
package com.adcolony.sdk;

public class AdColonyAppOptions {
    // Nothing is served, so it changes nothing.
    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return this;
    }
}
