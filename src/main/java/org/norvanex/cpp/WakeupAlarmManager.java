package org.norvanex.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules the daily reminder. One alarm is set, at the next of the given hours; AlarmReceiver
 * posts the reminder and schedules the one after it.
 */
public class WakeupAlarmManager {

    /**
     * Sets the alarm at the first of the hours later than now, or at the first one tomorrow when
     * none is later today. An alarm set earlier is replaced.
     */
    public static void sendRemindByHours(Context context, int[] hours) {
        long now = System.currentTimeMillis();
        Calendar remind = Calendar.getInstance();
        remind.setTimeInMillis(now);
        remind.set(Calendar.MINUTE, 0);
        remind.set(Calendar.SECOND, 0);
        remind.set(Calendar.MILLISECOND, 0);

        boolean later = false;
        for (int hour : hours) {
            remind.set(Calendar.HOUR_OF_DAY, hour);
            if (remind.getTimeInMillis() > now) {
                later = true;
                break;
            }
        }

        if (!later) {
            remind.add(Calendar.DAY_OF_YEAR, 1);
            remind.set(Calendar.HOUR_OF_DAY, hours[0]);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remind.getTimeInMillis(), pendingIntent);
        Log.d("WakeupAlarmManager", ">>>remind at " + remind.getTime());
    }
}
