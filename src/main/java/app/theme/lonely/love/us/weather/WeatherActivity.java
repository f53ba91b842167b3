/*
 * Shows the loaded weather on a screen: the city, the current condition text with its temperature,
 * and one line per forecast day with its low and high. It reads only WeatherManager's in-memory
 * copies, which the weather listeners fill, and never starts a load itself. Every temperature
 * arrives in °F and goes through temperature(), which applies the unit from WeatherSettings.
 */
package app.theme.lonely.love.us.weather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import shu.WeatherManager;
import shu.WeatherSettings;
import shu.WeatherTextRes;

/**
 * The city, its current weather and the forecast, as loaded for the widget.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        TextView city = findViewById(R.id.weather_city);
        CurrentWeather weather = WeatherManager.getInstance(this).getCurrentWeather();
        // With no current weather the city view shows the no-data text. The other views keep their
        // layout contents, and the forecast is not read at all.
        if (weather == null) {
            city.setText(R.string.weather_no_data_1);
            return;
        }
        String unit = WeatherSettings.getTempUnit(getContentResolver());
        city.setText(weather.weather.location.getCity());
        int text = WeatherTextRes.getTextRes(weather.weather.currentCondition.getCondition(), weather.weather.currentCondition.getWeatherId());
        TextView current = findViewById(R.id.weather_current);
        current.setText(getString(text) + "  " + temperature(weather.weather.temperature.getTemp(), unit));
        StringBuilder lines = new StringBuilder();
        WeatherForecast forecast = WeatherManager.getInstance(this).getForecast();
        // A missing forecast leaves the builder empty, so the forecast view shows an empty string.
        if (forecast != null) {
            for (DayForecast day : forecast.getForecast()) {
                lines.append(day.getStringDate()).append("  ").append(temperature(day.forecastTemp.min, unit))
                        .append(" / ").append(temperature(day.forecastTemp.max, unit)).append('\n');
            }
        }
        TextView forecastView = findViewById(R.id.weather_forecast);
        // trim drops the newline after the last day, so two days give two lines with no blank line
        // after them.
        forecastView.setText(lines.toString().trim());
    }

    /** As the widget shows it: the °F reading in the unit setting. */
    private static String temperature(float fahrenheit, String unit) {
        // The cast truncates before conversion, so 54.5 becomes 54 and shows as "54°F". With "C"
        // it shows as (54 - 32) * 5 / 9 = 12.2, rounded to "12°C". Any unit other than "C" keeps
        // the °F number.
        return WeatherSettings.convertTemp((int) fahrenheit, unit.equals("C")) + "°" + unit;
    }
}
