// Stand-in for Firebase App Indexing (not rebuilt here): one indexable entry and its builder.
package s3;

public class e_2 {

    public final String name, description, url;

    private e_2(String name, String description, String url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    /** Builder. */
    public static class a_2 {
        private String name, description, url;

        /** Name. */
        public a_2 d(String name) {
            this.name = name;
            return this;
        }

        /** Description. */
        public a_2 c(String description) {
            this.description = description;
            return this;
        }

        /** Url. */
        public a_2 e(String url) {
            this.url = url;
            return this;
        }

        /** Build. */
        public e_2 a() {
            return new e_2(name, description, url);
        }
    }
}
