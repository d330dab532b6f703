package app.book;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The favourite songs, kept in a file of the app's files folder, one codec-encoded entry a line.
 * Before encoding a line is "url~title~number~type~category~musicFile".
 */
public class FavoritesList {

    private static final String TAG = "FavoritesList";
    private static final String SEP = "~";

    public interface FavoritesCodec {
        String encode(String line);
        String decode(String line);
    }

    private final File file;
    private final FavoritesCodec codec;
    private final ArrayList<BookEntry> favorites = new ArrayList<BookEntry>();

    public FavoritesList(Context context, String fileName, FavoritesCodec codec) {
        this.file = new File(context.getFilesDir(), fileName);
        this.codec = codec;
    }

    /** Reads the file; a missing file is an empty list, lines that do not decode are skipped. */
    public void load() {
        favorites.clear();
        if (!file.exists())
            return;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0)
                    continue;
                BookEntry entry = parse(codec.decode(line));
                if (entry != null)
                    favorites.add(entry);
                else
                    Log.d(TAG, "load() skipped a line that does not decode");
            }
            reader.close();
        } catch (Exception e) {
            Log.d(TAG, "load() " + e);
        }
    }

    public ArrayList<BookEntry> getFavorites() {
        return favorites;
    }

    public boolean contains(BookEntry song) {
        return indexOf(song) >= 0;
    }

    public void add(BookEntry song) {
        if (!contains(song))
            favorites.add(song);
    }

    public void remove(BookEntry song) {
        int i = indexOf(song);
        if (i >= 0)
            favorites.remove(i);
    }

    public void save() {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (BookEntry song : favorites) {
                String line = codec.encode(format(song));
                if (line != null)
                    writer.write(line + "\n");
            }
            writer.close();
        } catch (Exception e) {
            Log.d(TAG, "save() " + e);
        }
    }

    // A song is the same favourite as another when it has the same url.
    private int indexOf(BookEntry song) {
        for (int i = 0; i < favorites.size(); i++) {
            String url = favorites.get(i).url;
            if (url != null && url.equals(song.url))
                return i;
        }
        return -1;
    }

    private static String format(BookEntry song) {
        return text(song.url) + SEP + text(song.title) + SEP + text(song.number) + SEP
                + text(song.type) + SEP + text(song.category) + SEP + text(song.musicFile);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static BookEntry parse(String line) {
        if (line == null)
            return null;
        String[] f = line.split(SEP, -1);
        if (f.length < 6 || f[0].length() == 0)
            return null;
        BookEntry song = new BookEntry();
        song.url = f[0];
        song.title = f[1];
        song.number = f[2];
        song.type = f[3];
        song.category = f[4];
        song.musicFile = f[5].length() == 0 ? null : f[5];
        try {
            song.sortNumber = Integer.parseInt(song.number.trim());
        } catch (NumberFormatException e) {
            song.sortNumber = 0;
        }
        return song;
    }
}
