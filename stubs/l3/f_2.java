// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// The platform.
public class f_2 {
    public interface b_2 {
        void onConsentFormLoadSuccess(l3.b_2 form);
    }

    public interface a_2 {
        void onConsentFormLoadFailure(e_2 formError);
    }

    private static c_2 info;
    private static Context app;

    // One consent information per application (that is, per process).
    public static c_2 a(Context context) {
        if (info == null || app != context.getApplicationContext()) {
            info = new c_2();
            app = context.getApplicationContext();
        }
        return info;
    }

    // The form loads later on the main thread.
    public static void b(Activity activity, final b_2 success, a_2 failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.onConsentFormLoadSuccess(new l3.b_2());
            }
        });
    }
}
