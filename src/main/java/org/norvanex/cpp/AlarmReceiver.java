/*
 * Builds and posts the reminder notification when the alarm broadcast arrives. onReceive picks one
 * of two text resources: the event set when the current time falls in one of isPlantActivityOpen's
 * ranges, otherwise the regular set, with the entry chosen by which reminder hour (12 or 20) comes
 * next. It then sizes the title to the text's measured width and posts a notification whose tap
 * opens AppActivity with the NOTIFICATION_OPEN_APP_KEY extra. Finally it passes the same two hours
 * to WakeupAlarmManager.sendRemindByHours.
 */
package org.norvanex.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.pop.bubbleshooter.gem.classic.games.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Channel id given to the builder; on Android O and later it is replaced by the
     * notification_channel_id string resource, which is also the id of the channel actually
     * created below.
     */
    static final String NOTIFICATION_CHANNEL_ID = "block_gem_nc_1";
    /**
     * Boolean extra put on the tap intent; AppActivity reads it in onCreate and onNewIntent to
     * record in the engine that the game was opened from a notification.
     */
    public static final String NOTIFICATION_OPEN_APP_KEY = "from_notify";

    /**
     * Returns true when the current time lies in any range, start inclusive and end exclusive; the
     * strings are parsed in the device's default time zone.
     */
    private boolean isPlantActivityOpen() {
        String[][] range = {{"2023-07-01 00:00:00", "2023-08-21 00:00:00"},
                            {"2023-09-01 00:00:00", "2023-09-21 00:00:00"}};

        try {
            long currTime = new Date().getTime();
            
            for (int index = 0; index < range.length; ++index) {
                String[] timeArr = range[index];

                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeArr[0]);
                long startTime = startDate.getTime();

                Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeArr[1]);
                long endTime = endDate.getTime();

                if (currTime >= startTime && currTime < endTime) {
                    return true;
                }
            }
        } catch (ParseException e) {
            // A parse failure leaves the loop, so later ranges are not checked and the method
            // falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] idArray = isPlantActivityOpen()
                ? new int[] {R.string.notification_flo_desc_01, R.string.notification_flo_desc_02}
                : new int[] {R.string.notification_desc_01, R.string.notification_desc_02};

        int id = (int)(Math.random() * 6);

        for (int i = 0; i < 10; i++) {
            id = (int)(Math.random() * 6);
            Log.d("WakeupAlarmManager", ">>>id = " + id);
        }

        // 根据下一个推送时间点选择文案
        int[] remindHours = {12, 20};
        int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int hour = -1;
        for (int i = 0; i < remindHours.length; i++) {
            // Takes the first reminder hour strictly later than now: at 15:xx this gives 20, and
            // at 12:xx also 20, because 12 is not greater than 12.
            if (remindHours[i] > currHour) {
                hour = remindHours[i];
                break;
            }
        }

        // From 20:00 onward no hour is later, so it wraps to the next day's first hour, 12.
        if (hour < 0) {
            hour = remindHours[0];
        }

        // hour is always 12 or 20 here, so id ends as 1 or 0 and stays inside the two-entry
        // idArray; for example, at 15:00 the next hour is 20, giving entry 0.
        if (hour == remindHours[0]) {
            id = 1;
        } else if (hour == remindHours[1]) {
            id = 0;
        }

        CharSequence notification_desc = context.getText(idArray[id]);
        Log.d("WakeupAlarmManager", ">>>notification_desc = " + notification_desc);

        Intent i = new Intent(context, AppActivity.class);
        i.putExtra(NOTIFICATION_OPEN_APP_KEY, true);
        // Request code 0 with the tap intent; from M onward the PendingIntent is marked immutable,
        // and below M no flags are passed.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_small);

        remoteViews.setTextViewText(R.id.notification_title, notification_desc);
        remoteViews.setTextColor(R.id.notification_title, Color.WHITE);

        // 文字宽度超过屏幕宽度的1.5倍时，就改为14sp
		int textLen = notification_desc.length();
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();// 获取与设备相关的信息
		// An off-screen TextView set to 18 supplies a Paint at the layout's larger size, used only
		// to measure the text in pixels.
		TextView textView = new TextView(context);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
        textView.setWidth(metrics.widthPixels);
        
        float textWidth = textView.getPaint().measureText(notification_desc.toString());
        // The measured pixel width is compared with one and a half screen widths; for example, on
        // a 1080px-wide screen, text wider than 1620px is set to 14sp, otherwise 18sp.
        if (textWidth > 1.5f * metrics.widthPixels) {
            remoteViews.setTextViewTextSize(R.id.notification_title, TypedValue.COMPLEX_UNIT_SP, 14);

            Log.d("WakeupAlarmManager", "COMPLEX_UNIT_SP 14");
        } else {
            remoteViews.setTextViewTextSize(R.id.notification_title, TypedValue.COMPLEX_UNIT_SP, 18);
            Log.d("WakeupAlarmManager", "COMPLEX_UNIT_SP 18");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContent(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 获取通知渠道ID
            builder.setChannelId(context.getString(R.string.notification_channel_id));
            notification = builder.build();
        } else {
            notification = builder.build();
        }

        // Adds the default sound with a bitwise OR, so any defaults already set by build() are
        // kept.
        notification.defaults |= Notification.DEFAULT_SOUND;
        // 点击后自动取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before notify is called; creating it again with an existing
            // id does not add a second channel, so this can run on every alarm.
            NotificationChannel channelAlert = new NotificationChannel(context.getString(R.string.notification_channel_id), context.getText(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channelAlert);
        }

        // The fixed id 1001 makes each new reminder replace one that is still shown.
        notificationManager.notify(1001, notification);

        int[] hours = {12, 20};
        // Passes the same 12 and 20 hours that drive the text choice above, as AppActivity does at
        // startup.
        WakeupAlarmManager.sendRemindByHours(context, hours);
    }
}
