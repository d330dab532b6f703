/*
 * Tests song search in a song list, in that list's search popup and in the home screen's global
 * search, against the song server started by the class rule. It reuses HomeAndSongsTest's static
 * helpers and its per-test reset. Searches finish asynchronously, so a test waits either for a new
 * dialog that is not a progress dialog or for a started SongPickerActivity, whose songList extra
 * is read back as a sorted set of titles.
 */
package com.allero.hymnapps;

import static com.allero.hymnapps.HomeAndSongsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.allero.chantsdesperance.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import app.book.BookEntry;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Starts the song server on port 18080 once for the whole class and sets the remote-config and
     * catalogue properties until the class ends.
     */
    @ClassRule public static SongServerRule server = new SongServerRule();

    @Before
    public void reset() {
        // Shares HomeAndSongsTest's reset so both classes start each test from the same state.
        new HomeAndSongsTest().reset();
    }

    /**
     * Opens a song list from the home screen and waits until its rows have loaded.
     */
    private static SongPickerActivity hymns() {
        SongPickerActivity picker = picker(started(home(0, 0), SongPickerActivity.class));
        loaded(picker);
        return picker;
    }

    /**
     * The one-element array lets the lambda return the dialog it saw; skipping ProgressDialog
     * keeps a progress dialog shown during the search from being taken as the result.
     */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        AlertDialog[] latest = new AlertDialog[1];
        await(() -> (latest[0] = ShadowAlertDialog.getLatestAlertDialog()) != previous && !(latest[0] instanceof ProgressDialog));
        return latest[0];
    }

    /**
     * Titles go into a TreeSet, so the comparisons ignore order and duplicates.
     */
    private static Set<String> found(Activity from) {
        Intent next = started(from, SongPickerActivity.class);
        Set<String> titles = new TreeSet<>();
        for (BookEntry song : (ArrayList<BookEntry>) next.getSerializableExtra("songList")) titles.add(song.toString());
        return titles;
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null before any popup is shown, which lets await poll for the popup.
        return popup == null ? null : popup.getContentView();
    }

    private static void search(View popup, String term) {
        ((EditText) popup.findViewById(R.id.txtSearchEdit1)).setText(term);
        popup.findViewById(R.id.butSearchGo).performClick();
    }

    @Test
    public void listSearchHintsUnderThreeLettersOpensOneMatchOffersSeveralAndReportsNone() {
        // Two letters give only a toast and no new dialog; one match opens the viewer directly;
        // several matches give a chooser titled with the count; none gives a not-found dialog.
        SongPickerActivity picker = hymns();
        EditText text = picker.findViewById(R.id.songPicker_autoCompleteTxt);
        View go = picker.findViewById(R.id.imgSongPickerSearch);
        // The dialog already showing when the list opened is the baseline that dialogAfter must
        // move past.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        text.setText("st");
        go.performClick();
        assertEquals(picker.getString(R.string.enterValidSearchTitle), ShadowToast.getTextOfLatestToast());
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());

        text.setText("still");
        go.performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(SongViewerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("hymns/003.txt", ((BookEntry) next[0].getSerializableExtra("SongBook")).url);

        // Upper-case ILL matches two titles, so the match ignores case.
        text.setText("ILL");
        go.performClick();
        AlertDialog several = dialogAfter(consent);
        assertEquals("Found 2 songs", shadowOf(several).getTitle().toString());
        assertEquals("Light Upon the Hills", several.getListView().getAdapter().getItem(0).toString());
        shadowOf(several).clickOnItem(0);
        assertEquals("hymns/002.txt", ((BookEntry) started(picker, SongViewerActivity.class).getSerializableExtra("SongBook")).url);

        text.setText("zzz");
        go.performClick();
        AlertDialog none = dialogAfter(several);
        assertEquals(picker.getString(R.string.notFound), shadowOf(none).getTitle().toString());
    }

    @Test
    public void searchPopupFindsTitlesAndWithTheSwitchTheDecodedSongText() {
        // "  MORNING\n" still finds one song, so the term is trimmed and case is ignored; a word
        // found only in song text gives a toast until the whole-song switch is on.
        SongPickerActivity picker = hymns();
        picker.findViewById(R.id.SongPicker_imgButSearch).performClick();
        View popup = popup();
        search(popup, "  MORNING\n");
        assertEquals(Set.of("1 Morning Has Come"), found(picker));
        search(popup, "pastures");
        // A title search that finds nothing starts no song list.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(picker.getString(R.string.txtSongTitleNotFound), ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.swSearchEntireSong).performClick();
        search(popup, "pastures");
        assertEquals(Set.of("3 Still Waters"), found(picker));
    }

    @Test
    public void globalSearchFindsTitlesInEveryListedBookAndOpensThemInASongList() {
        // Global search gathers matches from more than one book; the intent peeked before found()
        // takes it is opened at the end to check that the new list shows the same titles.
        WorshipandPraisesActivity home = home();
        home.findViewById(R.id.butSearch).performClick();
        await(() -> popup() != null);
        search(popup(), "morning");
        // Peeking leaves the intent queued, so found() can still consume it.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(Set.of("1 Morning Has Come", "Morning Light"), found(home));
        search(popup(), "steady");
        assertEquals(Set.of("Steady Steps"), found(home));
        assertEquals(Set.of("1 Morning Has Come", "Morning Light"), new TreeSet<>(rows(loaded(picker(next)))));
    }
}
