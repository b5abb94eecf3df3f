package seltaza.com.sm9300;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.clj.fastble.BleManager;

import seltaza.com.sm9300.protocal.AppLanguageUtils;

/**
 * Holds the app-wide settings: the language and the touch-sound switch, both stored so they
 * survive a restart, and the timer currently chosen. It also starts the Bluetooth library.
 */
public class MyApplication extends Application {
    private static final String PREFERENCES = "settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_TOUCH_SOUND = "touch_sound";
    /**
     * The timer is held in memory only and is not stored, so every start of the process begins at
     * TIME_20.
     */
    private int currentTimer = MainActivity.TIME_20;

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, while the application context is not yet attached. That is
        // why the language is read through the base context passed in. Wrapping that base makes
        // resources resolve in the stored language from the start.
        super.attachBaseContext(AppLanguageUtils.applicationAttachBaseContext(base, getAppLanguage(base)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // as setLanguage does on a change, so that the screens open in the stored language
        AppLanguageUtils.changeAppLanguage(this, getAppLanguage(this));
        BleManager.getInstance().init(this);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored language code; before one is stored, the device's language when it is supported,
     * and English otherwise.
     */
    public String getAppLanguage(Context context) {
        return preferences(context).getString(KEY_LANGUAGE, AppLanguageUtils.getSupportLanguage(null));
    }

    public void setAppLanguage(Context context, String language) {
        // commit writes synchronously, so a screen recreated straight after the change already
        // reads the new language.
        preferences(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    public boolean isTouchSoundOn() {
        // Touch sound stays off until it is first switched on.
        return preferences(this).getBoolean(KEY_TOUCH_SOUND, false);
    }

    public void setTouchSoundSwitch(boolean on) {
        preferences(this).edit().putBoolean(KEY_TOUCH_SOUND, on).commit();
    }

    public int getCurrentTimer() {
        return currentTimer;
    }

    public void setCurrentTimer(int currentTimer) {
        this.currentTimer = currentTimer;
    }
}
