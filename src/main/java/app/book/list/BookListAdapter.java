/*
 * Builds the rows of a book list from a plain-text asset and shows each as a title with a cover
 * icon. A constructor stores the context and an optional parent book, then calls loadBooks, which
 * fills books and iconMap; buildView reads both, so loading must come first. The parent's
 * fileName, when set, replaces the default list file. After parsing, a Favorites entry is added,
 * placed first only when the stored favorites list is non-empty.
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

import app.ads.Crypto;
import app.book.BookEntry;
import app.book.FavoritesList;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class BookListAdapter extends BaseAdapter {

    private final String TAG = "ListBookSongAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index 0 is the fallback cover for ordinary books and index 1 the icon for the Favorites
     * entry; buildView picks between them by category.
     */
    private Integer[] defaultIcons = {R.drawable.bible2, R.drawable.heart_blue};
    /**
     * When non-null with a fileName, loadBooks reads that asset instead of booklist.txt.
     */
    private BookEntry currentBook = null;

    private  ArrayList<BookEntry> books;
    /**
     * Maps the full image name from the list file, such as cover.png, to the drawable id found for
     * it; names with no matching drawable are absent.
     */
    private Hashtable<String,Integer> iconMap;

    /**
     * loadBooks catches its own read errors, so a missing asset leaves an empty list here rather
     * than an exception.
     */
    public BookListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            loadBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent must be stored before loadBooks runs, because it chooses which asset is read.
     */
    public BookListAdapter(Context context, BookEntry bookParent) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        currentBook = bookParent;
        try {
            loadBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses convertView when given: the ViewHolder stored as its tag on first inflation saves
     * repeated findViewById lookups. position must be a valid index, as books.get throws
     * otherwise.
     */
    public View buildView(int position, View convertView,
                          ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lviewrelativelayout, parent, false);

            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.lviewItem_SongTitleTxt);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.imageViewlv1);
            holder.audioIcon = (ImageView) convertView.findViewById(R.id.imgAudio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Book rows never show the audio indicator; INVISIBLE, unlike GONE, keeps its space in the
        // layout.
        holder.audioIcon.setVisibility(View.INVISIBLE);

        BookEntry book = books.get(position);

        holder.titleText.setText(book.title);

        // The Favorites entry always gets the heart icon, whatever its imageName.
        if (!(book.category.equalsIgnoreCase("Favorites"))) {
            // A null name or one of two characters or fewer counts as no image; a name missing
            // from iconMap, e.g. missing.png with no drawable called missing, also falls back to
            // the book icon.
            if ((book.imageName != null) && (book.imageName.length() > 2)) {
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
     * Rebuilds books and iconMap from scratch on each call. Each line is a # comment, a url=
     * prefix line or a record title~type~fileName with an optional fourth field; e.g. after
     * url=prefix/, Hymns~book~hymns.txt~cover.png gives title Hymns, type book, fileName
     * hymns.txt, dataUrl prefix/hymns.txt and a lookup of drawable cover.
     */
    public void loadBooks() {
        InputStream instream = null;
        AssetManager _assetManager = context.getAssets();
        books = new ArrayList<BookEntry>();
        String songDataURL = "";
        iconMap = new Hashtable<String,Integer>();

        try {
            // open the book list file from the assets

            String fileName = "booklist.txt";
            // Falls back to booklist.txt when there is no parent book or it has no fileName.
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
                    // Lines are trimmed first, so indented # lines are skipped as comments too.
                    if (!line.startsWith("#")) {
                        if (line.startsWith("url")) {
                            // Everything after the first = becomes the prefix; it applies only to
                            // records read after this line.
                            songDataURL = line.substring(line.indexOf("=") + 1);
                        } else {
                            // create an entry for every line

                            BookEntry entry = new BookEntry();
                            // Get the text values
                            String[] parts = line.split("~");
                            // Records with fewer than three ~ fields, such as blank lines, are
                            // dropped without notice.
                            if (parts.length > 2) {
                                entry.title = parts[0];
                                entry.bookTitle = entry.title;
                                entry.type = parts[1];
                                entry.fileName = parts[2];
                                entry.bookFileName = parts[2];
                                // A prefix of one character or less counts as unset, so dataUrl is
                                // left untouched.
                                if (songDataURL.length() > 1) {
                                    entry.dataUrl = songDataURL + entry.fileName;
                                }
                                if (parts.length > 3) {
                                    // A fourth field starting with sheetUrl sets the sheet link
                                    // from the text after its first =, and then no cover image is
                                    // recorded.
                                    if (parts[3].startsWith("sheetUrl"))
                                    	entry.sheetUrl = parts[3].substring(parts[3].indexOf("=")+1);
                                    else {
	                                    entry.imageName = parts[3];
	
	                                    // The resource name is the image name up to its first dot,
	                                    // so "cover.png" looks up drawable "cover"; a name without
	                                    // a dot is taken whole.
	                                    int dot = entry.imageName.indexOf(".");
	                                    String resName = dot < 0 ? entry.imageName : entry.imageName.substring(0, dot);
	                                    Log.d(TAG, "ListBookSongAdapterRes name: "
	                                            + resName);
	
	                                    int resId = AppUtils.getResourceId(context, "drawable", resName, -1);
	                                    // Only a positive id is stored; without one, buildView
	                                    // shows the default book icon.
	                                    if (resId > 0)
	                                        iconMap.put(entry.imageName, resId);
                                    }
                                }

                                books.add(entry);
                            }
                        }
                    }
                    line = buffreader.readLine(); // read next line
                }
                buffreader.close();
                instream.close();

                // add the favorites entry
                Crypto _crypto = new Crypto("FAVORITES_KEY_PLACEHOLDER");
                // The favorites file name comes from a string resource; the codec's encode
                // encrypts a line and decode decrypts one, both through the same Crypto instance.
                FavoritesList favoritesList = new FavoritesList(context, context.getString(R.string.favorityFile),
                        new FavoritesList.FavoritesCodec() {
                            private Crypto crypto = _crypto;

                            @Override
                            public String encode(String line) {
                                // Returns null for a null line; otherwise the trimmed line's
                                // bytes, in the platform default charset, are encrypted.
                                if ((line != null) && (crypto != null)) {
                                    Log.d("ListBookSongAdapter", "Encrypting fav line: " + line);
                                    return crypto.encrypt( line.trim().getBytes());
                                } else
                                    return null;
                            }

                            @Override
                            public String decode(String line) {
                                // Returns null for a null line; otherwise the stored text is
                                // passed to decrypt as is.
                                if ((line != null) && (crypto != null)) {
                                    Log.d("ListBookSongAdapter", "Decrypting fav line: " + line);
                                    return crypto.decrypt( line);
                                } else
                                    return null;
                            }

                        });
                // add the favorites to the list of books
                favoritesList.load();
                // Reached only after the list file was read; if opening it failed, the exception
                // skips this block and no Favorites row appears.
                BookEntry mEntry = new BookEntry();
                mEntry.category = "Favorites";
                mEntry.title = context.getString(R.string.favoriteTitle);
                mEntry.fileName = "favorites";
                ArrayList<BookEntry> favorites = favoritesList.getFavorites();
                // With saved favorites the entry goes to index 0, shifting every parsed book down
                // by one; otherwise it is appended last.
                if ((favorites != null) && (favorites.size() > 0))  // put favorites first when there are some
                	books.add(0, mEntry);                
                else
                // add at the end of the list
                	books.add(mEntry);

            } // end if reading file
        } catch (Exception ex) {
            // Errors are only logged; books keeps whatever entries were added before the failure.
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
        // Positions at or past the end give null instead of throwing; a negative position still
        // throws from get.
        if (position < books.size())
            return books.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

}
