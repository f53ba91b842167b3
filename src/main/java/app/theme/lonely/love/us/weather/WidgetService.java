/*
 * Runs a started service whose receiver, registered in onCreate, redraws the widget on minute
 * ticks, clock changes, time-zone changes and battery changes. start() only makes sure the service
 * is running. requestUpdate() and the half-hourly alarm from WidgetAlarms start it with an action
 * that refreshes the widget or reloads the weather. Battery changes hand WeatherWidgetProvider a
 * percentage, and time broadcasts reuse the last level kept in WeatherWidgetProvider.batteryLevel.
 */
package app.theme.lonely.love.us.weather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Redraws the widget while it runs: on every minute tick, time or time-zone change and battery change.
 */
public class WidgetService extends Service {

    public static final String ACTION_UPDATE = "app.theme.lonely.love.us.weather.action.UPDATE";
    public static final String ACTION_LOAD_WEATHER = "app.theme.lonely.love.us.weather.action.LOAD_WEATHER";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Scale defaults to 100, so an intent with only a level reads as that percent. For
                // example, level 60 of scale 200 gives 60 * 100 / 200 = 30.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                WeatherWidgetProvider.updateBattery(context, level * 100 / scale);
            } else {
                // A minute tick passes false; a set clock or a changed time zone passes true.
                boolean timeChanged = !Intent.ACTION_TIME_TICK.equals(action);
                WeatherWidgetProvider.updateWithBattery(context, timeChanged, WeatherWidgetProvider.batteryLevel);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetService.class));
    }

    public static void requestUpdate(Context context) {
        context.startService(new Intent(context, WidgetService.class).setAction(ACTION_UPDATE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_TIME_TICK reaches only receivers registered at run time, so the receiver is
        // registered here. Registering also delivers the current sticky battery broadcast at once.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the intent can be null. It then carries no action, and the
        // service only goes on listening.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_UPDATE.equals(action)) {
            WeatherWidgetProvider.refreshWidget(this);
        } else if (ACTION_LOAD_WEATHER.equals(action)) {
            WeatherWidgetProvider.loadWeather(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; once the service is gone, time and battery
        // broadcasts no longer redraw the widget.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is only ever started.
        return null;
    }
}
