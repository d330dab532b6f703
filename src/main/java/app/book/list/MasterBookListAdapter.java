/*
 * Builds the top-level list of books from the master.txt asset, led by a fixed entry that opens
 * the full booklist.txt list. The constructor sets a parent entry naming master.txt and calls
 * loadBooks, which fills books and iconMap; buildView then reads both to draw each row's title and
 * cover icon. Records use the same title~type~fileName~image format as the full list, but no
 * Favorites entry is added and a fourth field is always an image name.
 */
package app.book.list;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import app.book.BookEntry;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class MasterBookListAdapter extends BaseAdapter {

    private final String TAG = "ListBookSongAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index 0 is the fallback cover; index 1 is the heart icon for any entry whose category is
     * Favorites.
     */
    private Integer[] defaultIcons = {R.drawable.bible2, R.drawable.heart_blue};
    /**
     * Set by the constructor to an entry naming master.txt; loadBooks reads the file it names.
     */
    private BookEntry currentBook = null;

    private  ArrayList<BookEntry> books;
    private Hashtable<String,Integer> iconMap;

    /**
     * Any exception is printed rather than thrown, and loadBooks also catches read errors itself.
     */
    public MasterBookListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            currentBook = new BookEntry();
            currentBook.title = "";
            currentBook.fileName = "master.txt";
            currentBook.type = "book";
            loadBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates a new row only when convertView is null and otherwise reuses its tagged ViewHolder;
     * position must be a valid index into books.
     */
    public View buildView(int position, View convertView,
                          ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lviewrelativelayout3, parent, false);

            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.lviewItem_SongTitleTxt);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.imageViewlv1);
            holder.audioIcon = (ImageView) convertView.findViewById(R.id.imgAudio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // GONE, unlike INVISIBLE, also frees the indicator's layout space.
        holder.audioIcon.setVisibility(View.GONE);

        BookEntry book = books.get(position);

        holder.titleText.setText(book.title);

        // The Favorites check comes first, so such an entry gets the heart icon even when it names
        // an image.
        if (!(book.category.equalsIgnoreCase("Favorites"))) {
            if ((book.imageName != null) && (book.imageName.length() > 2)) {
                // iconMap is keyed by the image name as written, e.g. cover.png, not by the
                // stripped resource name.
                if (iconMap.containsKey(book.imageName)) {
                    holder.coverImage.setImageResource(iconMap.get(book.imageName));
                } else {
                    holder.coverImage.setImageResource(defaultIcons[0]);
                }
            } else {
                holder.coverImage.setImageResource(defaultIcons[0]);

            }
        } else {
            holder.coverImage.setImageResource(defaultIcons[1]);
        }
        holder.coverImage.setContentDescription(book.title);

        return convertView;
    }


    public static class ViewHolder {
        public TextView titleText;
        public ImageView coverImage;
        public ImageView audioIcon;
    }

    /**
     * Adds the all-books entry before opening the file, so it stays at index 0 and remains even if
     * reading fails. Parsing follows the same rules as the full list: # comments, url= prefixes
     * and at least three ~ fields per record.
     */
    public void loadBooks() {
        InputStream instream = null;
        AssetManager _assetManager = context.getAssets();
        books = new ArrayList<BookEntry>();
        String songDataURL = "";
        // add the first special booklist entry to the list
        BookEntry mEntry = new BookEntry();
        mEntry.title = context.getString(R.string.AllBookTitle);
        mEntry.fileName = "booklist.txt";
        mEntry.type = "book";
        books.add(mEntry);

        // Rebuilt on each call, dropping ids from any earlier load.
        iconMap = new Hashtable<String,Integer>();

        try {
            // open the book list file from the assets

            String fileName = "booklist.txt";
            if( currentBook != null) {
                if (currentBook.fileName != null){
                    fileName = currentBook.fileName;
                }
            }

            instream = _assetManager.open(fileName);

            if (instream != null) {
                BufferedReader buffreader = new BufferedReader(
                        new InputStreamReader(instream));
                String line;
                line = buffreader.readLine();
                while (line != null ) {
                    line = line.trim();
                    if (!line.startsWith("#")) {
                        // Everything after the first = becomes the prefix for records read after
                        // this line.
                        if (line.startsWith("url")) {
                            songDataURL = line.substring(line.indexOf("=") + 1);
                        } else {
                            // create an entry for every line

                            BookEntry entry = new BookEntry();
                            // Get the text values
                            String[] parts = line.split("~");
                            // Lines with under three fields are skipped; e.g.
                            // Psalms~book~psalms.txt~psalms.jpg adds entry Psalms with a lookup of
                            // drawable psalms.
                            if (parts.length > 2) {
                                entry.title = parts[0];
                                entry.bookTitle = entry.title;
                                entry.type = parts[1];
                                entry.fileName = parts[2];
                                entry.bookFileName = parts[2];
                                // dataUrl is set only once a prefix longer than one character has
                                // been read.
                                if (songDataURL.length() > 1) {
                                    entry.dataUrl = songDataURL + entry.fileName;
                                }
                                if (parts.length > 3) {
                                    // The fourth field is always taken as an image name here; no
                                    // sheetUrl form is recognised.
                                    entry.imageName = parts[3];

                                    // The resource name is the image name up to its first dot, or
                                    // the whole name when it has none.
                                    int dot = entry.imageName.indexOf(".");
                                    String resName = dot < 0 ? entry.imageName : entry.imageName.substring(0, dot);
                                    Log.d(TAG, "Res name: "
                                            + resName);

                                    int resId = AppUtils.getResourceId(context, "drawable", resName, -1);
                                    // Entries whose drawable is not found stay out of iconMap and
                                    // get the default cover.
                                    if (resId > 0)
                                        iconMap.put(entry.imageName, resId);
                                }

                                books.add(entry);
                            }
                        }
                    }
                    line = buffreader.readLine(); // read next line
                }
                buffreader.close();
                instream.close();

            } // end if reading file
        } catch (Exception ex) {
            // Read errors are only logged; the first entry and any records parsed before the
            // failure remain.
            Log.d(TAG, " initialize() Exception: " + ex.toString());
        } finally {
            try {
                // Covers the error path; on success the stream was already closed above.
                if (instream != null) instream.close();
            } catch (Exception ex) {
                Log.d(TAG, " initialize() close Exception: " + ex.toString());
            }
        }
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for positions past the end; negative positions still throw.
        if (position < books.size())
            return books.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

}
