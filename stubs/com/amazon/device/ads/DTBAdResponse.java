// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

import java.util.List;

// A bid (never given here).
public interface DTBAdResponse {
    String getBidId();

    List<DTBAdSize> getDTBAds();
}
