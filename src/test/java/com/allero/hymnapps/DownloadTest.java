package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.allero.chantsdesperance.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ads.WpUtil;
import app.book.BookEntry;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @ClassRule public static SongServerRule server = new SongServerRule();
    private static final String BASE = "http://127.0.0.1:18080";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets the static WpUtil flags to a fixed state, points PrimaryBaseUrl at BASE and reports
     * external storage as mounted.
     */
    @Before
    public void reset() {
        WpUtil.isAmazonApp = false;
        WpUtil.musicEnabled = false;
        WpUtil.purchaseInProgress = false;
        WpUtil.showToasts = false;
        AppUtils.saveStringPref(ctx, "PrimaryBaseUrl", BASE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Polls up to 300 times. Each round sleeps 50 ms of real time so the worker can progress, then
     * runs 100 ms of looper time so its posted results land. That is about 15 s before the final
     * assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50); // downloads run on real threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The entry has type server, with fileName and url both set to hymns, the folder under BASE. A
     * non-null list adapter is taken as the sign that the songs are loaded.
     */
    private SongPickerActivity openHymns() throws Exception {
        BookEntry book = new BookEntry();
        book.type = "server";
        book.fileName = book.url = "hymns";
        book.title = "Hymns of Hope";
        SongPickerActivity a = Robolectric.buildActivity(SongPickerActivity.class,
                new Intent(ctx, SongPickerActivity.class).putExtra("praiseitem", book)).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    /**
     * Reads the message of whichever alert dialog was shown last, so the click must open a new one
     * or an older message is returned.
     */
    private String clickForMessage(SongPickerActivity a, int button) {
        a.findViewById(button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void musicDownloadAsksForLicenceThenFetchesFiles() throws Exception {
        SongPickerActivity a = openHymns();
        // This resource must be "true" for the first click to ask for a licence, since no licence
        // pref is set yet.
        assertEquals("true", a.getString(R.string.mustBuyMusicLicense));
        assertEquals(a.getString(R.string.BuyMusicForDownloadMsg), clickForMessage(a, R.id.imgButExit));

        AppUtils.saveBooleanPref(a, "validMusicLicense", true);
        File music = AppUtils.getExternalFolder(a, "music");
        // Both files are deleted first, so a non-zero length afterwards shows they were fetched in
        // this test.
        File f1 = new File(music, "001.mid"), f2 = new File(music, "002.mid");
        f1.delete();
        f2.delete();
        assertEquals(a.getString(R.string.askDownloadMusic), clickForMessage(a, R.id.imgButExit));
        yes();
        String ok = a.getString(R.string.musicFilesDownloadedSuccessfully);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f1.length() > 0 && f2.length() > 0);
    }

    @Test
    public void musicDownloadRefusesOfflineAndReportsServerErrors() throws Exception {
        SongPickerActivity a = openHymns();
        // With the subscription pref set, the first message expected is the offline one, from the
        // disconnected network set next.
        AppUtils.saveBooleanPref(a, "MusicSubscription", true);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(a.getString(R.string.noInternetDetectedMsg), clickForMessage(a, R.id.imgButExit));

        // relative names resolve against PrimaryBaseUrl: here a folder without the files (404)
        shadowOf(cm).setActiveNetworkInfo(online);
        AppUtils.saveStringPref(a, "PrimaryBaseUrl", BASE + "/psalms");
        assertEquals(a.getString(R.string.askDownloadMusic), clickForMessage(a, R.id.imgButExit));
        yes();
        // The failure text is the DownloadFailed string, a newline, then the HTTP status.
        String failed = a.getString(R.string.DownloadFailed) + "\nHTTP 404";
        waitFor(() -> failed.equals(alertMessage()));
    }

    private static BookEntry sheet(String name) {
        BookEntry e = new BookEntry();
        e.title = "Morning Has Come";
        e.zipUrl = BASE + "/hymns/sheets/" + name;
        return e;
    }

    @Test
    public void sheetDownload() throws Exception {
        SongPickerActivity a = openHymns();
        assertEquals(a.getString(R.string.MusicSheetDownloadNotOnYourDevice), clickForMessage(a, R.id.imageButAbout));

        WpUtil util = new WpUtil(a, new Handler(Looper.getMainLooper()));
        File given = new File(a.getCacheDir(), "given");
        util.checkAndDownloadSheets(given, new ArrayList<>(Arrays.asList(sheet("001.pdf"))), true);
        String done = a.getString(R.string.downloadCompleted);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(given, "001.pdf").length() > 0);
        // The file name is saved under the entry title with spaces turned to underscores: "Morning
        // Has Come" gives key Morning_Has_Come with value 001.pdf.
        assertEquals("001.pdf", AppUtils.getStringPref(a, "Morning_Has_Come", null));

        // one URL left to fetch, from a later entry; then an image's full URL when no entry has a zip
        ShadowToast.reset();
        util.checkAndDownloadSheets(given, new ArrayList<>(Arrays.asList(sheet("001.pdf"), sheet("001_001.jpg"))), false);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The delete both asserts that the image exists and removes it, so the next call has to
        // fetch it again from sheetUrl.
        assertTrue(new File(given, "001_001.jpg").delete());
        BookEntry image = new BookEntry();
        image.sheetUrl = BASE + "/hymns/sheets/001_001.jpg";
        ShadowToast.reset();
        util.checkAndDownloadSheets(given, new ArrayList<>(Arrays.asList(image)), false);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(given, "001_001.jpg").length() > 0);

        ArrayList<BookEntry> two = new ArrayList<>(Arrays.asList(sheet("001.pdf"), sheet("001_001.jpg")));
        Dialog before = ShadowDialog.getLatestDialog();
        // With a null folder the sheets go to the external sheetFld folder. Before any StatFs
        // stats are registered, no dialog opens and the latest dialog stays the same object.
        util.checkAndDownloadSheets(null, two, true);
        assertSame("no free space: no download starts", before, ShadowDialog.getLatestDialog());

        // 102400 free and available blocks of 4096 bytes make 419430400 bytes.
        ShadowStatFs.registerStats(a.getExternalFilesDir(null), 200000, 102400, 102400); // exactly 400 MB
        ShadowToast.reset();
        util.checkAndDownloadSheets(null, two, true);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File fld = AppUtils.getExternalFolder(a, "sheetFld");
        assertTrue(new File(fld, "001.pdf").length() > 0 && new File(fld, "001_001.jpg").length() > 0);
    }
}
