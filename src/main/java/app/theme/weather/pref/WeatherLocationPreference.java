/*
 * Extracts the city id from the stored location setting.
 */
package app.theme.weather.pref;

import android.text.TextUtils;

public class WeatherLocationPreference {

    /**
     * The city id of a stored location {@code <cityId>|<city name>}; "" when none is stored.
     */
    public static String getCityId(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        int separator = location.indexOf('|');
        // For example, "2643743|London" gives "2643743", a value without "|" is returned whole,
        // and "|London" gives "".
        return separator < 0 ? location : location.substring(0, separator);
    }
}
