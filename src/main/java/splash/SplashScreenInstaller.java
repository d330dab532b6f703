package splash;

import android.app.Activity;

/**
 * Swaps the launch theme (shown while the app starts) for the app theme; call before
 * super.onCreate.
 */
public class SplashScreenInstaller {

    public static void install(Activity activity) {
        activity.setTheme(com.allero.chantsdesperance.R.style.AppTheme);
    }
}
