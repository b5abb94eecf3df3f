/*
 * Checks the main screen's own behaviour: drawers, bottom menus, touch sound, timer buttons with
 * the power off, and the language setting. The language is stored in MyApplication's preferences
 * and applied in attachBaseContext, so it outlives the recreated activity and a fresh launch.
 * After a language switch the tests read the screen again from MainActivity.instance, because the
 * switch replaces the activity they held.
 */
package seltaza.com.sm9300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import seltaza.com.sm9300.chair.Chair;
import seltaza.com.sm9300.language_switcher.LanguageReceiver;

public class MainScreenTest extends AppTest {

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Checks only the view's own visibility, unlike isShown, which also needs every ancestor
        // visible.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** An app whose language was stored as Korean in an earlier run. */
    public static class StoredKorean extends MyApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // Stored through base before super runs, so MyApplication.attachBaseContext reads "ko"
            // when it wraps the context.
            setAppLanguage(base, "ko");
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = StoredKorean.class)
    public void startOpensInTheStoredLanguageWithTouchSoundRestored() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setTouchSoundSwitch(true);
        // The touch-sound switch is stored before launch, so the screen must restore it from
        // preferences.
        launch();
        assertEquals("블루투스", text(R.id.left_btn_bt));
        assertTrue(main.findViewById(R.id.left_btn_touch_sound).isSelected());
        // the first start asks for the location that a Bluetooth scan needs
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // an interrupted request answers with no results
        main.onRequestPermissionsResult(6, new String[0], new int[0]);
    }

    @Test
    public void drawersOpenAndATouchOutsideClosesThem() {
        launch();
        // Each drawer is found as the parent of a button that lives in it.
        View left = (View) main.findViewById(R.id.left_btn_bt).getParent();
        View right = (View) main.findViewById(R.id.img_zero).getParent();
        assertFalse(left.isShown());
        click(R.id.left_btn);
        click(R.id.left_btn_language);
        assertTrue(left.isShown() && shown(R.id.left_llayout_language));

        View drawer = main.findViewById(R.id.drawer_layout);
        // A touch at the drawer layout's right edge, outside the left drawer, closes it and hides
        // its language list.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drawer.getWidth() - 1, 200, 0));
        assertFalse(left.isShown());
        assertFalse(shown(R.id.left_llayout_language));

        click(R.id.right_btn);
        assertTrue(right.isShown());
        // A touch at the left edge, outside the right drawer, closes that drawer.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 200, 0));
        assertFalse(right.isShown());
    }

    @Test
    public void eachBottomButtonShowsItsMenu() {
        launch();
        int[][] buttonAndMenu = {
                {R.id.btn_bottom_auto, R.id.auto_menu_layout},
                {R.id.btn_bottom_special, R.id.special_menu_layout},
                {R.id.btn_bottom_manual, R.id.manual_menu_layout},
                {R.id.btn_bottom_pressure, R.id.air_pressure_menu_layout},
                {R.id.btn_bottom_other, R.id.other_menu_frmlayout}};
        for (int[] pair : buttonAndMenu) {
            click(pair[0]);
            for (int[] other : buttonAndMenu) {
                // Reference equality picks out the clicked pair: only its menu is visible and only
                // its button is selected.
                assertEquals(other == pair, shown(other[1]));
                assertEquals(other == pair, main.findViewById(other[0]).isSelected());
            }
        }
        // a touch on the screen hides the menus again
        touch(main.findViewById(R.id.container_layout), MotionEvent.ACTION_UP);
        assertFalse(shown(R.id.other_menu_frmlayout));
    }

    @Test
    public void languageSwitchRecreatesTheScreenInThatLanguageAndKeepsIt() {
        launch();
        assertEquals("Bluetooth", text(R.id.left_btn_bt));
        MainActivity english = main;
        click(R.id.left_btn);
        click(R.id.left_btn_language);
        click(R.id.left_btn_korean);
        // The switch recreates the activity, so the held reference is stale and the new one is
        // read from MainActivity.instance.
        main = MainActivity.instance;
        assertNotSame(english, main);
        assertEquals("블루투스", text(R.id.left_btn_bt));

        // A fresh launch still opens in Korean because the choice was stored.
        launch();
        assertEquals("블루투스", text(R.id.left_btn_bt));
        click(R.id.left_btn_english);
        main = MainActivity.instance;
        assertEquals("Bluetooth", text(R.id.left_btn_bt));
    }

    @Test
    public void languageBroadcastRestartsMainActivity() {
        Application application = RuntimeEnvironment.getApplication();
        // Sent to the whole application, with no activity running.
        application.sendBroadcast(new Intent(LanguageReceiver.ACTION));
        idle();
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(new ComponentName(application, MainActivity.class), started.getComponent());
        // The restart starts a new task and clears the old one, so no screen in the old language
        // remains.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void touchSoundToggles() {
        launch();
        MyApplication application = (MyApplication) main.getApplication();
        Button touchSound = main.findViewById(R.id.left_btn_touch_sound);
        click(R.id.left_btn_touch_sound);
        assertTrue(touchSound.isSelected() && application.isTouchSoundOn());
        // A selected button is drawn in the blue text colour.
        assertEquals(main.getColor(R.color.text_blue), touchSound.getCurrentTextColor());
        click(R.id.left_btn_touch_sound);
        assertFalse(touchSound.isSelected() || application.isTouchSoundOn());
    }

    @Test
    public void timerButtonsChangeNothingWhileThePowerIsOff() {
        connect();
        click(R.id.left_btn_timer);
        assertTrue(shown(R.id.left_llayout_time));
        click(R.id.left_btn_time_thirty);
        assertSent();
        assertEquals("0", text(R.id.txt_time));
        // The stored timer keeps its default, so the click changed nothing while the power was
        // off.
        assertEquals(MainActivity.TIME_20, ((MyApplication) main.getApplication()).getCurrentTimer());
    }
}
