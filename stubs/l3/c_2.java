// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Consent information: 2 = required, 3 = obtained (set by the form). Starts at 2 in each process.
public class c_2 {
    int status = 2;

    public interface b_2 {
        void onConsentInfoUpdateSuccess();
    }

    public interface a_2 {
        void onConsentInfoUpdateFailure(e_2 formError);
    }

    // Succeeds later on the main thread.
    public void requestConsentInfoUpdate(Activity activity, d_2 params, final b_2 success, a_2 failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return status;
    }
}
