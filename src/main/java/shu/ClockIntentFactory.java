/*
 * Builds the tap action for the widget's clock.
 */
package shu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class ClockIntentFactory {

    /**
     * Opens the device's alarms; null when no app handles them.
     */
    public static PendingIntent createClockIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // Checking first lets the caller leave the clock without a tap action, instead of sending
        // an intent that nothing can handle.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
