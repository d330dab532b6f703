/*
 * Runs the home screen, where one ListView shows the master book list, swaps to a book's own list,
 * and Back swaps it back. On a fresh start without saved state, it sets up remote config, ad
 * consent and the ad SDKs and arms a repeating reminder alarm. Billing starts on every creation
 * and ends in onDestroy. Search reads every book's songs on a worker thread before opening its
 * popup, while the Bible button loads both testaments before showing the book and chapter picker.
 */
package com.allero.hymnapps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.billing.Utils.PurchaseHelper;
import com.allero.chantsdesperance.R;
import com.allero.hymnapps.service.WPraiseStartServiceReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.ads.AdmobUtil;
import app.ads.AmazonApsUtil;
import app.ads.FacebookAdHelper;
import app.ads.SpecialSearchUtil;
import app.ads.WpUtil;
import app.bible.BibleNavigator;
import app.book.BookEntry;
import app.book.list.BookListAdapter;
import app.book.list.MasterBookListAdapter;
import app.songs.SongFilter;
import app.util.AppUtils;

/**
 * The home: the master list of books, the book lists under it, and the buttons for search, the
 * Bible, the store, settings and about. It also starts the parts of the app that nothing else
 * starts.
 */
public class WorshipandPraisesActivity extends AppCompatActivity {
    private static final String TAG = "WorshipandPraises";

    private ListView listView;
    /**
     * Kept so that Back can restore the top level without rebuilding it.
     */
    private MasterBookListAdapter masterAdapter;
    /**
     * Non-null only while a book's own list is shown; onResume and onBackPressed test it to know
     * which level is on screen.
     */
    private BookListAdapter bookAdapter = null;
    private PurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WpUtil is constructed before isDarkTheme is read. setTheme must come before
        // super.onCreate and setContentView for the theme to apply to the views.
        new WpUtil(this);
        if (WpUtil.isDarkTheme) setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // After a configuration change or a restore, the saved state is non-null and these
        // one-time startups are skipped.
        if (savedInstanceState == null) {
            WpUtil.initFirebaseRemoteConfig(this);
            AdmobUtil.gatherConsent(this);
            AmazonApsUtil.initialize(this);
            new FacebookAdHelper(this, false).initializeAudience();
            armReminder();
        }
        // Created on every creation and paired with destroy in onDestroy.
        purchaseHelper = new PurchaseHelper(this);
        purchaseHelper.startBilling();

        masterAdapter = new MasterBookListAdapter(this);
        listView = findViewById(R.id.listBooks);
        listView.setAdapter(masterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition follows whichever adapter is current, so this one handler
                // serves both levels.
                openEntry((BookEntry) parent.getItemAtPosition(position));
            }
        });

        findViewById(R.id.butSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGlobalSearch(v);
            }
        });
        findViewById(R.id.butBible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleNavigator navigator = new BibleNavigator(WorshipandPraisesActivity.this);
                // Both testaments are read on the main thread before the picker opens.
                navigator.loadOldTestament();
                navigator.loadNewTestament();
                navigator.showBookChapterChoice(v, null, null);
            }
        });
        findViewById(R.id.butStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WpUtil.showAllFeaturePurchase(WorshipandPraisesActivity.this, v, null, null, purchaseHelper);
            }
        });
        findViewById(R.id.butSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WorshipandPraisesActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.butAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WorshipandPraisesActivity.this, AboutActivity.class));
            }
        });
    }

    /**
     * A "book" entry lists the books of its own list file; any other entry opens its songs. The
     * lists fill fileName, which SongPickerActivity reads as url.
     */
    void openEntry(BookEntry entry) {
        // Compared case-insensitively, so "Book" also opens a nested list.
        if ("book".equalsIgnoreCase(entry.type)) {
            bookAdapter = new BookListAdapter(this, entry);
            listView.setAdapter(bookAdapter);
        } else {
            // Changes the entry object held by the current adapter itself.
            entry.url = entry.fileName;
            Intent intent = new Intent(this, SongPickerActivity.class);
            intent.putExtra("praiseitem", entry);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favourites may have changed in the song viewer, and they decide the Favorites book's place.
        if (bookAdapter != null) {
            bookAdapter.loadBooks();
            bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a book list for the master list; only at the top level does it close
        // the activity.
        if (bookAdapter != null) {
            bookAdapter = null;
            listView.setAdapter(masterAdapter);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection opened in onCreate.
        purchaseHelper.destroy();
        super.onDestroy();
    }

    /**
     * Loads the songs of every book of the book list off the main thread, then shows the search
     * popup over all of them.
     */
    private void showGlobalSearch(final View anchor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keyed by title, so of two books with the same title only the later book's songs
                // remain.
                final HashMap<String, ArrayList<BookEntry>> booksByTitle = new HashMap<>();
                BookListAdapter books = new BookListAdapter(WorshipandPraisesActivity.this);
                // Books for which loadSongs returns null, such as nested lists, favourites or a
                // missing server list, are left out of the search.
                for (int i = 0; i < books.getCount(); i++) {
                    BookEntry book = (BookEntry) books.getItem(i);
                    ArrayList<BookEntry> songs = loadSongs(book);
                    if (songs != null) booksByTitle.put(book.title, songs);
                }
                // The popup is built on the main thread only after every book has been read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpecialSearchUtil search = new SpecialSearchUtil(WorshipandPraisesActivity.this);
                        search.setBooksByTitle(booksByTitle);
                        search.showSearchPopup(anchor, null, null, null);
                    }
                });
            }
        }).start();
    }

    private ArrayList<BookEntry> loadSongs(BookEntry book) {
        // Nested lists and the favourites entry contribute no songs here.
        if ("book".equalsIgnoreCase(book.type) || "favorites".equals(book.fileName)) return null;
        // Song and folder books are asset folders. Each file's title is its name before the last
        // dot and its type is what follows; "12 Amazing.txt" gives title "12 Amazing" and type
        // "txt".
        if ("songs".equalsIgnoreCase(book.type) || "folder".equalsIgnoreCase(book.type)) {
            ArrayList<BookEntry> songs = new ArrayList<>();
            try {
                for (String name : getAssets().list(book.fileName)) {
                    BookEntry song = new BookEntry();
                    song.url = book.fileName + "/" + name;
                    song.title = name.substring(0, name.lastIndexOf('.'));
                    song.type = name.substring(name.lastIndexOf('.') + 1);
                    song.category = book.title;
                    songs.add(song);
                }
            } catch (Exception e) {
                // A listing failure is logged, and the songs gathered before it are returned,
                // which may be an empty list rather than null.
                Log.d(TAG, "loadSongs() " + e.toString());
            }
            return songs;
        }
        // Any other type is read through SongFilter from the folder's list.txt; fileName "hymns"
        // loads "hymns/list.txt".
        BookEntry list = new BookEntry();
        list.title = book.title;
        list.url = book.fileName + "/list.txt";
        return new SongFilter(this).loadSongs(list);
    }

    /**
     * Arms the repeating reminder alarm unless it is armed already; WPReminderWorker re-arms it
     * after each reminder.
     */
    private void armReminder() {
        Intent intent = new Intent(this, WPraiseStartServiceReceiver.class);
        // The UniqueRC string, trimmed, must parse as an int, or a NumberFormatException is
        // thrown.
        int requestCode = Integer.parseInt(getString(R.string.UniqueRC).trim());
        // FLAG_NO_CREATE only looks up a matching PendingIntent, so a non-null result means the
        // alarm is already armed and is left as it is.
        if (PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null)
            return;
        Calendar cal = Calendar.getInstance();
        // The first alarm is devotionHour hours from now, not at that hour of day. With 6 at 20:00
        // it first fires around 02:00, then roughly every 12 hours; the default is 23.
        cal.add(Calendar.HOUR, AppUtils.getIntPref(this, "devotionHour", 23));
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY,
                PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
