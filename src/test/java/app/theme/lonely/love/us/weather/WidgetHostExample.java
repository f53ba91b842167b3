/*
 * Drives a WidgetHost through one fixed scenario: position 51.5, -0.12, battery 57 of 100, one
 * widget placed. It then saves that widget's rendered image as a PNG and prints the load state and
 * the battery level.
 */
package app.theme.lonely.love.us.weather;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: on a device near London at 57% battery, with no city set, places one widget and writes what it
 * shows to target/widget.png. Run with mvn -q test -Dtest=WidgetHostExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetHostExample {

    @Test
    public void placeOneWidget() throws Exception {
        WidgetHost host = new WidgetHost();
        host.location(51.5, -0.12);
        host.battery(57, 100);
        host.place();
        host.waitForWeather();
        // The widget's picture is read from this ImageView; the cast throws ClassCastException if
        // its drawable is not a BitmapDrawable.
        ImageView image = host.view().findViewById(R.id.widget_3);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Weather " + host.loadState() + ", battery " + WeatherWidgetProvider.batteryLevel
                + "%: wrote target/widget.png");
    }
}
