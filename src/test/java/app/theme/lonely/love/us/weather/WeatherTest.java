/*
 * Checks weather loading end to end through WidgetHost. A stored city loads its weather and draws
 * it in °F or °C, and failed lookups draw "No data". With no stored city the device location is
 * used, or "No location" is drawn when location is off. Tapping the weather opens WeatherActivity
 * with the city, the current reading and three forecast days. One test checks the plain rules
 * directly: temperature conversion, city-id parsing and condition-to-resource mapping.
 */
package app.theme.lonely.love.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import app.theme.lonely.love.us.weather.WeatherWidgetProvider.LoadState;
import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import shu.CitySearchListener;
import shu.CurrentWeatherListener;
import shu.WeatherIconRes;
import shu.WeatherManager;
import shu.WeatherSettings;
import shu.WeatherTextRes;

/** The weather of the set city and of the device's location, from the stand-in server, and its screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void setCityLoadsItsWeatherInTheUnitSetting() throws Exception {
        WidgetHost host = new WidgetHost();
        ContentResolver settings = host.app.getContentResolver();
        Settings.System.putString(settings, "weather_location", "2643743|London");
        host.place();
        host.waitForWeather();
        // waitForWeather returned once the load had left LOADDING and the forecast had arrived.
        assertEquals(LoadState.SUCESSED, host.loadState());
        CurrentWeather weather = WeatherManager.getInstance(host.app).getCurrentWeather();
        assertEquals("Clouds", weather.weather.currentCondition.getCondition());
        assertEquals(54.5, weather.weather.temperature.getTemp(), 0.01);
        String drawn = host.drawnText();
        // "Loading…" was drawn before the answer came. Then the reading 54.5 truncates to 54, and
        // the Clouds group shows "Cloudy".
        assertTrue(drawn, drawn.contains("|Loading…|") && drawn.endsWith("|Cloudy|54°F|"));
        Settings.System.putString(settings, "weather_temp_unit", "C");
        host.send(new Intent(Intent.ACTION_TIME_TICK));
        // The "C" unit shows at the next redraw: (54 - 32) * 5 / 9 = 12.2, which rounds to 12.
        // drawnText returns only the texts drawn since its previous call.
        assertTrue(host.drawnText().endsWith("|Cloudy|12°C|"));
    }

    @Test
    public void failedLookupsShowNoData() throws Exception {
        WidgetHost host = new WidgetHost();
        host.place();
        // The listeners are called directly, and an empty city list takes the same failure path as
        // an error.
        new CitySearchListener(host.app).onCityListRetrieved(new ArrayList<>());
        assertEquals(LoadState.FAILED, host.loadState());
        assertTrue(host.drawnText().endsWith("|No data|"));
        // Set to LOADDING first, so the next assertion shows that the connection error itself sets
        // FAILED.
        WeatherWidgetProvider.setLoadState(LoadState.LOADDING);
        new CurrentWeatherListener(host.app).onConnectionError(new IOException());
        assertEquals(LoadState.FAILED, host.loadState());
        assertTrue(host.drawnText().endsWith("|No data|"));
    }

    @Test
    public void withNoCityTheDeviceLocationFindsTheNearestCity() throws Exception {
        WidgetHost host = new WidgetHost();
        // With no stored location, this simulated GPS fix is what the city search uses.
        host.location(48.80, 2.10);
        host.place();
        host.waitForWeather();
        assertEquals(LoadState.SUCESSED, host.loadState());
        assertEquals("Paris", WeatherManager.getInstance(host.app).getCurrentWeather().weather.location.getCity());
        assertTrue(host.drawnText().endsWith("|Rain|59°F|"));

        host = new WidgetHost();
        // With location off no provider is enabled, so getLocationProvider returns null.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        host.place();
        assertEquals(LoadState.NOPROVIDER, host.loadState());
        assertTrue(host.drawnText().endsWith("|No location|"));
    }

    @Test
    public void temperatureCityIdAndConditionRules() {
        // 212 °F is 100 °C, and 0 °F is -17.8, which rounds to -18; with false the value passes
        // through.
        assertEquals(100, WeatherSettings.convertTemp(212, true));
        assertEquals(-18, WeatherSettings.convertTemp(0, true));
        assertEquals(54, WeatherSettings.convertTemp(54, false));

        assertEquals("2643743", WeatherLocationPreference.getCityId("2643743|London"));
        assertEquals("2643743", WeatherLocationPreference.getCityId("2643743"));
        assertEquals("", WeatherLocationPreference.getCityId(""));
        assertEquals("", WeatherLocationPreference.getCityId(null));

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each row holds a name, an id and the expected suffix of both the icon and the text. Fog
        // with 741 shows the id outranking the name. Clouds with 0 shows the name deciding when
        // the id is in no range. Extreme with 900 falls to unknown.
        Object[][] conditions = {{"Thunderstorm", 211, "thunderstorm"}, {"Drizzle", 301, "drizzle"}, {"Rain", 502, "rain"},
                {"Snow", 601, "snow"}, {"Fog", 741, "mist"}, {"Clear", 800, "clear"}, {"Clouds", 804, "clouds"},
                {"Clouds", 0, "clouds"}, {"Extreme", 900, "unknown"}};
        for (Object[] condition : conditions) {
            int icon = WeatherIconRes.getIconRes((String) condition[0], (Integer) condition[1]);
            int text = WeatherTextRes.getTextRes((String) condition[0], (Integer) condition[1]);
            assertEquals("weather_" + condition[2], resources.getResourceEntryName(icon));
            assertEquals("weather_" + condition[2], resources.getResourceEntryName(text));
        }
    }

    /**
     * Reads a TextView's text from the built activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherTapShowsTheCityItsWeatherAndThreeDays() throws Exception {
        WidgetHost host = new WidgetHost();
        Settings.System.putString(host.app.getContentResolver(), "weather_location", "2643743|London");
        host.place();
        host.waitForWeather();
        // The click fires the intent the widget set on its weather view, which starts
        // WeatherActivity.
        host.view().findViewById(R.id.widget_weather_3).performClick();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WeatherActivity.class, started).setup().get();
        assertEquals("London", text(activity, R.id.weather_city));
        // The activity truncates 54.5 °F to 54, as the widget does.
        assertTrue(text(activity, R.id.weather_current).endsWith("54°F"));
        String[] days = text(activity, R.id.weather_forecast).split("\n");
        // One line per forecast day, low before high.
        assertEquals(3, days.length);
        assertTrue(days[0], days[0].endsWith("46°F / 55°F"));

        // Built only for its resets: WeatherManager's instance is cleared, so the rebuilt activity
        // finds no weather and shows the no-data text in the city view.
        new WidgetHost();
        activity = Robolectric.buildActivity(WeatherActivity.class, started).setup().get();
        assertEquals("No data", text(activity, R.id.weather_city));
    }
}
