/*
 * Runs as a WorkManager job that posts one devotion reminder notification and then re-arms an
 * AlarmManager broadcast to WPraiseStartServiceReceiver for the next reminder. The constructor
 * reads requestCode and notifId from string resources before doWork runs. doWork uses the
 * channel-based builder on Android O and later and the compat builder below that. It then always
 * schedules the next alarm and reports success. requestCode serves as the alarm PendingIntent's
 * request code and, on O and later, as the notification id.
 */
package com.allero.hymnapps.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.allero.chantsdesperance.R;
import com.allero.hymnapps.WorshipandPraisesActivity;

import java.util.Calendar;
import java.util.Random;

import app.util.AppUtils;

public class WPReminderWorker extends Worker {
	private Context context;

	/**
	 * Static, so the constructor's assignment below replaces this initial value for every instance
	 * each time a worker is built.
	 */
	public static String channelId = "com.allero.apps.HymnReminder.service";

	/**
	 * These defaults stay in force when the matching string resource is missing or not a number.
	 */
	private int requestCode=2939;
	private int notifId=1234359;
	private	NotificationManager notificationManager;
	private final String logTag = "WPReminderWorker";

	public WPReminderWorker(
			@NonNull Context context,
			@NonNull WorkerParameters params) {
		super(context, params);
		this.context = context;

		channelId=context.getString(com.amazon.admob_adapter.R.string.app_name)+"_CHANNELID";

		try {
			String rc = context.getString(R.string.UniqueRC);
			// A value of none, in any letter case, keeps the default 2939. Anything else is
			// trimmed and parsed, and a parse failure is swallowed, so the default stays then too.
			if (rc!=null && !rc.equalsIgnoreCase("none")) {
				requestCode = Integer.parseInt(rc.trim());
			}
		}catch(Exception e) {
			//do nothing.
		}

		try {
			// notifId is read only by the pre-O path in showNotificationBar.
			notifId = Integer.parseInt(this.context.getString(R.string.Notif_ID).trim());
			Log.d(logTag, "NOTIF_ID = " + notifId);
		} catch (Exception e) {
			Log.d(logTag, "UniqueRC code must be a number");
		}
	}

	private void createChannelAndNotify() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(channelId, "Health and Wellness Tracker CHANNEL",
					NotificationManager.IMPORTANCE_DEFAULT);

			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			Intent actIntent = new Intent(context, WorshipandPraisesActivity.class);
			// Request code 0 and no action: tapping opens WorshipandPraisesActivity, whereas the
			// pre-O path tags its intent with the action timeToWorship.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actIntent, PendingIntent.FLAG_IMMUTABLE);

			Log.d(logTag, "in createNotificationChannel()");

			Notification.Builder nb  = new Notification.Builder(this.getApplicationContext(), channelId)
					.setContentTitle(context.getText(R.string.notification_title))
					.setContentText(pickDevotionMessage())
					.setSmallIcon(R.drawable.ic_icon)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);

			Notification notification = nb.build();

			// Posted under requestCode rather than notifId, so on O and later the reminder's id
			// follows UniqueRC.
			notificationManager.notify(requestCode, notification);


		}

	}

	private String pickDevotionMessage(){
		int ndx;
		// notification_msg is the fallback if devotionMsgs cannot be read. Example: "A~B~C" splits
		// into three parts, and nextInt(3) picks index 0, 1 or 2. A string with no tilde, or whose
		// first tilde is at position 0, is returned whole.
		String msg=context.getString(R.string.notification_msg);
		try {
			msg=context.getString(R.string.devotionMsgs);
			if(msg.indexOf("~") > 0){
				String[] msgs=msg.split("~");
				Random rand= new Random();
				ndx= rand.nextInt(msgs.length);
				if(ndx <  msgs.length)
					msg=msgs[ndx];
			}
		}catch(Exception e){
			Log.d(logTag,"getDevotionMsg() error: "+e.toString());
		}
		return msg;
	}

	private void showNotificationBar() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Intent activityIntent = new Intent(context, WorshipandPraisesActivity.class);
		activityIntent.setAction("timeToWorship");
		// Uses the same requestCode as the alarm, but this is an activity PendingIntent while the
		// alarm's is a broadcast one, so the two do not match each other.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
				activityIntent,0);

		Log.d(logTag, "WPraiseService-notificationBar About to notify ");

		// This channel id differs from channelId, so this path and createChannelAndNotify register
		// separate channels.
		String CHANNEL_ID = context.getString(com.amazon.admob_adapter.R.string.app_name)+"_Channel";
		String msg=pickDevotionMessage();

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_icon)
						.setContentTitle(context.getText(R.string.notification_title))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setAutoCancel(true)
						.setContentText(msg);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			Log.d(logTag, "Android O or later found creating channel.");
			try {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH));
				mBuilder.setChannelId(CHANNEL_ID);
			}catch(Exception e){
				Log.d(logTag, "failed: "+e.toString());
			}
		}

		mBuilder.setContentIntent(pendingIntent);
		try {
			nm.notify(notifId, mBuilder.build());
		}catch (Exception e){
			Log.d(logTag,e.toString());
		}
		return ;
	}

	@NonNull
	@Override
	public Result doWork() {
		Log.d(logTag, "DoWork() started");

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			Log.d(logTag, "DoWork() calling createNotificationAndNotify()");
			createChannelAndNotify();
		}else{
			Log.d(logTag, "DoWork() calling notificationBar()");
			showNotificationBar();
		}

        // Rescheduling runs after every reminder, so each run re-arms the next alarm.
        scheduleNextReminder(context);
		// Indicate whether the work finished successfully with the Result
		return Result.success();
	}

    public void scheduleNextReminder(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent receiverIntent=new Intent(context, WPraiseStartServiceReceiver.class);
        // FLAG_UPDATE_CURRENT with the same requestCode matches an alarm intent set earlier, so
        // the cancel below removes the previous schedule before the new one is set.
        PendingIntent intent=PendingIntent.getBroadcast(context, requestCode,
                receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The first trigger is devotionHour hours from now (default 23), not a clock hour. At
		// 10:00 with the default it fires around 09:00 the next day, then roughly every 12 hours.
		// RTC does not wake a sleeping device.
		int devotionHour = AppUtils.getIntPref(this.context,"devotionHour",23);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, devotionHour);
        alarmManager.cancel(intent);
		Log.d(logTag, "schedule() cal.getTimeInMillis() " + cal.getTimeInMillis());
        alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY,
                intent);// check every half day.
    }

}
