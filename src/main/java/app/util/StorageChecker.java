/*
 * Checks whether the app's external or internal files folder has at least a given number of bytes
 * available. Both public checks read StatFs on the folder's path through one shared helper, which
 * also logs the figures.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * Tells whether the app's external or internal files folder has a number of bytes free.
 */
public class StorageChecker {

    private static final String TAG = "StorageChecker";

    private final Activity activity;

    public StorageChecker(Activity activity, Handler handler) {
        this.activity = activity;
    }

    public boolean hasExternalSpace(long bytes) {
        return hasSpace(activity.getExternalFilesDir(null), bytes);
    }

    public boolean hasInternalSpace(long bytes) {
        return hasSpace(activity.getFilesDir(), bytes);
    }

    private boolean hasSpace(File dir, long bytes) {
        // getExternalFilesDir returns null when shared storage is unavailable, and that case
        // counts as not enough space.
        if (dir == null)
            return false;
        long available = new StatFs(dir.getPath()).getAvailableBytes();
        Log.d(TAG, dir + " available: " + available + " needed: " + bytes);
        // Exactly enough counts as enough: 100 available and 100 needed returns true.
        return available >= bytes;
    }
}
