// Stand-in for Firebase Dynamic Links (not rebuilt here): the link, as prefix + "/?link=" + encoded link + "&apn=" + package.
package links;

import android.net.Uri;

public class LinkData {

    private final Uri uri;

    private LinkData(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class LinkBuilder {
        private Uri link;
        private String domainPrefix;
        private PackageLinkParams androidParams;

        public LinkBuilder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public LinkBuilder setDomainPrefix(String domainPrefix) {
            this.domainPrefix = domainPrefix;
            return this;
        }

        public LinkBuilder setAndroidParams(PackageLinkParams androidParams) {
            this.androidParams = androidParams;
            return this;
        }

        public LinkData build() {
            return new LinkData(Uri.parse(domainPrefix + "/?link=" + Uri.encode(link.toString())
                    + "&apn=" + androidParams.packageName));
        }

        /** The Android app the link opens. */
        public static class PackageLinkParams {
            final String packageName;

            public PackageLinkParams(String packageName) {
                this.packageName = packageName;
            }

            public PackageLinkParams build() {
                return this;
            }
        }
    }
}
