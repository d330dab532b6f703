// Stand-in for Firebase App Indexing (not rebuilt here): one indexable entry and its builder.
package com.google.firebase.appindexing;

/**
 * Builder fills name, description and URL; build() checks nothing, leaving unset fields null.
 */
public class Indexable {

    public final String name, description, url;

    private Indexable(String name, String description, String url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public static class Builder {
        private String name, description, url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, description, url);
        }
    }
}
