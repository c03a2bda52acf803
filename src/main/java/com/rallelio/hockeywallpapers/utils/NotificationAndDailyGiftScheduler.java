/*
 * Schedules, cancels and posts the app's daily reminder. setReminder cancels any earlier alarm,
 * enables the receiver component and arms an inexact daily RTC_WAKEUP alarm that broadcasts to the
 * given class; cancelReminder disables that component and cancels the alarm. showNotification
 * loads a wallpaper bitmap and the launcher icon, raises the stored launcher badge count and posts
 * a picture notification. It falls back to a plain notification when a bitmap is missing or
 * posting runs out of memory.
 */
package com.rallelio.hockeywallpapers.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationAndDailyGiftScheduler {

    /**
     * Serves as the alarm PendingIntent request code, the notification's content PendingIntent
     * code and the notification id.
     */
    private static final int DAILY_REMINDER_REQUEST_CODE=100;

    public static void setReminder(Context context, Class<?> cls, int hour, int min) {
        Calendar calendar = Calendar.getInstance();

        Calendar setCalendar = Calendar.getInstance();
        setCalendar.set(Calendar.HOUR_OF_DAY, hour);
        setCalendar.set(Calendar.MINUTE, min);
        setCalendar.set(Calendar.SECOND, 0);

        // The cancel must come before the enable, because cancelReminder disables the receiver
        // component; reversing the two steps would leave it disabled.
        cancelReminder(context,cls);

        // Example: at 21:00 with hour 20 and min 0, today's 20:00 has passed, so the first alarm
        // is tomorrow at 20:00; at 19:00 it would be today.
        if(setCalendar.before(calendar))
            setCalendar.add(Calendar.DATE,1);

        ComponentName receiverActivity = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiverActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context,cls);
        // This uses the same request code and an Intent for the same class as cancelReminder
        // builds, so both resolve to one PendingIntent and the cancel matches this alarm.
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,DAILY_REMINDER_REQUEST_CODE,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // Inexact repeating lets the system shift delivery to batch alarms, so the reminder may
        // arrive after the set time.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,setCalendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);

    }

    public static void cancelReminder(Context context,Class<?> cls) {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        // Disabling the cls component stops it from receiving any broadcast, boot completion
        // included, until setReminder enables it again.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Intent intent1 = new Intent(context,cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,DAILY_REMINDER_REQUEST_CODE,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself drops it from the system, so a later getBroadcast
        // creates a fresh one.
        pendingIntent.cancel();
    }

    static void showNotification(Context context, Class<?> cls, String title, String message, int img_id) {
        Bitmap largeImage = null, largeIcon=null;

        // img_id is a wallpaper position; when it has no drawable or decoding fails, largeImage is
        // null and the plain notification is used.
        largeImage=loadBitmapSafety(context, Image.getImageSRC(context, img_id));
        largeIcon= loadBitmapSafety(context, R.mipmap.ic_launcher);

        // The stored badge count grows on each call, before either notification path reads it for
        // ShortcutBadger.
        AppsPrefs.setShortcutBadgeCount(context,AppsPrefs.getShortcutBadgeCount(context)+1); // NOTIFICATION BADGE COUNT ON THE LAUNCHER ICON

        if(largeImage!=null && largeIcon!=null)
            showNotificationWithImages(context, cls, title, message,largeImage,largeIcon);
        else
            showNotificationWithoutImages(context, cls, title, message);




    }

    private static void showNotificationWithImages(Context context, Class<?> cls, String title, String message, Bitmap largeImage, Bitmap largeIcon){


        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(context,cls);
        // CLEAR_TOP, together with a task stack built from cls's declared parents, opens cls on
        // top of its parent chain when the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification;

        // Both branches build the same big-picture notification, except that setColor is applied
        // only from API 22 on.
        if(Build.VERSION.SDK_INT>=22) {
            notification = builder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setSmallIcon(R.drawable.ic_gift)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeImage).bigLargeIcon(largeIcon).setSummaryText(message).setBigContentTitle(title))
                    .setContentIntent(contentIntent)
                    .build();

            ShortcutBadger.applyCount(context, AppsPrefs.getShortcutBadgeCount(context));  // NOTIFICATION BADGE COUNT ON THE LAUNCHER ICON
            ShortcutBadger.applyNotification(context, notification, AppsPrefs.getShortcutBadgeCount(context));
        }else{
            notification = builder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setSmallIcon(R.drawable.ic_gift)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeImage).bigLargeIcon(largeIcon).setSummaryText(message).setBigContentTitle(title))
                    .setContentIntent(contentIntent)
                    .build();

            ShortcutBadger.applyCount(context, AppsPrefs.getShortcutBadgeCount(context));  // NOTIFICATION BADGE COUNT ON THE LAUNCHER ICON
            ShortcutBadger.applyNotification(context, notification, AppsPrefs.getShortcutBadgeCount(context));
        }



        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        try{
            // Reusing id 100 replaces any earlier reminder still on screen instead of stacking
            // another.
            notificationManager.notify(DAILY_REMINDER_REQUEST_CODE,notification);
        }catch (OutOfMemoryError OME){//IF NOT ABLE TO DISPLAY NOTIFICATION WITH IMAGES, TRY TO DISPLAY WITHOUT IMAGES
            showNotificationWithoutImages(context, cls, title, message);
        }

    }


    /**
     * Same target, tap behaviour and badge update as the picture variant, but without the
     * big-picture style. An OutOfMemoryError while posting is swallowed, so nothing is shown in
     * that case.
     */
    private static void showNotificationWithoutImages(Context context, Class<?> cls, String title, String message){
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Notification notification;
        if (Build.VERSION.SDK_INT >= 22) {
            notification = builder.setContentTitle(title)
            .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setSmallIcon(R.drawable.ic_gift)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setContentText(message)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .build();

            ShortcutBadger.applyCount(context, AppsPrefs.getShortcutBadgeCount(context)); // NOTIFICATION BADGE COUNT ON THE LAUNCHER ICON
            ShortcutBadger.applyNotification(context, notification, AppsPrefs.getShortcutBadgeCount(context));
        }else{
            notification = builder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setSmallIcon(R.drawable.ic_gift)
                    .setContentText(message)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .build();

            ShortcutBadger.applyCount(context, AppsPrefs.getShortcutBadgeCount(context));
            ShortcutBadger.applyNotification(context, notification, AppsPrefs.getShortcutBadgeCount(context));
        }




        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try{
            notificationManager.notify(DAILY_REMINDER_REQUEST_CODE,notification);
        }catch (OutOfMemoryError OME){
        }
    }

    private static Bitmap loadBitmapSafety(Context context, int resource){
        return loadBitmapSafety(context, resource, 1);
    }

    /**
     * Decodes with a growing sample size: an OutOfMemoryError at 1 retries at 2, then 3, then 4,
     * and a failure at 4 returns null. Any other exception also returns null. BitmapFactory rounds
     * inSampleSize down to a power of two, so 3 decodes like 2.
     */
    private static Bitmap loadBitmapSafety(Context context, int resource, int sampleSize){
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = sampleSize;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);

        } catch (OutOfMemoryError OMEx) {
            if(sampleSize==4)
                return null;
            else
                bitmap = loadBitmapSafety(context, resource, sampleSize+1);
        }
        catch (Exception Ex){
            bitmap = null;
        }

        return bitmap;
    }

}
