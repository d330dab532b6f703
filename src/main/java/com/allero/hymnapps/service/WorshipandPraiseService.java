/*
 * Runs a short-lived started service that posts one devotion reminder notification, unless the
 * disableDevotionReminder preference is set, and then stops itself. onStartCommand first puts the
 * service in the foreground with a placeholder notification and reads requestCode. It then hands
 * the work to a new thread running workerRunnable, which calls initializeAndRun and then stopSelf.
 * showNotificationBar builds the reminder from a random tilde-separated message, on a
 * high-importance channel named after app_name, with WorshipandPraisesActivity as its tap target.
 * Clients that bind get this same instance through ServiceBinder.
 */
package com.allero.hymnapps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.allero.chantsdesperance.R;
import com.allero.hymnapps.WorshipandPraisesActivity;

import java.util.Random;

public class WorshipandPraiseService extends Service {

    private final String logTag="WPraiseService";
    boolean running;
    Context context;
    private final ServiceBinder binder=new ServiceBinder();
    /**
     * These defaults are kept when UniqueRC or Notif_ID is missing or not numeric.
     */
    private int requestCode=2939;
    int notificationId=1234359;

    /**
     * Gives a bound client a direct reference to this service. Because it hands back the object
     * itself, it only works for clients in the same process.
     */
    public class ServiceBinder extends Binder {
        public WorshipandPraiseService getService() {
            return WorshipandPraiseService.this;
        }
    }

    public WorshipandPraiseService() {
        running=false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Parsed here as well, so a client that only binds still sees the configured code.
            requestCode = Integer.parseInt(this.getString(R.string.UniqueRC).trim());
        } catch (Exception e) {
            Log.d(logTag, "UniqueRC code must be a number");
        }
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void startForegroundNotification(){
        try {
            // The parse and startForeground share one try, so a non-numeric UniqueRC skips
            // startForeground and is only logged.
            requestCode = Integer.parseInt(this.getString(R.string.UniqueRC).trim());
            // Id 1 is separate from notificationId, so the foreground placeholder and the reminder
            // appear as different entries. Below O an empty Notification is passed.
            startForeground(1, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                     buildDefaultNotification():new Notification());
        }catch(Exception e){
            Log.d(logTag, "onCreate Exception "+e.toString());
        }
    }

    private String pickDevotionMessage(){
        int ndx;
        String msg=this.getString(R.string.notification_msg);
        try {
            msg = this.getString(R.string.devotionMsgs);
            // Same selection rule as the worker: "A~B" gives nextInt(2), so index 0 or 1. With no
            // tilde, or a leading tilde, the whole string is used, and a read failure leaves
            // notification_msg.
            if (msg.indexOf("~") > 0) {
                String[] msgs = msg.split("~");
                Random rand = new Random();
                ndx = rand.nextInt(msgs.length);
                if (ndx < msgs.length)
                    msg = msgs[ndx];
            }
        }catch(Exception e){
            Log.d(logTag,"getDevotionMsg() error: "+e.toString());
        }
        return msg;
    }

    private void showNotificationBar() {

        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        final Intent activityIntent = new Intent(this, WorshipandPraisesActivity.class);
        activityIntent.setAction("timeToWorship");

        // Android S and later require a mutability flag on PendingIntents; older versions get
        // flags 0.
        PendingIntent pendingIntent= (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)?
                PendingIntent.getActivity(this, requestCode,
                    activityIntent, PendingIntent.FLAG_IMMUTABLE):
                PendingIntent.getActivity(this, requestCode,
                    activityIntent, 0);

        Log.d(logTag, "WPraiseService-notificationBar About to notify ");

        try {
            // Re-read on each call. On failure the previous or default id stays, so later
            // reminders replace earlier ones posted under the same id.
            notificationId = Integer.parseInt(this.getString(R.string.Notif_ID).trim());
            Log.d(logTag, "NOTIF_ID = " + notificationId);
        } catch (Exception e) {
            Log.d(logTag, "UniqueRC code must be a number");
        }

        String CHANNEL_ID = this.getString(com.amazon.admob_adapter.R.string.app_name)+"_Channel";
        String msg=pickDevotionMessage();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_icon)
                        .setContentTitle(this.getText(R.string.notification_title))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setContentText(msg);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            Log.d(logTag, "Android O or later found creating channel.");
            try {
                // Creating a channel whose id already exists does not change its importance, so
                // repeating this for every reminder keeps the first settings.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        this.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH));
                mBuilder.setChannelId(CHANNEL_ID);
            }catch(Exception e){
                Log.d(logTag, "failed: "+e.toString());
            }
        }

        mBuilder.setContentIntent(pendingIntent);
        try {
            nm.notify(notificationId, mBuilder.build());
        }catch (Exception e){
            Log.d(logTag,e.toString());
        }
        return ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, "OnStartCommand flags: " + flags + " startId: " + startId);
        context=this;
        // The service goes foreground before the background thread starts.
        startForegroundNotification();
        try {
            requestCode = Integer.parseInt(this.getString(R.string.UniqueRC).trim());
        } catch (Exception e) {
            Log.d(logTag, "UniqueRC code must be a number");
        }
        // The reminder runs off the main thread, and each start command spawns its own thread. The
        // first thread to finish calls stopSelf(), which stops the service regardless of later
        // start ids.
        Thread thread = new Thread(workerRunnable);
        thread.start();

        Log.d(logTag, "OnStartCommand flags: "+flags + " startId: "+startId +" leaving");
        return super.onStartCommand(intent, flags, startId);
    }

    Notification buildDefaultNotification(){
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Same channel id as showNotificationBar, so the placeholder and the reminder share one
        // high-importance channel.
        String CHANNEL_ID = this.getString(com.amazon.admob_adapter.R.string.app_name)+"_Channel";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_icon)
                        .setStyle(new NotificationCompat.BigTextStyle());

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            Log.d(logTag, "Android O or later found creating channel.");
            try {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        this.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH));
                mBuilder.setChannelId(CHANNEL_ID);
            }catch(Exception e){
                Log.d(logTag, "failed: "+e.toString());
            }
        }

        return mBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Runnable workerRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "WorshipandPraiseService-run Starting initializeAndRun()");
            try {
                initializeAndRun();
            }catch(Exception e){
                Log.d(logTag,"Error calling initializeAndRun() "+e.toString());
            }
            Log.d(logTag, "Done with initializeAndRun()");
            // Runs whether or not initializeAndRun threw, since its exceptions are caught above.
            stopSelf();
        }
    };

    public void initializeAndRun() {
        try {
            SharedPreferences pref =	PreferenceManager.getDefaultSharedPreferences(this);
            // Read from the default shared preferences; a missing key counts as reminders enabled.
            boolean disableReminder = pref.getBoolean("disableDevotionReminder", false);
            Log.d(logTag, "initilizeAndRun disableReminder: " + disableReminder);
            if (!disableReminder) {
                Log.d(logTag, "initilizeAndRun disableReminder false calling notificationBar");
                try {
                    showNotificationBar();
                }catch(Exception e){
                    Log.d(logTag, "call to notificationBar fails. "+e.toString());
                }
            } else {
                Log.d(logTag, "initilizeAndRun reminder is disabled....");
            }
        }catch(Exception e){
            Log.d(logTag, "initializeAndRun failed"+e.toString());
        }
    }

}
