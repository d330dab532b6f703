package com.allero.hymnapps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.util.AppUtils;

/**
 * Target of the reminder alarm: from Android O on the reminder runs as WPReminderWorker, before
 * that as WorshipandPraiseService.
 */
public class WPraiseStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WPraiseStartReceiver", "onReceive() SDK " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The service reads this setting itself; the worker does not.
            if (!AppUtils.getBooleanPref(context, "disableDevotionReminder", false))
                WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(WPReminderWorker.class));
        } else
            context.startService(new Intent(context, WorshipandPraiseService.class));
    }
}
