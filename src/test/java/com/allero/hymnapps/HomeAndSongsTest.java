/*
 * Walks the home screen, the song picker and the song viewer under Robolectric, with
 * SongServerRule applied once for the class and PrimaryBaseUrl reset to the same address before
 * each test. The helpers chain: home clicks list positions in order, started takes the intent that
 * click produced and picker builds the picker from it. loaded then waits for the picker's adapter,
 * and rows reads each row's title. Viewers are built from SongBook, SongList and SongIndex extras,
 * and their choices return to the picker as result intents. await is the shared wait for
 * background loading.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.ads.AdmobUtil;
import app.ads.WpUtil;
import app.bible.Book;
import app.book.BookEntry;
import app.songs.SongFilter;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSongsTest {
    @ClassRule public static SongServerRule server = new SongServerRule();

    /**
     * Flags are reset each test because the splash test leaves isPro true for its licensed case.
     */
    @Before
    public void reset() {
        WpUtil.isPro = false;
        WpUtil.isAmazonApp = false;
        WpUtil.isDarkTheme = false;
        AdmobUtil.setAdLicenseFound(false);
        AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "PrimaryBaseUrl", "http://127.0.0.1:18080");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails on the 100th round. Each round parks the thread 50 ms so background loads advance,
     * then runs 100 ms of looper time for their posted results.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 100);
            LockSupport.parkNanos(50_000_000);
            idle(100);
        }
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row view is built afresh from the adapter with a null convertView and its title
        // trimmed, so no layout pass of the list is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lviewItem_SongTitleTxt)).getText().toString().trim());
        return rows;
    }

    static Intent started(Activity from, Class<?> type) {
        // Takes the next intent from the activity's started queue and fails unless it targets
        // type; with nothing started, next is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The home, after clicking the list entries at the given positions. */
    static WorshipandPraisesActivity home(int... positions) {
        WorshipandPraisesActivity home = Robolectric.setupActivity(WorshipandPraisesActivity.class);
        // Each position indexes the list as it stands after the previous click. home(0, 0) opens
        // All Books, then its first entry, Hymns of Hope. home(0, 4) reaches Favorites, and
        // home(2) reaches Contemporary Songs from the master list.
        for (int position : positions)
            ((ListView) home.findViewById(R.id.listBooks)).performItemClick(null, position, 0);
        return home;
    }

    static SongPickerActivity picker(Intent intent) {
        return Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
    }

    static ListView loaded(Activity picker) {
        ListView list = picker.findViewById(R.id.listView1);
        await(() -> list.getAdapter() != null);
        return list;
    }

    static SongViewerActivity viewer(BookEntry song, ArrayList<BookEntry> list, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongViewerActivity.class)
                .putExtra("SongBook", song).putExtra("SongList", list).putExtra("SongIndex", index);
        return Robolectric.buildActivity(SongViewerActivity.class, intent).setup().get();
    }

    /**
     * An asset song of type xml, used both as a viewer target and as the favourite to add.
     */
    static BookEntry openDoor() {
        BookEntry song = new BookEntry();
        song.url = "songs/Open Door.xml";
        song.title = "Open Door";
        song.type = "xml";
        return song;
    }

    @Test
    public void splashOpensHomeAfterNoFillAdWhenUnlicensedAndAfterDelayWithoutAdWhenLicensed() {
        // Unlicensed, the home starts between 1150 and 1250 ms and the ad slot holds one child.
        // Licensed, it starts between 1450 and 1550 ms with the slot empty and isPro set.
        for (boolean licensed : new boolean[] {false, true}) {
            AppUtils.saveBooleanPref(RuntimeEnvironment.getApplication(), "islicensed", licensed);
            SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
            idle(licensed ? 1450 : 1150);
            assertNull(shadowOf(splash).getNextStartedActivity());
            idle(100);
            started(splash, WorshipandPraisesActivity.class);
            assertTrue(splash.isFinishing());
            assertEquals(licensed ? 0 : 1, ((ViewGroup) splash.findViewById(R.id.layoutAds)).getChildCount());
            assertEquals(licensed, WpUtil.isPro);
        }
    }

    @Test
    public void homeShowsMasterListThenBookListWithFavoritesLastOrFirstAndBackReturns() {
        ActivityController<WorshipandPraisesActivity> controller = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listBooks);
        List<String> master = List.of("All Books", "More Books", "Contemporary Songs");
        assertEquals(master, rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("Hymns of Hope", "Perfect Mix", "Contemporary Songs", "More Books", "Favorites"), rows(list));
        // Adding a favourite in a viewer changes what the home reads on resume, so after pause and
        // resume Favorites moves from last to first.
        viewer(openDoor(), null, 0).findViewById(R.id.butFavorite).performClick();
        controller.pause().resume();
        assertEquals(List.of("Favorites", "Hymns of Hope", "Perfect Mix", "Contemporary Songs", "More Books"), rows(list));
        // Back from a book list returns to the master list and leaves the activity running.
        controller.get().onBackPressed();
        assertEquals(master, rows(list));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void serverBookListsItsSongsFromTheSongServer() {
        Intent intent = started(home(0, 0), SongPickerActivity.class);
        assertEquals("hymns", ((BookEntry) intent.getSerializableExtra("praiseitem")).url);
        assertEquals(List.of("1 Morning Has Come", "2 Light Upon the Hills", "3 Still Waters"), rows(loaded(picker(intent))));
    }

    @Test
    public void assetFolderBookAndContemporarySongsListTheirAssets() {
        ListView folder = loaded(picker(started(home(0, 1), SongPickerActivity.class)));
        assertEquals(List.of("Evening Prayer", "Harvest Song", "Steady Steps"), rows(folder));
        assertEquals("perfectmix/Evening Prayer.txt", ((BookEntry) folder.getAdapter().getItem(0)).url);
        ListView songs = loaded(picker(started(home(2), SongPickerActivity.class)));
        assertEquals(List.of("Morning Light", "Open Door", "River of Peace"), rows(songs));
        assertEquals("xml", ((BookEntry) songs.getAdapter().getItem(1)).type);
    }

    @Test
    public void songListSortsByTitleAndByNumber() {
        SongPickerActivity picker = picker(started(home(0, 0), SongPickerActivity.class));
        ListView list = loaded(picker);
        picker.findViewById(R.id.ImgButSortAlpha).performClick();
        // Title order ignores the number prefix (Light, Morning, Still), and number order restores
        // 1, 2, 3.
        assertEquals(List.of("2 Light Upon the Hills", "1 Morning Has Come", "3 Still Waters"), rows(list));
        picker.findViewById(R.id.ImgButSortNum).performClick();
        assertEquals(List.of("1 Morning Has Come", "2 Light Upon the Hills", "3 Still Waters"), rows(list));
    }

    private static void assertShows(SongViewerActivity viewer, String title, String textStart) {
        assertEquals(title, ((TextView) viewer.findViewById(R.id.txtSongTitle)).getText().toString());
        TextView text = viewer.findViewById(R.id.txtSongText);
        await(() -> text.getText().toString().startsWith(textStart));
    }

    @Test
    public void songViewerShowsDecodedServerSongsMovesThroughTheListAndShowsAssetSongsAsTheyAre() {
        BookEntry book = new BookEntry();
        book.url = "hymns/list.txt";
        // Songs come from hymns/list.txt through SongFilter, and the viewer starts at index 1, the
        // second song.
        ArrayList<BookEntry> songs = new SongFilter(RuntimeEnvironment.getApplication()).loadSongs(book);
        SongViewerActivity viewer = viewer(songs.get(1), songs, 1);
        assertShows(viewer, "2 Light Upon the Hills", "There is a light upon the hills,");
        View next = viewer.findViewById(R.id.butNextSong), previous = viewer.findViewById(R.id.butPrevSong);
        // Next on the last song and previous on the first leave the song unchanged. Two previous
        // clicks from index 2 reach index 0.
        next.performClick();
        assertShows(viewer, "3 Still Waters", "Beside still waters");
        next.performClick();
        assertShows(viewer, "3 Still Waters", "Beside still waters");
        previous.performClick();
        previous.performClick();
        assertShows(viewer, "1 Morning Has Come", "Morning has come, the night is past");
        previous.performClick();
        assertShows(viewer, "1 Morning Has Come", "Morning has come");

        // Without a list, an asset song shows its raw XML and the next button is gone.
        SongViewerActivity asset = viewer(openDoor(), null, 0);
        assertShows(asset, "Open Door", "<?xml");
        assertTrue(((TextView) asset.findViewById(R.id.txtSongText)).getText().toString().contains("<title>Open Door</title>"));
        assertEquals(View.GONE, asset.findViewById(R.id.butNextSong).getVisibility());
    }

    @Test
    public void favoriteAddedAndRemovedInTheViewerReloadsTheFavoritesBook() {
        SongPickerActivity picker = picker(started(home(0, 4), SongPickerActivity.class));
        ListView list = loaded(picker);
        assertEquals(0, list.getAdapter().getCount());

        SongViewerActivity viewer = viewer(openDoor(), null, 0);
        Button favorite = viewer.findViewById(R.id.butFavorite);
        assertEquals("Add to favourites", favorite.getText().toString());
        favorite.performClick();
        // The viewer reports add or remove as the action of its result intent, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals("add", shadowOf(viewer).getResultIntent().getAction());
        Adapter empty = list.getAdapter();
        // The first result is delivered by calling onActivityResult directly; the second goes
        // through receiveResult with the original request. Each wait compares adapter identity,
        // since a reload is expected to install a new adapter.
        picker.onActivityResult(0, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        await(() -> list.getAdapter() != empty);
        assertEquals(List.of("Open Door"), rows(list));

        list.performItemClick(null, 0, 0);
        Intent request = started(picker, SongViewerActivity.class);
        viewer = Robolectric.buildActivity(SongViewerActivity.class, request).setup().get();
        favorite = viewer.findViewById(R.id.butFavorite);
        assertEquals("Remove from favourites", favorite.getText().toString());
        favorite.performClick();
        assertEquals("remove", shadowOf(viewer).getResultIntent().getAction());
        Adapter one = list.getAdapter();
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        await(() -> list.getAdapter() != one);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void bibleButtonNavigatesFromBookAndChapterPopupsToAReference() {
        WorshipandPraisesActivity home = home();
        home.findViewById(R.id.butBible).performClick();
        PopupWindow books = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = books.getContentView().findViewById(R.id.gridBooks);
        // There are 66 books, Genesis first and John at index 42 with 21 chapters. Position 2 is
        // chapter 3, which gives the reference John 3:1.
        assertEquals(66, grid.getAdapter().getCount());
        assertEquals("Genesis", ((Book) grid.getAdapter().getItem(0)).name);
        int john = 0;
        while (!"John".equals(((Book) grid.getAdapter().getItem(john)).name)) john++;
        assertEquals(42, john);
        grid.performItemClick(null, john, 0);
        assertFalse(books.isShowing());
        PopupWindow chapters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView chapterGrid = chapters.getContentView().findViewById(R.id.gridBooks);
        assertEquals(21, chapterGrid.getAdapter().getCount());
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the click has to survive that. Once it is off, the
        // ACTION_VIEW intent for the hbc scheme is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chapterGrid.performItemClick(null, 2, 0); // no Bible app: nothing opens, no crash
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        chapterGrid.performItemClick(null, 2, 0);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("hbc://holybiblecompanion", view.getDataString());
        assertEquals("John 3:1", view.getStringExtra("reference"));
        // The chosen book name is kept in the lastBookName pref.
        assertEquals("John", AppUtils.getStringPref(home, "lastBookName", null));
    }
}
