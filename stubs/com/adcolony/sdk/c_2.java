// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

// Ad options.
public class c_2 {
}
