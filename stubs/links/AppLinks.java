// Stand-in for Firebase Dynamic Links (not rebuilt here): builds the app link URI from its parts.
package links;

public class AppLinks {

    private static final AppLinks instance = new AppLinks();

    public static AppLinks getInstance() {
        return instance;
    }

    public LinkData.LinkBuilder createLink() {
        return new LinkData.LinkBuilder();
    }
}
