// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

public enum DTBAdNetwork {
    IRON_SOURCE
}
