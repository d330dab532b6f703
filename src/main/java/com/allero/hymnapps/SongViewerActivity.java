/*
 * Displays a song and its title, steps through an optional list from the intent, and toggles the
 * song in a favourites file whose lines are encrypted one by one. showSong updates the title and
 * favourite button at once. It loads the text on a worker thread and drops the result if another
 * song is shown by then. Each toggle saves the file straight away and replaces the activity
 * result.
 */
package com.allero.hymnapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.chantsdesperance.R;

import java.util.ArrayList;

import app.ads.Crypto;
import app.book.BookEntry;
import app.book.FavoritesList;
import app.songs.SongFilter;
import app.util.AppUtils;

/**
 * Shows one song ("SongBook"), moves through "SongList" from "SongIndex" when they are given, and
 * adds the song to or removes it from the favourites, returning the action "add" or "remove".
 */
public class SongViewerActivity extends AppCompatActivity {

    private BookEntry song;
    private ArrayList<BookEntry> songList;
    /**
     * Position of song within songList, 0 when no index extra is given; only the step buttons move
     * it.
     */
    private int songIndex;
    private FavoritesList favoritesList;
    private TextView titleView, textView;
    private Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_viewer);
        // Keeps the screen on unless the user turned keepScreenOn off; the default is on.
        if (AppUtils.getBooleanPref(this, "keepScreenOn", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleView = findViewById(R.id.txtSongTitle);
        textView = findViewById(R.id.txtSongText);
        favoriteButton = findViewById(R.id.butFavorite);
        song = (BookEntry) getIntent().getSerializableExtra("SongBook");
        songList = (ArrayList<BookEntry>) getIntent().getSerializableExtra("SongList");
        songIndex = getIntent().getIntExtra("SongIndex", 0);

        // encode trims each line and encrypts its default-charset bytes; decode reverses this.
        final Crypto crypto = new Crypto("FAVORITES_KEY_PLACEHOLDER");
        favoritesList = new FavoritesList(this, getString(R.string.favorityFile), new FavoritesList.FavoritesCodec() {
            @Override
            public String encode(String line) {
                return crypto.encrypt(line.trim().getBytes());
            }

            @Override
            public String decode(String line) {
                return crypto.decrypt(line);
            }
        });
        // Loaded once here; the favourite button and its label work on this in-memory list.
        favoritesList.load();

        View prev = findViewById(R.id.butPrevSong), next = findViewById(R.id.butNextSong);
        // With no list the step buttons are hidden, since their click handlers index into
        // songList.
        if (songList == null) {
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks keep the index within 0..size-1: at index 0 prev does nothing, and at
                // the last index next does nothing.
                if (songIndex > 0) showSong(songList.get(--songIndex));
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songIndex < songList.size() - 1) showSong(songList.get(++songIndex));
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action;
                // A second toggle in the same visit overwrites the result, so the caller sees only
                // the last action, for example "remove" after add then remove.
                if (favoritesList.contains(song)) {
                    favoritesList.remove(song);
                    action = "remove";
                } else {
                    favoritesList.add(song);
                    action = "add";
                }
                favoritesList.save();
                setResult(RESULT_OK, new Intent(action));
                showFavoriteState();
            }
        });
        showSong(song);
    }

    private void showFavoriteState() {
        favoriteButton.setText(favoritesList.contains(song) ? R.string.removeFavorite : R.string.addFavorite);
    }

    /**
     * Asset songs are shown as they are; server songs are read off the main thread and decoded
     * with the content key.
     */
    private void showSong(final BookEntry item) {
        // Set first so the favourite label and the stale-load check below refer to the new item.
        song = item;
        titleView.setText(item.toString());
        // Clears the previous song's text while the new one loads.
        textView.setText("");
        showFavoriteState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = new SongFilter(SongViewerActivity.this).readSongText(item);
                // Any type other than xml or txt, compared case-insensitively, is decrypted as
                // UTF-8; a null read stays null.
                if (text != null && !"xml".equalsIgnoreCase(item.type) && !"txt".equalsIgnoreCase(item.type))
                    text = new Crypto("YOUR_CONTENT_KEY").decrypt(text, "utf-8");
                final String shown = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compares by identity, so a load for a song already left is discarded.
                        // After two quick taps on next, only the latest song's text is shown,
                        // whichever thread finishes first.
                        if (item == song) textView.setText(shown);
                    }
                });
            }
        }).start();
    }
}
