package app.book;

import java.io.Serializable;

/**
 * One row of a book list or a song list. Serializable so it can travel inside Intents.
 * category and number are never null, because the list adapters compare and print them.
 */
public class BookEntry implements Serializable {

    public String title;
    public String bookTitle;
    public String type;
    public String fileName;
    public String bookFileName;
    public String dataUrl;
    public String imageName;
    public String sheetUrl;
    public String category = "";
    public String url;
    public String index;
    public String info;
    public String extra;
    public String musicFile;
    public int sortNumber;
    public String number = "";
    public String audioFile;
    public String zipUrl;
    public String name;
    public String pdfUrl;
    public String imagePath;

    /**
     * What the song list shows and what title search matches, for example "12 Amazing Grace".
     */
    @Override
    public String toString() {
        return (number + " " + title).trim();
    }
}
