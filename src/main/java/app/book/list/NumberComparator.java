package app.book.list;

import java.util.Comparator;

import app.book.BookEntry;

/** Songs by sortNumber. */
public class NumberComparator implements Comparator<BookEntry> {
    @Override
    public int compare(BookEntry a, BookEntry b) {
        return Integer.compare(a.sortNumber, b.sortNumber);
    }
}
