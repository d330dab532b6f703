/*
 * Boots the app from the splash screen under Robolectric and follows each started activity until
 * the home appears, printing visible texts and saving a PNG per screen. start owns the server rule
 * and calls its before and after itself. It hands each activity to show, which walks the view tree
 * with collect and draws the decor view into a bitmap.
 */
package com.allero.hymnapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, with Robolectric as the host: the song server stand-in, the
 * remote config file, then the splash screen, until the home shows. Prints each screen's texts and
 * saves a PNG of it under target/screens. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Throwable {
        SongServerRule server = new SongServerRule();
        server.before();
        try {
            Activity activity = Robolectric.setupActivity(SplashScreenActivity.class);
            show(activity);
            // At most 100 rounds of 100 ms of looper time, about 10 seconds, so a chain that never
            // reaches the home still ends.
            for (int i = 0; i < 100 && !(activity instanceof WorshipandPraisesActivity); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // The activity is built from the started intent itself, so its extras reach
                    // the new screen as they would on a device.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                    show(activity);
                }
            }
            // Two more seconds let timed work on the home run before the last capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            show(activity);
        } finally {
            // Inside finally, so the server is shut down after a failure too.
            server.after();
        }
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":" + texts);
        try {
            // A view not yet laid out has a width or height of 0, which createBitmap rejects,
            // hence the floor of 1 pixel. Any failure while drawing or writing only prints a line.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target/screens").mkdirs();
            File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
            System.out.println("  PNG " + png);
        } catch (Throwable e) {
            System.out.println("  no PNG: " + e);
        }
    }

    static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree, and empty texts add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append("]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
