/*
 * Stand-in for the Android support library's ContextCompat: the registry serves support-v4 only
 * as r7, which lacks this member. Only what the app calls, handed on to the platform.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Calls the platform directly, which needs API 23, unlike the support library.
        return context.checkSelfPermission(permission);
    }
}
