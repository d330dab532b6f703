package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

/**
 * Shared helpers: settings (the default SharedPreferences file), screen size, strings, storage,
 * network, dialogs and store pages.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    // ---- settings ----

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeSetting(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    // ---- screen ----

    private static int sizeClass(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Large or extra large screen. */
    public static boolean isTablet(Context context) {
        return sizeClass(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return sizeClass(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return sizeClass(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Id of the resource type/name of this app, or defValue when there is none. */
    public static int getResourceId(Context context, String type, String name, int defValue) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? defValue : id;
    }

    // ---- strings ----

    /** Text after the first delim; the whole text when delim is absent. */
    public static String substringAfter(String text, String delim) {
        int pos = text.indexOf(delim);
        return pos < 0 ? text : text.substring(pos + delim.length());
    }

    /** Text after the last delim, e.g. the file name of a URL. */
    public static String getLastSegment(String text, String delim) {
        return text.substring(text.lastIndexOf(delim) + delim.length());
    }

    /** Case-insensitive "contains". */
    public static boolean matchesTitle(String text, String query) {
        return text != null && query != null && text.toLowerCase().contains(query.toLowerCase());
    }

    // ---- storage and network ----

    public static boolean isExternalStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Folder name under the app's external files folder, created when missing. */
    public static File getExternalFolder(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    public static File createFolder(Context context, String name) {
        return getExternalFolder(context, name);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- dialogs ----

    public static void showMessage(String message, Activity activity) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showDialog(String message, String title, Activity activity) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showYesNoDialog(String message, Activity activity, DialogInterface.OnClickListener yes) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, null).show();
    }

    public static void showErrorDialog(String message, Activity activity, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, ok).show();
    }

    public static void showInfoDialog(String message, String title, Activity activity, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, ok).show();
    }

    // ---- links ----

    public static void openUrl(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openUrl() no app for " + url);
        }
    }

    /** The store app's page of packageName; the web page when no store app is there. */
    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName, activity);
        }
    }

    /** Amazon Appstore: a package name opens its page, anything else is searched for. */
    public static void openAmazonStoreApp(Activity activity, String query) {
        String param = query.matches("[\\w]+(\\.[\\w]+)+") ? "p=" : "s=";
        openUrl("amzn://apps/android?" + param + Uri.encode(query), activity);
    }
}
