/*
 * Drives the widget through WidgetHost and checks what it draws and does. It covers the date and
 * weekday on placement, one redraw per time broadcast, 12- and 24-hour clocks, a Chinese-locale
 * date, the battery percent and icon, and the clock tap with and without an alarms app. It also
 * checks that the first widget schedules the half-hourly reload and that disabling the last one
 * cancels it and drops the bitmap. Each test starts from a fresh WidgetHost, which resets the
 * provider's statics.
 */
package app.theme.lonely.love.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import shu.WeatherManager;

/** The clock face, the battery, the clock tap and the widget's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

    /**
     * Formats the current time with the given pattern and locale, for comparison with what the
     * widget drew.
     */
    private static String now(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date());
    }

    @Test
    public void placedWidgetShowsTheClockAndRedrawsOnTimeBroadcasts() throws Exception {
        WidgetHost host = new WidgetHost();
        host.place();
        // The bitmap's description names each drawable drawn onto it, including the widget_bg_3
        // background.
        assertTrue(host.drawnImages().contains("drawable/widget_bg_3 "));
        String drawn = host.drawnText();
        // In the default US locale the date and weekday are drawn as two separate texts, in the
        // patterns MMM,dd,yyyy and EEE.
        assertTrue(drawn, drawn.contains("|" + now("MMM,dd,yyyy", Locale.US) + "|" + now("EEE", Locale.US) + "|"));
        int pushes = host.pushes;
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        host.send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Each time broadcast pushes exactly one update through the proxied AppWidgetManager.
        assertEquals(pushes + 2, host.pushes);
    }

    @Test
    public void clockFollowsTheHourSettingAndTheCountry() throws Exception {
        WidgetHost host = new WidgetHost();
        host.place();
        String drawn = host.drawnText();
        // With TIME_12_24 unset the clock is 12-hour: hh:mm, then the AM/PM text.
        assertTrue(drawn, drawn.startsWith(now("hh:mm", Locale.US) + "|" + now("a", Locale.US) + "|"));
        Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        drawn = host.drawnText();
        // With "24" the hour uses HH and no AM/PM text is drawn, so the month comes right after
        // the time.
        assertTrue(drawn, drawn.startsWith(now("HH:mm", Locale.US) + "|" + now("MMM", Locale.US)));
        Locale.setDefault(Locale.CHINA);
        try {
            host.send(new Intent(Intent.ACTION_TIME_TICK));
        } finally {
            // Restored in finally so a failing send cannot leave later tests in the Chinese
            // locale.
            Locale.setDefault(Locale.US);
        }
        drawn = host.drawnText();
        // The date and weekday now follow the Chinese patterns, and the weekday uses its full
        // name.
        assertTrue(drawn, drawn.contains("|" + now("yyyy年MM月dd日", Locale.CHINA) + "|" + now("EEEE", Locale.CHINA) + "|"));
    }

    @Test
    public void batteryBroadcastRedrawsTheLevelAndTheIconOfItsBand() throws Exception {
        WidgetHost host = new WidgetHost();
        host.place();
        int pushes = host.pushes;
        host.battery(57, 100);
        // 57 of 100 is stored as 57 and pushed once.
        assertEquals(57, WeatherWidgetProvider.batteryLevel);
        assertEquals(pushes + 1, host.pushes);
        assertTrue(host.drawnText().contains("|57%|"));
        // 57% draws battery3_60; then 60 of 200 is 30%, which draws battery3_30.
        assertTrue(host.drawnImages().contains("drawable/battery3_60 "));
        host.battery(60, 200);
        assertTrue(host.drawnText().contains("|30%|"));
        assertTrue(host.drawnImages().contains("drawable/battery3_30 "));
    }

    @Test
    public void clockTapOpensTheAlarmsOrNothing() throws Exception {
        WidgetHost host = new WidgetHost();
        host.place();
        // No activity resolves ACTION_SHOW_ALARMS yet, so createClockIntent returns null and the
        // clock gets no tap action.
        assertFalse(host.view().findViewById(R.id.widget_clock_3).hasOnClickListeners());
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.android.deskclock";
        clock.activityInfo.name = "com.android.deskclock.DeskClock";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        // A new host resets the provider's statics, including intentReady, so placing again builds
        // the views with the now resolvable alarms intent.
        host = new WidgetHost();
        host.place();
        host.view().findViewById(R.id.widget_clock_3).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void firstWidgetStartsTheServiceAndTheReloadAlarmAndTheLastStopsIt() throws Exception {
        WidgetHost host = new WidgetHost();
        // A stored location makes the load use its city id rather than the device location.
        Settings.System.putString(host.app.getContentResolver(), "weather_location", "2643743|London");
        host.place();
        host.waitForWeather();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Placing the first widget scheduled the reload at the half-hour interval.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        Settings.System.putString(host.app.getContentResolver(), "weather_location", "2988507|Paris");
        // Firing the alarm queues a start of WidgetService with ACTION_LOAD_WEATHER, which
        // runStartedServices delivers. The changed setting then makes the reload fetch Paris.
        alarms.fireAlarm(alarm);
        host.runStartedServices();
        host.waitForWeather();
        assertEquals("Paris", WeatherManager.getInstance(host.app).getCurrentWeather().weather.location.getCity());
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(host.provider));
        // Disabling the last widget cancels the alarm and clears the static bitmap.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(host.getStatic("bitmap"));
    }
}
