package app.songs;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.book.BookEntry;
import app.util.AppUtils;

/**
 * Reads a book's song list and the song texts from the song server (or the assets for the
 * built-in songs), and matches a term against a song's text.
 *
 * A list has one song a line, "number~title~textFile[~musicFile[~pdfFile[~imageFile]]]"; lines
 * starting with '#' and blank lines are skipped. File names are relative to the list's folder.
 */
public class SongFilter {

    private static final String TAG = "SongFilter";

    public interface TextTransform {
        String transform(String text);
    }

    private final Context context;
    private String baseUrl;
    private String imageBaseUrl;
    private String pdfBaseUrl;

    public SongFilter(Context context) {
        this.context = context;
        baseUrl = AppUtils.getStringPref(context, "PrimaryBaseUrl", "https://songs.provider.example");
        imageBaseUrl = baseUrl;
        pdfBaseUrl = baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setImageBaseUrl(String url) {
        imageBaseUrl = url;
    }

    public void setPdfBaseUrl(String url) {
        pdfBaseUrl = url;
    }

    /** The songs of book (book.url is the list's path on the server); null on failure. */
    public ArrayList<BookEntry> loadSongs(BookEntry book) {
        String text = httpGet(baseUrl + "/" + book.url);
        if (text == null)
            return null;
        int slash = book.url.lastIndexOf('/');
        String folder = slash < 0 ? "" : book.url.substring(0, slash);
        ArrayList<BookEntry> songs = new ArrayList<BookEntry>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] f = line.split("~", -1);
            if (f.length < 3)
                continue;
            BookEntry song = new BookEntry();
            song.number = f[0].trim();
            try {
                song.sortNumber = Integer.parseInt(song.number);
            } catch (NumberFormatException e) {
                song.sortNumber = 0;
            }
            song.title = f[1].trim();
            song.url = inFolder(folder, f[2].trim());
            song.type = "server";
            song.category = book.title == null ? "" : book.title;
            song.bookTitle = book.title;
            song.index = Integer.toString(songs.size());
            if (f.length > 3 && f[3].trim().length() > 0)
                song.musicFile = inFolder(folder, f[3].trim());
            if (f.length > 4 && f[4].trim().length() > 0)
                song.pdfUrl = pdfBaseUrl + "/" + inFolder(folder, f[4].trim());
            if (f.length > 5 && f[5].trim().length() > 0)
                song.imagePath = imageBaseUrl + "/" + inFolder(folder, f[5].trim());
            songs.add(song);
        }
        Log.d(TAG, "loadSongs() " + book.url + ": " + songs.size() + " songs");
        return songs;
    }

    /** The stored text of a song (encoded for server songs); null on failure. */
    public String readSongText(BookEntry song) {
        if (isAssetSong(song)) {
            try {
                return readAll(context.getAssets().open(song.url));
            } catch (Exception e) {
                Log.d(TAG, "readSongText() " + song.url + ": " + e);
                return null;
            }
        }
        return httpGet(baseUrl + "/" + song.url);
    }

    /**
     * Whether the song's text contains term, ignoring case. Server texts go through transform;
     * they are read on a worker thread, since callers are on the main thread.
     */
    public boolean matchesContent(final BookEntry song, String term, TextTransform transform) {
        String text;
        if (isAssetSong(song)) {
            text = readSongText(song);
        } else {
            final String[] result = new String[1];
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    result[0] = readSongText(song);
                }
            });
            reader.start();
            try {
                reader.join();
            } catch (InterruptedException e) {
                return false;
            }
            text = result[0];
            if (text != null && transform != null)
                text = transform.transform(text);
        }
        return AppUtils.matchesTitle(text, term);
    }

    private static boolean isAssetSong(BookEntry song) {
        return "xml".equalsIgnoreCase(song.type) || "txt".equalsIgnoreCase(song.type);
    }

    private static String inFolder(String folder, String name) {
        return folder.length() == 0 ? name : folder + "/" + name;
    }

    private static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "GET " + url + ": HTTP " + code);
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.d(TAG, "GET " + url + ": " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
