/*
 * Drives the in-app purchase paths under Robolectric: a bare PurchaseHelper, the store and
 * remove-ads popups of the home and about screens, and InAppBillingActivity on its Play and Amazon
 * branches. setUp resets the static WpUtil flags and the ad licence and sets the
 * billing.catalog.file property, and tearDown clears that property and the Amazon flag. Queued
 * work is flushed with idle(), started purchase flows are detected from BillingClient log lines,
 * and purchase results are injected by calling onPurchasesUpdated on the BillingManager taken out
 * of a PurchaseHelper by reflection.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allero.billing.Utils.BillingManager;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.billing.Utils.PurchaseHelper;
import com.allero.chantsdesperance.R;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdmobUtil;
import app.ads.NoAdsProduct;
import app.ads.WpUtil;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    Activity app;

    @Before
    public void setUp() {
        // Must be set before any activity or helper is built; the prices asserted below ($2.99,
        // $0.99, $4.99, $1.99) are the ones these tests expect from this file.
        System.setProperty("billing.catalog.file", "stubs/billing-catalog.properties");
        // Static state survives between tests in one JVM, so each flag is reset here; a leftover
        // isPro, for example, would make the remove-ads button show the already-purchased dialog
        // instead of launching a flow.
        WpUtil.isPro = false;
        WpUtil.musicEnabled = false;
        WpUtil.isAmazonApp = false;
        WpUtil.skuDetailsLoaded = false;
        AdmobUtil.setAdLicenseFound(false);
    }

    @After
    public void tearDown() {
        // Clears the property so it does not reach other test classes run in the same JVM.
        System.clearProperty("billing.catalog.file");
        WpUtil.isAmazonApp = false;
    }

    /**
     * Runs the tasks already queued on the main looper, so posted billing callbacks and UI updates
     * finish before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads an application boolean preference with false as default, so an absent key counts as
     * not set.
     */
    static boolean pref(String key) {
        return AppUtils.getBooleanPref(RuntimeEnvironment.getApplication(), key, false);
    }

    /**
     * Scans the BillingClient log tag for a line starting with launchBillingFlow and the SKU;
     * entries stay until ShadowLog.clear(), so earlier launches in the same test also count.
     */
    static boolean launched(String sku) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient"))
            if (item.msg.startsWith("launchBillingFlow " + sku)) return true;
        return false;
    }

    /**
     * Reads PurchaseHelper's private billingManager field so a test can call onPurchasesUpdated
     * directly, as the billing library would after a purchase; renaming the field breaks this.
     */
    static BillingManager billingManager(PurchaseHelper helper) throws Exception {
        Field f = PurchaseHelper.class.getDeclaredField("billingManager");
        f.setAccessible(true);
        return (BillingManager) f.get(helper);
    }

    /**
     * The fixed token tok1 is what the first test later expects stored under the SKU's -token
     * preference.
     */
    static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok1\"}", "sig");
    }

    /**
     * The flow launched through the helper reports failure with error code 1 and grants nothing;
     * only the injected update with result 0 and a matching purchase sets islicensed and isPro,
     * and a later update with an empty list clears islicensed again.
     */
    @Test
    public void playPurchaseEndsUnpaidAndTestPurchaseGivesLicence() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        PurchaseHelper helper = new PurchaseHelper(a);
        List<String> events = new ArrayList<>();
        helper.setPurchaseListener(new PurchaseHelper.PurchaseListener() {
            public void onPurchaseSucceeded(NoAdsProduct entry) { events.add("ok " + entry.sku); }
            public void onPurchaseFailed2(String sku, int error) { events.add("failed " + sku + " " + error); }
        });
        // Billing has to start first: after idle the SKU details are loaded and each price is
        // stored in a preference keyed by its SKU.
        helper.startBilling();
        idle();
        assertTrue(WpUtil.skuDetailsLoaded);
        assertEquals("$2.99", AppUtils.getStringPref(a, "noads_forever", null));
        assertEquals("$0.99", AppUtils.getStringPref(a, "noads_yearly", null));

        // Only the launch and one failure event are expected here; no licence is set until a
        // purchase update arrives.
        helper.makePurchaseBySku("noads_forever");
        idle();
        assertTrue(launched("noads_forever"));
        assertEquals(Collections.singletonList("failed noads_forever 1"), events);
        assertFalse(pref("islicensed"));
        assertFalse(WpUtil.isPro);

        // Result 0 with a noads_forever purchase: the listener gets its second event, both licence
        // flags turn on and tok1 is saved under noads_forever-token.
        billingManager(helper).onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase("noads_forever")));
        assertTrue(pref("islicensed"));
        assertTrue(WpUtil.isPro);
        assertEquals("ok noads_forever", events.get(1));
        assertEquals("tok1", AppUtils.getStringPref(a, "noads_forever-token", null));

        // A successful update with no purchases is expected to revoke the licence, so ownership
        // follows the latest purchase list.
        billingManager(helper).onPurchasesUpdated(new BillingResult(0), new ArrayList<Purchase>());
        assertFalse(pref("islicensed"));
    }

    /**
     * Each click on a store button opens a new popup, so button() reads from the one shown most
     * recently.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Button button(int id) {
        return popup().getContentView().findViewById(id);
    }

    /**
     * Prices appear as "price Buy"; after the music licence is set and the yearly price removed,
     * reopening shows Owned on a disabled add-on button and plain Buy on the subscription.
     */
    @Test
    public void storePopupShowsPricesOwnedAndStartsPurchase() {
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        idle();
        home.findViewById(R.id.butStore).performClick();
        assertTrue(popup().isShowing());
        assertEquals("$4.99 Buy", button(R.id.butMusicAddon).getText().toString());
        assertEquals("$1.99 Buy", button(R.id.butMusicSubsc).getText().toString());
        button(R.id.butMusicAddon).performClick();
        idle();
        assertTrue(launched("music_addon"));

        // Removing the stored yearly price makes the subscription label drop its price, and
        // validMusicLicense marks the add-on owned; commit writes synchronously so the next popup
        // sees both.
        PreferenceManager.getDefaultSharedPreferences(home).edit().remove("music_yearly")
                .putBoolean("validMusicLicense", true).commit();
        home.findViewById(R.id.butStore).performClick();
        assertEquals("Buy", button(R.id.butMusicSubsc).getText().toString());
        assertEquals("Owned", button(R.id.butMusicAddon).getText().toString());
        assertFalse(button(R.id.butMusicAddon).isEnabled());
    }

    @Test
    public void removeAdsPopupFromAboutStartsPurchaseUnlessOwned() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        about.findViewById(R.id.imgPayAds).performClick();
        assertEquals("$2.99 Buy", button(R.id.butBuyRmAdsForEver).getText().toString());
        assertEquals("$0.99 Buy", button(R.id.butRmAdsSubsc).getText().toString());
        button(R.id.butBuyRmAdsForEver).performClick();
        idle();
        assertTrue(launched("noads_forever"));

        // Clears the log so launched() below only sees a launch caused by the next click.
        ShadowLog.clear();
        // With isPro set, the same button must show the already-purchased dialog instead of
        // launching a flow.
        WpUtil.isPro = true;
        button(R.id.butBuyRmAdsForEver).performClick();
        idle();
        assertFalse(launched("noads_forever"));
        assertEquals(about.getString(R.string.AdsAlreadyPurchaseMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        WpUtil.isPro = false;
        PreferenceManager.getDefaultSharedPreferences(about).edit().remove("noads_yearly")
                .putBoolean("islicensed", true).commit();
        about.findViewById(R.id.imgPayAds).performClick();
        assertEquals("Owned", button(R.id.butBuyRmAdsForEver).getText().toString());
        assertFalse(button(R.id.butBuyRmAdsForEver).isEnabled());
        assertEquals("Buy", button(R.id.butRmAdsSubsc).getText().toString());
    }

    /**
     * The activity gets the product under Catalog (a managed remove-ads entry for the SKU) and the
     * preference key and value it is expected to set once the purchase succeeds.
     */
    static Intent billingIntent(String sku) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBillingActivity.class);
        intent.putExtra("Catalog", new NoAdsProduct(sku, R.string.RemoveAdsForEver, NoAdsProduct.ManagementType.MANAGED));
        intent.putExtra("settingKey", "islicensed");
        intent.putExtra("settingValue", true);
        return intent;
    }

    @Test
    public void inAppBillingPlayLaunchesFlowAndShowsPurchase() throws Exception {
        // Building the activity with this intent is enough to launch the Play flow; no click is
        // needed.
        InAppBillingActivity a = Robolectric.buildActivity(InAppBillingActivity.class, billingIntent("noads_forever")).setup().get();
        idle();
        assertTrue("the Play purchase flow is launched", launched("noads_forever"));

        // InAppBillingActivity holds its own PurchaseHelper in a private field, so the purchase is
        // injected into that helper's manager.
        Field f = InAppBillingActivity.class.getDeclaredField("purchaseHelper");
        f.setAccessible(true);
        billingManager((PurchaseHelper) f.get(a)).onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase("noads_forever")));
        TextView message = a.findViewById(R.id.textView1);
        // Success message and press-back hint share one TextView, joined by a newline.
        assertEquals(a.getString(R.string.purchaseSuccessMsg) + "\n" + a.getString(R.string.pressBack), message.getText().toString());
        assertTrue(pref("islicensed"));
    }

    @Test
    public void inAppBillingAmazonShowsFailure() {
        // Set before the activity is built so it takes the Amazon branch, which is expected to
        // fail with a dialog and grant nothing.
        WpUtil.isAmazonApp = true;
        InAppBillingActivity a = Robolectric.buildActivity(InAppBillingActivity.class, billingIntent("noads_forever")).setup().get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.purchaseHasFailedMsg), shadowOf(dialog).getMessage().toString());
        assertFalse(WpUtil.isPro);
        assertFalse(pref("islicensed"));
        // Confirming the failure dialog finishes the activity once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
