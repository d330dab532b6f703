// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

import android.content.Context;

// Debug settings.
public class a_2 {
    public static class a_3 {
        public a_3(Context context) {}

        // Debug geography.
        public a_3 c(int geography) {
            return this;
        }

        // Test device id.
        public a_3 a(String deviceId) {
            return this;
        }

        public a_2 b() {
            return new a_2();
        }
    }
}
