/*
 * Handles the weather client's answer for the current weather. On success it stores the weather in
 * WeatherManager, where the widget and WeatherActivity read it, and marks the load SUCESSED. On
 * either kind of error it marks the load FAILED and leaves any earlier weather in place. Both
 * paths then push freshly built views from WeatherWidgetProvider.
 */
package shu;

import android.content.Context;

import app.theme.lonely.love.us.weather.WeatherWidgetProvider;
import app.theme.lonely.love.us.weather.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Keeps the loaded weather and redraws the widget with it, or with the no-data message on an error.
 */
public class CurrentWeatherListener implements WeatherClient.WeatherEventListener {

    private final Context context;

    public CurrentWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // Stored before the redraw, so the views built next are built after the new weather is in
        // place.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        redraw(LoadState.SUCESSED);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        redraw(LoadState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        redraw(LoadState.FAILED);
    }

    private void redraw(LoadState state) {
        // State first, then the views, which are built after the state is set.
        WeatherWidgetProvider.setLoadState(state);
        WeatherWidgetProvider.updateWidget(context, WeatherWidgetProvider.getViews(context));
    }
}
