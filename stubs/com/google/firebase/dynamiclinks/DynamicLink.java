// Stand-in for Firebase Dynamic Links (not rebuilt here): the link, as prefix + "/?link=" + encoded link + "&apn=" + package.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Composes the URI only from prefix, encoded link and package; an unset prefix reads as "null",
 * while unset link or Android parameters throw NullPointerException.
 */
public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(Uri.parse(domainUriPrefix + "/?link=" + Uri.encode(link.toString())
                    + "&apn=" + androidParameters.packageName));
        }
    }

    /** The Android app the link opens. */
    public static class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
