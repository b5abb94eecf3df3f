package seltaza.com.sm9300.protocal;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.Toast;

import seltaza.com.sm9300.MyApplication;
import seltaza.com.sm9300.R;

/**
 * Small helpers shared by the screens: text colours of the selectable buttons, toasts, hex dumps
 * of frames, the touch sound and the network check.
 */
public class SeltazaUtil {

    /**
     * Blue marks the selected button, black the others.
     */
    public static void setTextBlueColor(Context context, TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.text_blue));
    }

    public static void setTextBlackColor(Context context, TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * The first size bytes as upper-case hex pairs separated by spaces, for example "F5 10 EF".
     */
    public static String bytesToHexString(byte[] data, int size) {
        return String.join(" ", bytesToHexStrings(data, size));
    }

    /**
     * The first size bytes as upper-case hex pairs, one string a byte.
     */
    public static String[] bytesToHexStrings(byte[] data, int size) {
        // size must not exceed data.length, or the loop throws. A size of 0 gives an empty array
        // and an empty string.
        String[] hex = new String[size];
        for (int i = 0; i < size; i++) {
            // The mask gives 0..255, so for example the byte -17 becomes 239, printed as "EF".
            hex[i] = String.format("%02X", data[i] & 0xFF);
        }
        return hex;
    }

    /**
     * Plays the key click, only while the touch-sound switch is on.
     */
    public static void performTouchSound(Context context) {
        // Needs the application to be a MyApplication, or the cast throws.
        if (((MyApplication) context.getApplicationContext()).isTouchSoundOn()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network when this is null, for example in airplane mode.
        return info != null && info.isConnected();
    }
}
