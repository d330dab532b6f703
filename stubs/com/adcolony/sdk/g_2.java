// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

// App options.
public class g_2 {
    // Privacy option (GDPR required); nothing is served, so it changes nothing.
    public void n(boolean value) {}
}
