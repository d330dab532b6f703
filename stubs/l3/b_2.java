// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

// Consent form.
public class b_2 {
    // Dismissal listener.
    public interface a_2 {
        void a(e_2 formError);
    }

    public void show(final Activity activity, final a_2 listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app asks your consent to use your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        f_2.a(activity).status = 3;
                        listener.a(null);
                    }
                })
                .setNegativeButton("Do not consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(null);
                    }
                })
                .show();
    }
}
