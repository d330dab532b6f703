/*
 * Drives the ad and consent behaviour of several screens under Robolectric and checks it through
 * the default shared preferences and the static flags of WpUtil and AdmobUtil. setUp puts the
 * flags into an unlicensed, no-consent state. Each test then builds activities and advances the
 * main looper's clock so that timed ad steps run. The consent tests click one dialog button on the
 * home screen. The rotation tests read the per-screen switch counters stored under preference
 * keys.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allero.chantsdesperance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ads.AdmobUtil;
import app.ads.WpUtil;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    SharedPreferences prefs;

    /**
     * The static flags outlive any single activity, so they are reset before every test; the
     * preferences are only read here.
     */
    @Before
    public void setUp() {
        WpUtil.isPro = false;
        WpUtil.isAmazonApp = false;
        WpUtil.adsConsentObtained = false;
        AdmobUtil.setAdLicenseFound(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock by ms milliseconds and runs each task that falls due, which
     * is how delayed ad switches fire in these tests.
     */
    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the positive button for "Consent" and the negative one otherwise, after checking its
     * label. The getBoolean default is the opposite of expected, so a missing key cannot pass, and
     * contains is asserted as well.
     */
    void consent(String button, boolean expected) {
        Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button b = dialog.getButton(button.equals("Consent") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        assertEquals(button, b.getText().toString());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.contains("AdsConsentIsSet"));
        assertEquals(expected, prefs.getBoolean("AdsConsentIsSet", !expected));
        assertEquals(expected, WpUtil.adsConsentObtained);
    }

    @Test
    public void homeConsentGiven() {
        consent("Consent", true);
    }

    @Test
    public void homeConsentRefused() {
        consent("Do not consent", false);
    }

    @Test
    public void settingsAdRotationShowsPromotionAfterNoFill() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idleFor(1400);
        assertEquals(0, prefs.getInt("AdSwitchCountForSetting", 0));
        idleFor(1000);
        assertEquals(2, prefs.getInt("AdSwitchCountForSetting", 0));
        LinearLayout slot = settings.findViewById(R.id.layout_home_native_ads);
        assertEquals(1, slot.getChildCount());
        assertEquals(settings.getString(R.string.app_name), ((Button) slot.getChildAt(0)).getText().toString());
        slot.getChildAt(0).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void licenceOrSettingStopsAdRotation() {
        // isPro is last because the loop never resets that static flag, so setting it earlier
        // would leak into later cases. Clearing the prefs and seeding the counter with 3 makes an
        // unchanged 3 show that rotation stopped.
        String[] stops = {"islicensed", "DisableAllAds", "adsSubscription", "isPro"};
        for (String stop : stops) {
            prefs.edit().clear().putInt("AdSwitchCountForSetting", 3).commit();
            if (stop.equals("isPro")) WpUtil.isPro = true;
            else prefs.edit().putBoolean(stop, true).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            idleFor(3000);
            settings.setAds();
            assertEquals(stop, 3, prefs.getInt("AdSwitchCountForSetting", 0));
            assertEquals(stop, 0, ((LinearLayout) settings.findViewById(R.id.layout_home_native_ads)).getChildCount());
        }
    }

    @Test
    public void adCountersWrapAround() {
        // Values are read after setup plus one setAds each: Setting goes from 6 to 0, About from 6
        // to 1 and Privacy from 7 to 0. A second setAds moves Setting and Privacy to 1.
        prefs.edit().putInt("AdSwitchCountForSetting", 6).putInt("AdSwitchCountForAbout", 6)
                .putInt("countSwitchForAdPrivacy", 7).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AboutAndPrivacyActivity privacy = Robolectric.buildActivity(AboutAndPrivacyActivity.class).setup().get();
        settings.setAds();
        about.setAds();
        privacy.setAds();
        assertEquals(0, prefs.getInt("AdSwitchCountForSetting", -1));
        assertEquals(1, prefs.getInt("AdSwitchCountForAbout", -1));
        assertEquals(0, prefs.getInt("countSwitchForAdPrivacy", -1));
        settings.setAds();
        privacy.setAds();
        assertEquals(1, prefs.getInt("AdSwitchCountForSetting", -1));
        assertEquals(1, prefs.getInt("countSwitchForAdPrivacy", -1));
    }
}
