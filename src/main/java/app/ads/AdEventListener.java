package app.ads;

/**
 * What a banner helper reports back to its screen.
 */
public interface AdEventListener {
    void onAdClosed();
    void onAdFailedToLoad(String error);
    void onAdImpression();
    void onAdLoaded();
}
