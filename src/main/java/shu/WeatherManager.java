/*
 * Keeps one lazily created manager per process. It holds a weather client for the OpenWeatherMap
 * provider, the config object passed to it, and the last current weather and forecast that the
 * listeners stored. Nothing here loads data: callers use getClient() and hand results back through
 * the setters. Readers see null until a load succeeds, and since the data lives only in memory, a
 * new process starts empty.
 */
package shu;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * One per process: the OpenWeatherMap client, its config and the latest weather it loaded.
 */
public class WeatherManager {

    private static WeatherManager instance;

    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        try {
            // attach() receives the application context from getInstance, so the long-lived
            // singleton never holds an Activity or Service.
            client = new WeatherClient.ClientBuilder().attach(context).httpClient(WeatherDefaultClient.class)
                    .provider(new OpenweathermapProviderType()).config(config).build();
        } catch (WeatherProviderInstantiationException e) {
            // A failed build leaves the client null; getClient() then returns null, and callers
            // have to check for it.
            client = null;
        }
    }

    /**
     * Synchronized so two first callers cannot build two clients.
     */
    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    public WeatherClient getClient() {
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
