/*
 * Robolectric tests for the parsing rules behind the book lists, server song lists, the Bible
 * schema, Crypto and the favourites file. Assets come from name and text pairs zipped into a
 * temporary APK, whose AssetManager is handed to a test activity. Server songs come from a local
 * HTTP server on a port the system chooses. Each test mixes edge-case lines into its input and
 * checks both what is parsed and what is dropped.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.allero.chantsdesperance.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ads.Crypto;
import app.bible.BibleNavigator;
import app.bible.Book;
import app.book.BookEntry;
import app.book.FavoritesList;
import app.book.list.BookListAdapter;
import app.book.list.MasterBookListAdapter;
import app.songs.SongFilter;
import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * A fresh folder for each test, deleted afterwards, holding the asset APK and the server's
     * song files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An activity whose assets are the files given to it (as an asset-only APK). */
    public static class AssetsActivity extends Activity {
        /**
         * Static so the activity Robolectric creates can read the manager set by withAssets; each
         * call replaces it.
         */
        static AssetManager assets;
        @Override public AssetManager getAssets() { return assets; }
    }

    /**
     * Arguments alternate name and text, so ("a.txt", "x", "b.txt", "y") makes two assets. An odd
     * count overruns the array on the last name.
     */
    private AssetsActivity withAssets(String... nameAndText) throws Exception {
        File apk = tmp.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                // An APK keeps its assets under the assets/ prefix.
                zip.putNextEntry(new ZipEntry("assets/" + nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Assigned before setupActivity, so getAssets already returns it while the activity is
        // created.
        AssetsActivity.assets = assets;
        return Robolectric.setupActivity(AssetsActivity.class);
    }

    private static List<String> titles(android.widget.Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((BookEntry) adapter.getItem(i)).title);
        return titles;
    }

    /**
     * Inflates the row at position and returns the drawable resource id the shadow recorded for
     * its image, for comparison with R.drawable values.
     */
    private static int icon(android.widget.Adapter adapter, int position) {
        ImageView image = adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication())).findViewById(R.id.imageViewlv1);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookListFilesSkipCommentsAndShortLinesAndReadUrlImagesAndSheetUrl() throws Exception {
        // Fields are split on ~. Among four books the input mixes a comment, a url= line, a
        // two-field line and an empty line.
        String lines = "# a~comment~line\nFirst~server~one~hymns.png\nurl=http://data/\nShort~line\n\n"
                + "Second~server~two~sheetUrl=http://sheets/two.pdf\nPlain~folder~plain~nodot\nThird~folder~three~unknown.png\n";
        Activity activity = withAssets("list.txt", lines, "master.txt", lines);
        BookEntry parent = new BookEntry();
        parent.fileName = "list.txt";
        BookListAdapter books = new BookListAdapter(activity, parent);
        // Four listed books survive, with Short~line dropped, and Favorites is appended last.
        assertEquals(List.of("First", "Second", "Plain", "Third", "Favorites"), titles(books));
        BookEntry first = (BookEntry) books.getItem(0), second = (BookEntry) books.getItem(1), third = (BookEntry) books.getItem(3);
        assertEquals("one", first.fileName);
        // First comes before the url= line, so it gets no data URL.
        assertNull(first.dataUrl);
        assertEquals("http://data/two", second.dataUrl);
        assertEquals("http://sheets/two.pdf", second.sheetUrl);
        // A fourth field starting with sheetUrl= fills sheetUrl instead of the image name.
        assertNull(second.imageName);
        assertEquals("unknown.png", third.imageName);
        assertEquals("favorites", ((BookEntry) books.getItem(4)).fileName);
        // hymns.png maps to R.drawable.hymns, the unknown image falls back to bible2, and
        // Favorites gets heart_blue.
        assertEquals(R.drawable.hymns, icon(books, 0));
        assertEquals(R.drawable.bible2, icon(books, 3));
        assertEquals(R.drawable.heart_blue, icon(books, 4));

        MasterBookListAdapter master = new MasterBookListAdapter(activity);
        // The master list starts with an "All Books" entry for booklist.txt and has no Favorites
        // entry.
        assertEquals(List.of("All Books", "First", "Second", "Plain", "Third"), titles(master));
        assertEquals("booklist.txt", ((BookEntry) master.getItem(0)).fileName);
        // In the master list the sheetUrl field stays as the raw image name.
        assertEquals("sheetUrl=http://sheets/two.pdf", ((BookEntry) master.getItem(2)).imageName);
        assertEquals(R.drawable.hymns, icon(master, 1));
    }

    @Test
    public void songListsAreParsedFromTheServerAndAMissingListIsNull() throws Exception {
        File folder = tmp.newFolder("songs");
        new File(folder, "book").mkdir();
        // Columns are number~title~text~music~pdf~image. The comment and blank lines go, 8~Short
        // has too few fields, and x~No Number keeps a non-numeric number.
        Files.writeString(new File(folder, "book/list.txt").toPath(),
                "# number~title~textFile\n\n7~Seven~a/7.txt~m/7.mid~p/7.pdf~i/7.jpg\n8~Short\nx~No Number~n.txt\n");
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = SongServer.start(0, folder);
        try {
            SongFilter filter = new SongFilter(RuntimeEnvironment.getApplication());
            filter.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
            filter.setPdfBaseUrl("http://pdf");
            filter.setImageBaseUrl("http://img");
            BookEntry book = new BookEntry();
            book.title = "Book";
            book.url = "book/list.txt";
            List<BookEntry> songs = filter.loadSongs(book);
            assertEquals(2, songs.size());
            BookEntry seven = songs.get(0), other = songs.get(1);
            assertEquals("7 Seven", seven.toString());
            assertEquals(7, seven.sortNumber);
            // Relative paths get the list's folder, book/, and the pdf and image paths also get
            // their base URLs.
            assertEquals("book/a/7.txt", seven.url);
            assertEquals("book/m/7.mid", seven.musicFile);
            assertEquals("http://pdf/book/p/7.pdf", seven.pdfUrl);
            assertEquals("http://img/book/i/7.jpg", seven.imagePath);
            assertEquals("Book", seven.category);
            assertEquals("server", seven.type);
            // A non-numeric number gives sortNumber 0.
            assertEquals(0, other.sortNumber);
            assertEquals("1", other.index);
            assertEquals("book/n.txt", other.url);
            assertNull(other.musicFile);
            assertNull(other.pdfUrl);
            // A list the server lacks yields null rather than an empty list.
            book.url = "missing/list.txt";
            assertNull(filter.loadSongs(book));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void bibleSchemaKeepsFirstOrderLastChapterCountAndSkipsBadLines() throws Exception {
        // The old testament mixes a valid Exodus line, a broken line, and three Genesis lines, one
        // with verses x and one with chapter zz.
        Activity activity = withAssets("old_testament.txt",
                "book:Exodus=2~chapters:40~chapter:1~verses:22\nbroken~line\n"
                        + "book:Genesis=1~chapters:49~chapter:1~verses:31\nbook:Genesis=9~chapters:50~chapter:2~verses:x\n"
                        + "book:Genesis=1~chapters:50~chapter:zz~verses:5\n",
                "new_testament.txt", "book:Matthew=40~chapters:28~chapter:1~verses:25\n");
        BibleNavigator navigator = new BibleNavigator(activity);
        navigator.loadOldTestament();
        navigator.loadNewTestament();
        // Called with null arguments; the popup is then fetched from the application shadow.
        navigator.showBookChapterChoice(null, null, null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gridBooks);
        // Three books: the Genesis lines merge into one and the broken line is dropped.
        assertEquals(3, grid.getAdapter().getCount());
        Book genesis = (Book) grid.getAdapter().getItem(0), exodus = (Book) grid.getAdapter().getItem(1);
        assertEquals("Genesis", genesis.name);
        // Genesis keeps order 1, the first order seen although a later line says 9, so it sorts
        // before Exodus even though Exodus comes first in the file.
        assertEquals(1, genesis.order);
        // The chapter count comes from the last Genesis line, 50.
        assertEquals(50, genesis.chapterCount);
        // Chapter 2's verse count x becomes -1, and chapter zz is not recorded at all.
        assertEquals(java.util.Map.of(1, 31, 2, -1), genesis.chapterVerses);
        assertEquals("Exodus", exodus.name);
        assertEquals(java.util.Map.of(1, 22), exodus.chapterVerses);
        assertEquals("Matthew", ((Book) grid.getAdapter().getItem(2)).name);
    }

    @Test
    public void cryptoRoundTripsAndRefusesAWrongKeyOrBadInput() {
        String text = "Grâce ~ 1\nline two";
        String sealed = new Crypto("key one").encrypt(text.getBytes(StandardCharsets.UTF_8));
        // The sealed text does not show the plain text.
        assertFalse(sealed.contains("line"));
        assertEquals(text, new Crypto("key one").decrypt(sealed, "UTF-8"));
        // A wrong key and input that is not base64 both give null rather than an exception.
        assertNull(new Crypto("key two").decrypt(sealed));
        assertNull(new Crypto("key one").decrypt("not base64 at all!"));
    }

    @Test
    public void favoritesAreSavedEncodedAndLoadBackInANewList() throws Exception {
        final Crypto crypto = new Crypto("FAVORITES_KEY_PLACEHOLDER");
        FavoritesList.FavoritesCodec codec = new FavoritesList.FavoritesCodec() {
            public String encode(String line) { return crypto.encrypt(line.getBytes(StandardCharsets.UTF_8)); }
            public String decode(String line) { return crypto.decrypt(line); }
        };
        Activity activity = Robolectric.setupActivity(Activity.class);
        FavoritesList favorites = new FavoritesList(activity, "fav.txt", codec);
        favorites.load();
        assertTrue(favorites.getFavorites().isEmpty());
        BookEntry song = new BookEntry();
        song.url = "hymns/002.txt";
        song.title = "Light Upon the Hills";
        song.number = "2";
        song.type = "server";
        song.category = "Hymns of Hope";
        song.musicFile = "hymns/music/002.mid";
        favorites.add(song);
        // Adding the same song twice keeps one entry, so one line is saved.
        favorites.add(song);
        favorites.save();

        File file = new File(activity.getFilesDir(), "fav.txt");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(1, lines.size());
        // The saved line is encoded, so the title does not appear in it.
        assertFalse(lines.get(0).contains("Light"));
        // An unencoded line is appended, and loading has to drop it.
        Files.writeString(file.toPath(), "plain~text~1~x~y~z\n", java.nio.file.StandardOpenOption.APPEND);

        FavoritesList again = new FavoritesList(activity, "fav.txt", codec);
        again.load();
        // Only the encoded favourite comes back.
        assertEquals(1, again.getFavorites().size());
        BookEntry loaded = again.getFavorites().get(0);
        assertEquals("2 Light Upon the Hills", loaded.toString());
        // The number "2" is parsed into sortNumber 2.
        assertEquals(2, loaded.sortNumber);
        assertEquals("hymns/music/002.mid", loaded.musicFile);
        assertEquals("Hymns of Hope", loaded.category);
        // The original object matches the reloaded copy, so contains does not rely on identity.
        assertTrue(again.contains(song));
        again.remove(song);
        again.save();
        // After remove and save, a new reader loads no favourites.
        FavoritesList empty = new FavoritesList(activity, "fav.txt", codec);
        empty.load();
        assertTrue(empty.getFavorites().isEmpty());
    }
}
