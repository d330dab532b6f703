/*
 * Shows a search popup over an activity and searches songs by title, or also by their full
 * content, then opens a song picker with the matches. showSearchPopup inflates the layout, reads
 * the entire-content switch into searchEntire and places the popup, and then bindSearchView wires
 * the Enter key and the Go button to performSearch. performSearch searches songList when
 * setSongList gave one, and otherwise every list in booksByTitle except the favorites book.
 * Matches go to SongPickerActivity with request code 2001, and no match puts an error on the
 * status text.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.allero.chantsdesperance.R;
import com.allero.hymnapps.SongPickerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.book.BookEntry;
import app.songs.SongFilter;
import app.util.AppUtils;

/**
 * Helper that shows a search popup and searches songs by title or, optionally, by their entire content.
 */
public class SpecialSearchUtil {
    private final String TAG =  "SpecialSearchUtil";
    private Activity activity;
    /**
     * Only tested for null in bindSearchView to choose the global-search label, and
     * showSearchPopup keeps the previous value when it is passed null.
     */
    BookEntry selectedSong=null;
    /**
     * When non-null, performSearch searches only this list and ignores booksByTitle.
     */
    ArrayList<BookEntry> songList=null;
    PopupWindow popupWindow=null;
    TextView statusView=null;
    /**
     * Follows the popup's switch and is read by performSearch on each search, so a toggle applies
     * to the next search without reopening the popup.
     */
    boolean searchEntire=false;
    /**
     * Rebuilt by performSearch on every entire-content search and used by the decoding callback.
     */
    Crypto entireSearchHelper=null;
    ProgressDialog progressDialog=null;
    /**
     * Maps a book title to its songs, and is used only while songList is null.
     */
    HashMap<String, ArrayList<BookEntry>> booksByTitle=null;
    public SpecialSearchUtil(Activity ctx)
    {
        this.activity=ctx;
    }

    private void bindSearchView( View content)
    {
        //For:
        //res/layout/layout_search_song.xml
        final Button goButton=content.findViewById(R.id.butSearchGo);
        View  cancelButton=content.findViewById(R.id.butSearchCancel);
        final EditText searchEdit=content.findViewById(R.id.txtSearchEdit1);
        TextView searchLabel=content.findViewById(R.id.txtSearchLabel);
        // Kept in a field so performSearch can show the hint and the no-match error inside this
        // popup.
        statusView=content.findViewById(R.id.txtSearchMsg);
        if (selectedSong==null)
        {
            if (null!=searchLabel) searchLabel.setText(this.activity.getText(R.string.globalSearchLabel));
        }
        searchEdit.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only key-down is handled, so one Enter press starts one search and the key-up is
                // not counted again.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: {
                        if (null != searchEdit) {
                            Editable editable = searchEdit.getText();
                            String term = null;
                            if (null != editable) {
                                term = editable.toString();
                            }
                            //Dont search for an empty string
                            if (term != null && term.length() > 0) {
                                try {
                                    // The Go button is disabled while the search runs on this
                                    // thread, and the finally block enables it again even if
                                    // performSearch throws.
                                    goButton.setEnabled(false);
                                     performSearch( term);
                                } catch (Exception ex) {
                                    Log.d(TAG, "performTitleSearch(...) failed " + ex.toString());
                                } finally {
                                        goButton.setEnabled(true);
                                }
                            } else {
                                statusView.setText("Please enter the song number, a title or Part of a title to search");
                            }
                        }
                        // Returning true consumes the Enter key-down, so the EditText does not
                        // also handle it.
                        return true;
                    }
                    default:
                        break;
                }
                }
                return false;
            }
        });
        if (null!=cancelButton)
        {
            cancelButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The field always holds the most recently shown popup, so this dismisses that
                    // one.
                    if (popupWindow!=null) popupWindow.dismiss();
                }
            } );
        }

        if (null!=goButton) {
            goButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != searchEdit) {
                        Editable editable = searchEdit.getText();
                        String term = null;
                        if (null != editable) {
                            term = editable.toString();
                        }
                        //Dont search for an empty string
                        if (term != null && term.length() > 0) {
                            performSearch( term);
                        } else {
                            statusView.setText("Please enter the song number, a title or Part of a title to search");
                        }
                    }
                }
            } );
        }


    }

    private void performSearch(String term)
    {
        Log.d( TAG, "performTitleSearch Term: "+term );
        if (statusView!=null) {
            statusView.setTypeface( Typeface.DEFAULT );
            statusView.setText( this.activity.getText( R.string.searchTextHint));
        }

        // Example: "  Amazing\n   grace  " becomes "Amazing grace". It is trimmed, line breaks are
        // removed, and runs of two or more whitespace characters become one space.
        String searchString = term.trim().replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\s{2,}", " ");
        SongFilter.TextTransform callback = null;
        SongFilter filter = null;
        Log.d(TAG, "searchEntire: "+searchEntire);
        // A content search needs a SongFilter and a decoding callback. When searchEntire is false
        // both stay null and only titles are compared.
        if (searchEntire)
        {
            filter = new SongFilter(this.activity);
            entireSearchHelper = new Crypto("YOUR_CONTENT_KEY");
            callback =
                    new SongFilter.TextTransform() {
                        @Override
                        public String transform( String encoded) {
                            // Returns the text given to the callback as decrypted with
                            // entireSearchHelper, read as UTF-8.
                            return entireSearchHelper.decrypt( encoded, "utf-8");
                        }
                    };
        }


        ArrayList<BookEntry> filteredSongs = new ArrayList<>();
        if (null != songList) {
            Log.d(TAG, "songList is found so scrolling through list.");
            for (BookEntry song : songList) {
                //Match Song Number/Book
                if (AppUtils.matchesTitle(song.toString(), searchString)) {
                    filteredSongs.add(song);
                } else {
                    if (filter !=null && entireSearchHelper!=null) {
                        //Search the entire song content
                        if (filter.matchesContent(song, searchString, callback)) {
                            filteredSongs.add(song);
                        }
                    }
                }
            }
        } else {
            Log.d( TAG, "songList is null so Let's try books map" );
            // Only titles are compared in this branch, so the entire-content switch has no effect
            // here. A song listed under several books is added once per book.
            if (null != this.booksByTitle && this.booksByTitle.size()>0) {

                //Search every book except the favorites
                for (String key : this.booksByTitle.keySet()) {
                    // Skips the favorites book by comparing each key, ignoring case, with the
                    // favoriteTitle string.
                    if (!key.equalsIgnoreCase(this.activity.getString( R.string.favoriteTitle))) {
                        for (BookEntry song : this.booksByTitle.get(key)) {
                            if (AppUtils.matchesTitle(song.toString(), searchString)) {
                                filteredSongs.add(song);
                            }
                        }
                    }
                }
            } else {
                Log.d( TAG, "Global search but allBooksMap is null - should not happen" );
                // With no list and no books there is nothing to search, so the status text keeps
                // the hint set above.
                return;
            }
        }

        if (filteredSongs.size() > 0) {
            // The picker's result comes back to the activity's onActivityResult under request code
            // 2001.
            Intent intent = new Intent( this.activity, SongPickerActivity.class );
            intent.putExtra( "songList", filteredSongs );
            this.activity.startActivityForResult( intent, 2001 );
        } else {
            if (statusView != null) {
                // No match is reported both as a toast and as an error on the status text, and
                // nothing is shown when no popup view has been bound.
                Toast.makeText( this.activity, this.activity.getText( R.string.txtSongTitleNotFound ),Toast.LENGTH_SHORT).show();
                statusView.setError( this.activity.getText( R.string.txtSongTitleNotFound ));
            }
        }
    }

    public void setBooksByTitle(HashMap<String, ArrayList<BookEntry>> booksByTitle)
    {
        this.booksByTitle=booksByTitle;
    }

    public void setSongList(ArrayList<BookEntry> songlistItems)
    {
        this.songList=songlistItems;
        if (this.songList!=null)
            Log.d( TAG, "Song List size to search: "+this.songList.size() );
    }
    /**
     * popupSize is in dp, with x as the width and y as the height, and it defaults to 330 by 260
     * when null. offsetDp is used only when view is null.
     */
    public void showSearchPopup(View view, BookEntry selectedSong, Point offsetDp, Point popupSize)
    {
        if (null!=selectedSong)
            this.selectedSong=selectedSong;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.layout_search_song, null, false);
        Switch searchSwitch=layout.findViewById(R.id.swSearchEntireSong);
        if (null!=searchSwitch) {
            searchSwitch.setTextOff( activity.getString( R.string.SearchEntireSongOFF ) );
            searchSwitch.setTextOn( activity.getString( R.string.SearchEntireSongOn ) );
            Log.d( TAG, "Got search Switch... and set text." );
            // The first value comes from the inflated switch, and the click listener keeps
            // searchEntire in step after that.
            searchEntire=searchSwitch.isChecked();
            searchSwitch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (searchSwitch.isChecked()) {
                        searchSwitch.setText(R.string.SearchEntireSongOn);
                    } else {
                        searchSwitch.setText(R.string.SearchEntireSongOFF);
                    }
                    searchEntire=searchSwitch.isChecked();
                }
            } );
        } else {
            Log.d( TAG, "Did not get Switch view." );
        }

        int[] location = new int[2];
        if (null!= view) {
            // Fills location with the x and y of the anchor's top-left corner in screen pixels.
            view.getLocationOnScreen( location );
            Log.d( TAG, "Got from view X: " + location[0] );
            Log.d( TAG, "Got from view Y: " + location[1] );
        } else {
            // Without an anchor view, offsetDp is the popup's offset in dp, defaulting to 20 by
            // 75.
            location[0] =AppUtils.dpToPx( this.activity,(null!=offsetDp)? offsetDp.x:20 );
            location[1] =AppUtils.dpToPx( this.activity, (null!=offsetDp)? offsetDp.y:75 );
            Log.d( TAG, "X: " + location[0] );
            Log.d( TAG, "Y: " + location[1] );
        }
        int height = AppUtils.dpToPx( this.activity,(null!=popupSize)?popupSize.y:260 );
        int width = AppUtils.dpToPx( this.activity,(null!=popupSize)?popupSize.x:330 );
        popupWindow = new PopupWindow(
                layout, width, height, true);

        // Focusable lets the EditText take keyboard input, and outside touch lets a tap outside
        // the popup reach it and close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.dialog_background1));
        popupWindow.setAnimationStyle( R.style.ZoomPopupAnimation );

        //Show the Popup at the Top of the screen, below the anchor view if there is one
        if (view!=null) {
            // Adding the anchor's height to y places the popup just below the anchor instead of
            // over it.
            popupWindow.showAtLocation( layout, Gravity.TOP, location[0], location[1] + view.getHeight() );
        } else {
            popupWindow.showAtLocation( layout, Gravity.TOP, location[0], location[1] );
        }
        // Binding runs on the same layout the popup shows, so the listeners and statusView refer
        // to this popup's views.
        bindSearchView(layout);
    }
}
