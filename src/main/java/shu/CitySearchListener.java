/*
 * Handles the weather client's answer to a city search for the device's location. The first city
 * in the list has its weather loaded through WeatherWidgetProvider.refreshWeather. A null or empty
 * list, a weather error and a connection error all take one failure path instead. That path marks
 * the load FAILED and pushes freshly built views.
 */
package shu;

import android.content.Context;

import app.theme.lonely.love.us.weather.WeatherWidgetProvider;
import app.theme.lonely.love.us.weather.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Loads the weather of the nearest city found for the device's location.
 */
public class CitySearchListener implements WeatherClient.CityEventListener {

    private final Context context;

    public CitySearchListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            fail();
        } else {
            // The first entry is taken as the nearest, in the order the client returned.
            WeatherWidgetProvider.refreshWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        fail();
    }

    @Override
    public void onConnectionError(Throwable t) {
        fail();
    }

    private void fail() {
        // The state is set before the views are built, so the redraw is built after FAILED is in
        // place.
        WeatherWidgetProvider.setLoadState(LoadState.FAILED);
        WeatherWidgetProvider.updateWidget(context, WeatherWidgetProvider.getViews(context));
    }
}
