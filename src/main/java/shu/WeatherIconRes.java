/*
 * Maps a weather condition to a group index and the group to a drawable; WeatherTextRes uses the
 * same index for its texts.
 */
package shu;

import app.theme.lonely.love.us.weather.R;

public class WeatherIconRes {

    /** OpenWeatherMap's condition groups by name, in the order of the icons and texts; the last of those is unknown. */
    private static final String[] GROUPS = {"Thunderstorm", "Drizzle", "Rain", "Snow", "Mist", "Clear", "Clouds"};

    /**
     * Has one more entry than GROUPS, so index GROUPS.length is the unknown icon and every index
     * getGroup returns is in range.
     */
    private static final int[] ICONS = {R.drawable.weather_thunderstorm, R.drawable.weather_drizzle, R.drawable.weather_rain,
            R.drawable.weather_snow, R.drawable.weather_mist, R.drawable.weather_clear, R.drawable.weather_clouds,
            R.drawable.weather_unknown};

    /**
     * The group of an OpenWeatherMap weather id (2xx, 3xx, 5xx, 6xx, 7xx, 800, 801-804), else of the condition name.
     */
    static int getGroup(String condition, int weatherId) {
        // The id decides first, whatever the name: 502 / 100 = 5 gives 2 (rain), and 741 gives 4
        // (mist).
        switch (weatherId / 100) {
            case 2: return 0;
            case 3: return 1;
            case 5: return 2;
            case 6: return 3;
            case 7: return 4;
        }
        if (weatherId == 800) {
            return 5;
        }
        if (weatherId > 800 && weatherId <= 804) {
            return 6;
        }
        // Reached only for ids outside those ranges, such as 0 or 805. The name then picks the
        // group, ignoring case, so "Clouds" with id 0 gives 6.
        for (int i = 0; i < GROUPS.length; i++) {
            if (GROUPS[i].equalsIgnoreCase(condition)) {
                return i;
            }
        }
        // "Extreme" with id 900 matches nothing and gives 7, the unknown entry.
        return GROUPS.length;
    }

    public static int getIconRes(String condition, int weatherId) {
        return ICONS[getGroup(condition, weatherId)];
    }
}
