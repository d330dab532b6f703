package app.bible;

import java.util.HashMap;

/** A Bible book: its place in the Bible, its chapters and the verse count of each chapter. */
public class Book {
    public String name;
    public int order;
    public int chapterCount;
    public HashMap<Integer, Integer> chapterVerses;
}
