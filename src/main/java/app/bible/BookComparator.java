package app.bible;

import java.util.Comparator;

/** Books in Bible order. */
public class BookComparator implements Comparator<Book> {
    @Override
    public int compare(Book a, Book b) {
        return Integer.compare(a.order, b.order);
    }
}
