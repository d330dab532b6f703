// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

// Request parameters.
public class d_2 {
    public static class a_2 {
        // Debug settings.
        public a_2 b(l3.a_2 debugSettings) {
            return this;
        }

        // Under age of consent.
        public a_2 c(boolean underAge) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
