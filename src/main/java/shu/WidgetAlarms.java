/*
 * Schedules and cancels an inexact repeating alarm that starts WidgetService with
 * ACTION_LOAD_WEATHER every half hour, the first half an hour after start().
 */
package shu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.lonely.love.us.weather.WidgetService;

/**
 * A half-hourly alarm that has WidgetService reload the weather.
 */
public class WidgetAlarms {

    public static void start(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a reload due during sleep waits until it
        // wakes. Inexact timing lets the system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, loadWeatherIntent(context));
    }

    public static void stop(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(loadWeatherIntent(context));
    }

    private static PendingIntent loadWeatherIntent(Context context) {
        Intent intent = new Intent(context, WidgetService.class).setAction(WidgetService.ACTION_LOAD_WEATHER);
        // start() and stop() build equal PendingIntents, with the same request code, component and
        // action, so cancel() matches the scheduled alarm.
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
