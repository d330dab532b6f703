// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

// Banner sizes: d = 320x50, e = 728x90.
public class d_2 {
    public static final d_2 d = new d_2();
    public static final d_2 e = new d_2();

    private d_2() {}
}
