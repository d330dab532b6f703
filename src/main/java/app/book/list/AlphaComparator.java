package app.book.list;

import java.util.Comparator;

import app.book.BookEntry;

/** Songs by title, ignoring case. */
public class AlphaComparator implements Comparator<BookEntry> {
    @Override
    public int compare(BookEntry a, BookEntry b) {
        String ta = a.title == null ? "" : a.title;
        String tb = b.title == null ? "" : b.title;
        return ta.compareToIgnoreCase(tb);
    }
}
