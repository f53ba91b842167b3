/*
 * Maps a weather condition to its display text through the group index from WeatherIconRes.
 */
package shu;

import app.theme.lonely.love.us.weather.R;

public class WeatherTextRes {

    /** In the order of WeatherIconRes' groups. */
    private static final int[] TEXTS = {R.string.weather_thunderstorm, R.string.weather_drizzle, R.string.weather_rain,
            R.string.weather_snow, R.string.weather_mist, R.string.weather_clear, R.string.weather_clouds,
            R.string.weather_unknown};

    public static int getTextRes(String condition, int weatherId) {
        // TEXTS must keep the order and length of WeatherIconRes' ICONS, one entry past its
        // groups. Otherwise an index goes out of range or picks the wrong text.
        return TEXTS[WeatherIconRes.getGroup(condition, weatherId)];
    }
}
