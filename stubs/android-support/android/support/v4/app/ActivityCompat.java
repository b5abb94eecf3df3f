/*
 * Stand-in for the Android support library's ActivityCompat: the registry serves support-v4 only
 * as r7, which lacks these members. Only what the app calls, handed on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the platform directly, with no fallback below API 23, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }
}
