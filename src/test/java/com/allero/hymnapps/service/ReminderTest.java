/*
 * Tests the daily devotion reminder: the worker posts a notification and rearms a half-day alarm
 * aimed at WPraiseStartServiceReceiver, the service notifies unless the disable preference is set,
 * the receiver enqueues the worker through the application's WorkManager setup, and the home
 * screen arms its first alarm only once. reset() clears WorkManagerImpl's static instances before
 * and after each test so each test starts WorkManager against its own application. Background work
 * is awaited by waitFor, which alternates real sleeps with advancing the main looper.
 */
package com.allero.hymnapps.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.allero.chantsdesperance.R;
import com.allero.hymnapps.HymnApplication;
import com.allero.hymnapps.WorshipandPraisesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One hour in milliseconds, used for the alarm-time checks.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    @After
    public void reset() {
        // Without clearing these, a WorkManager bound to an earlier test's application would be
        // reused.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    /**
     * Polls at most 200 times, each round sleeping 50 ms and then advancing the main looper by 100
     * ms, about ten seconds of real time in all, and fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50); // background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Title extra of the notification posted under this id, or null when there is none.
     */
    private String title(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Asserts exactly one scheduled alarm that targets WPraiseStartServiceReceiver and repeats
     * every half day, then returns it.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(WPraiseStartServiceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        return alarm;
    }

    /**
     * With devotionHour 8, the worker is expected to post under the UniqueRC id and schedule the
     * alarm about 8 hours ahead.
     */
    @Test
    public void workerNotifiesAndRearmsAlarm() {
        AppUtils.saveIntPref(app, "devotionHour", 8);
        // A direct executor (Runnable::run) lets doWork run synchronously outside WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        WPReminderWorker worker = new WPReminderWorker(app, params);
        assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);

        int requestCode = Integer.parseInt(app.getString(R.string.UniqueRC));
        assertEquals(app.getString(R.string.notification_title), title(requestCode));
        ScheduledAlarm alarm = onlyAlarm();
        // The 60,000 ms delta allows for the clock moving while the test runs.
        assertEquals(8 * HOUR, alarm.triggerAtTime - System.currentTimeMillis(), 60_000);
        // Android 12+ (target 34) refuses a PendingIntent without FLAG_IMMUTABLE/FLAG_MUTABLE
        assertNotEquals(0, shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * One start posts under Notif_ID and the service stops itself; with disableDevotionReminder
     * set, a second start stops without posting.
     */
    @Test
    public void serviceNotifiesUnlessDisabled() throws Exception {
        int id = Integer.parseInt(app.getString(R.string.Notif_ID));
        String expected = app.getString(R.string.notification_title);
        WorshipandPraiseService service = Robolectric.buildService(WorshipandPraiseService.class).create().startCommand(0, 1).get();
        waitFor(() -> expected.equals(title(id)));
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // Clears the first notification so the null check below reflects only the second start.
        nm.cancelAll();
        AppUtils.saveBooleanPref(app, "disableDevotionReminder", true);
        ServiceController<WorshipandPraiseService> off = Robolectric.buildService(WorshipandPraiseService.class);
        off.create().startCommand(0, 2);
        waitFor(() -> shadowOf(off.get()).isStoppedBySelf());
        assertNull(title(id));
    }

    /**
     * The receiver has to reach WorkManager through HymnApplication; one tagged work item must
     * succeed, and a second receive with the reminder disabled must not add another.
     */
    @Test
    public void receiverEnqueuesWorkerThroughAppConfiguration() throws Exception {
        assertTrue(app instanceof HymnApplication);
        new WPraiseStartServiceReceiver().onReceive(app, new Intent(app, WPraiseStartServiceReceiver.class));
        String tag = WPReminderWorker.class.getName();
        // The work runs on background threads, so its state is polled.
        waitFor(() -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
                return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        AppUtils.saveBooleanPref(app, "disableDevotionReminder", true);
        new WPraiseStartServiceReceiver().onReceive(app, new Intent(app, WPraiseStartServiceReceiver.class));
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(tag).get().size());
    }

    @Test
    public void homeArmsFirstAlarmOnce() {
        // With default settings the home screen arms an alarm about 23 hours ahead; a second build
        // after saving hour 2 must keep the same trigger time, so an existing alarm is not
        // replaced.
        Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        long first = onlyAlarm().triggerAtTime;
        assertEquals(23 * HOUR, first - System.currentTimeMillis(), 60_000);
        AppUtils.saveIntPref(app, "devotionHour", 2);
        Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        assertEquals(first, onlyAlarm().triggerAtTime);
    }
}
