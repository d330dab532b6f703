/*
 * Exercises the settings, about and privacy screens and the WpUtil remote-config and app-link
 * helpers under Robolectric. setUp resets the static WpUtil flags and the ad licence and keeps the
 * default shared preferences, which the tests read to check what each screen or helper wrote;
 * tearDown clears the catalogue and remote-config file properties that single tests set. Launched
 * screens are checked through started(), which takes intents off the activity's queue one at a
 * time in launch order.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdmobUtil;
import app.ads.WpUtil;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The store the tests read back to check what clicks and fetches saved.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        WpUtil.isPro = false;
        WpUtil.musicEnabled = false;
        WpUtil.isAmazonApp = false;
        WpUtil.isDarkTheme = false;
        AdmobUtil.setAdLicenseFound(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("billing.catalog.file");
        System.clearProperty("firebase.remoteconfig.file");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started intent, or null when nothing was started; since each call consumes one
     * intent, calls must follow the order of the clicks.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsCheckBoxesAndLinks() {
        // Keep-screen-on starts checked, so one click turns it off; dark theme is clicked twice to
        // check that both the preference and WpUtil.isDarkTheme follow each change.
        SettingsActivity s = Robolectric.setupActivity(SettingsActivity.class);
        CheckBox dark = s.findViewById(R.id.chkDarkTheme);
        CheckBox reminder = s.findViewById(R.id.chkDisableReminder);
        CheckBox screenOn = s.findViewById(R.id.chkKeepScreenOn);
        assertTrue(screenOn.isChecked());
        dark.performClick();
        reminder.performClick();
        screenOn.performClick();
        assertTrue(prefs.getBoolean("IsDarkTheme", false));
        assertTrue(WpUtil.isDarkTheme);
        assertTrue(prefs.getBoolean("disableDevotionReminder", false));
        assertFalse(prefs.getBoolean("keepScreenOn", true));
        dark.performClick();
        assertFalse(prefs.getBoolean("IsDarkTheme", true));
        assertFalse(WpUtil.isDarkTheme);

        // Facebook must open exactly WpUtil.facebookPageUrl, while the Twitter intent is only
        // checked by host.
        s.findViewById(R.id.layoutFacebookPage).performClick();
        Intent facebook = started(s);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(WpUtil.facebookPageUrl, facebook.getDataString());
        s.findViewById(R.id.layoutTwitter).performClick();
        Intent twitter = started(s);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("twitter.com", twitter.getData().getHost());
        s.findViewById(R.id.txtPrivacyPolicy).performClick();
        assertEquals(AboutAndPrivacyActivity.class.getName(), started(s).getComponent().getClassName());

        // A fresh settings screen must restore the checkboxes from the saved preferences, which
        // shows the clicks were persisted and not only displayed.
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.chkKeepScreenOn)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkDisableReminder)).isChecked());
    }

    @Test
    public void aboutAppListRateAndMusicButtons() {
        // Set before the about screen is built; tearDown clears it again.
        System.setProperty("billing.catalog.file", "stubs/billing-catalog.properties");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        ListView apps = about.findViewById(R.id.listViewApps);
        assertEquals(2, apps.getAdapter().getCount());
        TextView first = (TextView) apps.getAdapter().getView(0, null, apps);
        assertEquals("Cantiques de Louange", first.getText().toString());
        apps.performItemClick(first, 0, 0);
        assertEquals("market://details?id=com.allero.cantiquesdelouange", started(about).getDataString());

        about.findViewById(R.id.imgButRateme).performClick();
        Intent rate = started(about);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + about.getPackageName(), rate.getDataString());

        // Without a music licence the tunes button launches the music_yearly flow, seen only
        // through the BillingClient log line.
        about.findViewById(R.id.imgPayTunes).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.startsWith("launchBillingFlow music_yearly")));

        // With music enabled the same button only shows the valid-licence toast and ends up
        // disabled.
        WpUtil.musicEnabled = true;
        about.findViewById(R.id.imgPayTunes).performClick();
        assertEquals(about.getString(R.string.validLicenseMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(about.findViewById(R.id.imgPayTunes).isEnabled());
    }

    @Test
    public void privacyPageLoadsAsset() throws Exception {
        // The asset must exist and be non-empty, since read() returns -1 for an empty stream and
        // the check wants a positive first byte.
        AboutAndPrivacyActivity p = Robolectric.setupActivity(AboutAndPrivacyActivity.class);
        WebView web = p.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy.htm", shadowOf(web).getLastLoadedUrl());
        assertTrue(p.getAssets().open("privacy.htm").read() > 0);
        assertEquals(p.getString(R.string.privacyText), p.getTitle().toString());
    }

    @Test
    public void remoteConfigFetchIntoSettings() {
        // Without the remote-config property the fetch stores defaults, with the interstitial flag
        // on and no MaxCountB4ShowAd key; with the property set a second fetch overwrites them
        // with the file's values.
        Activity a = Robolectric.setupActivity(Activity.class);
        WpUtil.initFirebaseRemoteConfig(a);
        idle();
        assertEquals("https://apps.appmaker.example", prefs.getString("PrimaryBaseUrl", null));
        assertTrue(prefs.getBoolean("showIntertitialAd", false));
        assertFalse(prefs.contains("MaxCountB4ShowAd"));

        System.setProperty("firebase.remoteconfig.file", "stubs/remote-config.properties");
        WpUtil.initFirebaseRemoteConfig(a);
        idle();
        assertEquals("http://127.0.0.1:18080", prefs.getString("PrimaryBaseUrl", null));
        assertEquals("http://127.0.0.1:18080", prefs.getString("PDFBaseURL", null));
        // The ad count is kept as a string while the invite count below is an int.
        assertEquals("8", prefs.getString("MaxCountB4ShowAd", null));
        assertFalse(prefs.getBoolean("showIntertitialAd", true));
        assertEquals(9, prefs.getInt("mxCountB4Invite", 0));
        assertEquals(9, WpUtil.getMxInviteCount(a));

        // With firebaseRemoteConfig cleared, getMxInviteCount is expected to fall back to the
        // saved preference, giving 4 instead of the fetched 9.
        prefs.edit().putInt("mxCountB4Invite", 4).commit();
        WpUtil.firebaseRemoteConfig = null;
        assertEquals(4, WpUtil.getMxInviteCount(a));
    }

    @Test
    public void appLink() {
        // The link's query carries the app link and the package name as apn.
        Uri link = WpUtil.buildAppLink(RuntimeEnvironment.getApplication());
        assertTrue(link.toString().startsWith("https://songsofhope.example.com/"));
        assertEquals("https://songsofhope.example.com/app", link.getQueryParameter("link"));
        assertEquals("com.allero.chantsdesperance", link.getQueryParameter("apn"));
    }
}
