// Stand-in for the Amazon APS adapter for AdMob (not rebuilt): only the class that names the extras bundle.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {
}
