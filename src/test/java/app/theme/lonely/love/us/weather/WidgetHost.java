/*
 * Plays both launcher and device for one test on Robolectric's application. It resets the statics
 * of WeatherManager and WeatherWidgetProvider as a new process would have them, binds one widget
 * id, and routes provider-wide widget updates to that id while counting them. Tests then place the
 * widget, send broadcasts and battery changes, simulate a location, run started services and wait
 * for weather answers. Each step idles the main looper, so receivers and posted callbacks have run
 * before assertions. drawnText and drawnImages read back what the provider drew.
 */
package app.theme.lonely.love.us.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import owm.OpenWeatherMapStandIn;
import shu.WeatherManager;

/**
 * Plays the launcher and the device for the tests and the start: places the widget and runs the service it
 * starts. Each host begins as a new process would, with the weather stand-in running.
 */
class WidgetHost {

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final ComponentName provider = new ComponentName(app, WeatherWidgetProvider.class);
    /**
     * The only widget bound to the provider.
     */
    final int widgetId = 1;
    ServiceController<WidgetService> service;
    /**
     * Counts the provider-wide updates the proxy received; tests compare it before and after a
     * broadcast.
     */
    int pushes;
    /**
     * Position in the canvas text history up to which drawnText has already returned texts.
     */
    private int textsRead;

    WidgetHost() throws Exception {
        // Started before anything here can send a weather request.
        OpenWeatherMapStandIn.start();
        // Clearing the singleton drops any loaded weather and forecast, and makes the next
        // getInstance build a new client.
        field(WeatherManager.class, "instance").set(null, null);
        field(WeatherWidgetProvider.class, "intentReady").set(null, false);
        field(WeatherWidgetProvider.class, "canvas").set(null, null);
        field(WeatherWidgetProvider.class, "bitmap").set(null, null);
        field(WeatherWidgetProvider.class, "lastLocation").set(null, "");
        // UNKOWN is the state before any load; the battery stays at 0 until a battery broadcast
        // arrives.
        WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.UNKOWN);
        WeatherWidgetProvider.batteryLevel = 0;
        shadowOf(manager).bindAppWidgetId(widgetId, provider);
        // The host's side of updateAppWidget(ComponentName, ...): the views go to each widget of that provider.
        field(AppWidgetManager.class, "mService").set(manager, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    // Only updateAppWidgetProvider is handled. Forwarding it to updateAppWidget
                    // for each bound id lets the shadow manager keep the views that view()
                    // returns. Every other service call returns null.
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                        pushes++;
                    }
                    return null;
                }));
    }

    /** APPWIDGET_ENABLED and APPWIDGET_UPDATE, as a launcher sends them for the first widget; then the started service runs. */
    void place() {
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Runs the service the provider started, so its receiver is registered before tests send
        // time or battery broadcasts.
        runStartedServices();
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers queued by sendBroadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void battery(int level, int scale) {
        // Sticky, so the change also reaches receivers registered later, like a real battery
        // intent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets the fix as the last known GPS location and reports it to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    void runStartedServices() {
        Intent intent;
        // Drains every queued start intent. The first creates the service, whose onCreate
        // registers its receiver, and later ones reuse that instance with the new intent. Each is
        // delivered with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service = service == null ? Robolectric.buildService(WidgetService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, bounded, for the weather client's answers, which it posts to the main looper. */
    void waitForWeather() throws Exception {
        // Waits at most 200 rounds of 25 ms, about 5 seconds. It keeps waiting while the load is
        // LOADDING, or while it is SUCESSED but the forecast, a separate answer, is still missing.
        // On FAILED or NOPROVIDER it returns at once.
        for (int i = 0; i < 200 && (loadState() == WeatherWidgetProvider.LoadState.LOADDING
                || loadState() == WeatherWidgetProvider.LoadState.SUCESSED && WeatherManager.getInstance(app).getForecast() == null); i++) {
            Thread.sleep(25);
            // The client's answers are posted to the main looper, which has to be idled for the
            // listeners to run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Object loadState() throws Exception {
        return getStatic("loadState");
    }

    View view() {
        // The views last pushed for this widget id, as the shadow manager inflated them.
        return shadowOf(manager).getViewFor(widgetId);
    }

    /** The texts drawn on the widget since the last call, each followed by "|". */
    String drawnText() throws Exception {
        // The provider's static canvas is shadowed, so every text drawn on it is recorded in
        // order.
        ShadowLegacyCanvas canvas = Shadow.extract(getStatic("canvas"));
        StringBuilder text = new StringBuilder();
        // Starting at textsRead returns only texts drawn since the previous call; a check after a
        // tick therefore sees just that redraw.
        for (; textsRead < canvas.getTextHistoryCount(); textsRead++) {
            text.append(canvas.getDrawnTextEvent(textsRead).text).append('|');
        }
        return text.toString();
    }

    /** The images drawn on the bitmap that the placed widget shows, as Robolectric describes them. */
    String drawnImages() {
        ImageView image = view().findViewById(R.id.widget_3);
        // The description lists each drawable drawn onto the bitmap, in the form "drawable/<name>
        // " that the tests match.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
    }

    Object getStatic(String name) throws Exception {
        return field(WeatherWidgetProvider.class, name).get(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class; setAccessible lets the
        // host read and reset private statics.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
