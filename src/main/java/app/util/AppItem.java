package app.util;

/**
 * One of the maker's other apps, as listed in the asset apps.txt.
 */
public class AppItem {
    public String name;
    public String packageName;
}
