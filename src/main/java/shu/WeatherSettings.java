/*
 * Reads the location and temperature-unit settings from Settings.System, converts °F readings for
 * display, and picks the location provider used when no location is stored.
 */
package shu;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The weather settings that the launcher writes to Settings.System.
 */
public class WeatherSettings {

    /** {@code <cityId>|<city name>}; unset when the device's location is to be used. */
    private static final String LOCATION = "weather_location";
    /** "C" or "F". */
    private static final String TEMP_UNIT = "weather_temp_unit";

    public static String getLocation(ContentResolver resolver) {
        // Null when unset, which WeatherLocationPreference.getCityId turns into "".
        return Settings.System.getString(resolver, LOCATION);
    }

    public static String getTempUnit(ContentResolver resolver) {
        String unit = Settings.System.getString(resolver, TEMP_UNIT);
        // Null or empty falls back to "F", the unit readings arrive in.
        return TextUtils.isEmpty(unit) ? "F" : unit;
    }

    /**
     * Readings arrive in °F: toCelsius gives °C, else °F as it is.
     */
    public static int convertTemp(int fahrenheit, boolean toCelsius) {
        // (fahrenheit - 32) * 5 stays an int, and dividing by 9f lets Math.round round it. For
        // example, 212 gives 900 / 9 = 100, and 0 gives -160 / 9 = -17.8, rounded to -18.
        return toCelsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
    }

    /**
     * The best enabled provider for the criteria the weather client searches with, null when none is on.
     */
    public static String getLocationProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Uses the client's own default criteria; true limits the answer to enabled providers.
        return locationManager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
