/*
 * Drives each control of the main screen with a connected chair and checks the exact frames the
 * chair received, in order. Most tests call powerOn first and make no check before their first
 * assertSent, so their expected lists start with the power frame F1 10 EF. The zero-gravity and
 * back-and-leg tests only connect, so those controls send without the power on. Timer tests move
 * the paused main looper's clock forward to reach the end of a countdown without waiting.
 */
package seltaza.com.sm9300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/** Each control of the main screen sends its command frame to the chair. */
public class ControlsTest extends AppTest {

    private boolean shown(int id) {
        // isShown is true only when the view and every ancestor are visible, so a view in a hidden
        // menu counts as not shown.
        return main.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void hold(int id, String down, String up) {
        // A plain hold ends with the finger lifted; the other form lets a test end it with a
        // cancel instead.
        hold(id, MotionEvent.ACTION_UP, down, up);
    }

    /**
     * The view must be selected while pressed and cleared after release, and the hold must produce
     * exactly two frames, the press frame then the release frame.
     */
    private void hold(int id, int release, String down, String up) {
        View view = main.findViewById(id);
        touch(view, MotionEvent.ACTION_DOWN);
        assertTrue(view.isSelected());
        touch(view, release);
        assertFalse(view.isSelected());
        assertSent(down, up);
    }

    @Test
    public void controlsSendNothingWhileThePowerIsOff() {
        connect();
        click(R.id.btn_bottom_auto);
        click(R.id.ckb_recovery);
        click(R.id.btn_bottom_other);
        click(R.id.ckb_heating);
        // With no arguments this asserts that the chair received nothing, since the power is still
        // off.
        assertSent();
    }

    @Test
    public void autoProgramsWithTheStretchingMenuAndMusicSync() {
        powerOn();
        click(R.id.btn_bottom_auto);
        click(R.id.ckb_recovery);
        assertTrue(main.findViewById(R.id.ckb_recovery).isSelected());
        click(R.id.ckb_stretching);
        assertTrue(shown(R.id.auto_stretching_menu_layout));
        click(R.id.ckb_yoga_stretch);
        click(R.id.ckb_music_sync);
        // Four frames for five clicks: ckb_stretching only opens its menu and sends nothing.
        assertSent("F1 10 EF", "F1 20 DF", "F1 24 DB", "F1 2E D1");
    }

    @Test
    public void specialPrograms() {
        powerOn();
        click(R.id.btn_bottom_special);
        click(R.id.ckb_office_person);
        click(R.id.ckb_sport);
        assertSent("F1 10 EF", "F1 91 6E", "F1 95 6A");
    }

    @Test
    public void manualModeAndPositionWithThePointHeld() {
        powerOn();
        click(R.id.btn_bottom_manual);
        click(R.id.ckb_position);
        // The position menu stays hidden until a mode has been chosen.
        assertFalse("no position before a mode", shown(R.id.manual_position_menu_layout));
        click(R.id.ckb_mode);
        assertTrue(shown(R.id.manual_second_menu_layout));
        click(R.id.ckb_knead);
        click(R.id.ckb_position);
        assertTrue(shown(R.id.manual_position_menu_layout));
        click(R.id.ckb_position_whole);
        // The mode and position buttons only open their menus; the frames come from the choices
        // inside them.
        assertSent("F1 10 EF", "F1 32 CD", "F1 40 BF");
        // Up and down share the same release frame.
        hold(R.id.ckb_up, "F1 46 B9", "F1 48 B7");
        hold(R.id.ckb_down, "F1 47 B8", "F1 48 B7");
    }

    @Test
    public void manualWidthSpeedAnd4dFollowTheModeAndCycle() {
        powerOn();
        click(R.id.btn_bottom_manual);
        click(R.id.ckb_mode);
        click(R.id.ckb_knead);
        // Choosing knead disables the width button rather than hiding it.
        assertFalse("knead has no width", main.findViewById(R.id.ckb_width).isEnabled());
        click(R.id.ckb_shiatsu);
        assertFalse("shiatsu has no speed", main.findViewById(R.id.ckb_speed).isEnabled());
        click(R.id.ckb_tap);
        click(R.id.ckb_width);
        assertTrue(shown(R.id.manual_width_menu_layout));
        click(R.id.ckb_width_second);
        click(R.id.ckb_width_second);
        // Two clicks move the width choice on to narrow, and the button's label follows the
        // current choice.
        assertEquals(main.getString(R.string.txt_narrow), text(R.id.ckb_width_second));
        click(R.id.ckb_speed);
        click(R.id.ckb_speed_second);
        click(R.id.ckb_speed_second);
        click(R.id.ckb_4d);
        click(R.id.ckb_4d_second);
        // The twelve frames are listed in the order the chair received them, starting with the
        // power frame.
        assertSent("F1 10 EF", "F1 32 CD", "F1 38 C7", "F1 34 CB",
                "F1 4D B2", "F1 4C B3", "F1 4E B1",
                "F1 51 AE", "F1 53 AC", "F1 54 AB",
                "F1 51 AE", "F1 E3 1C");
    }

    @Test
    public void airAreasAndTheStrengthCycle() {
        powerOn();
        click(R.id.btn_bottom_pressure);
        click(R.id.ckb_air_full);
        click(R.id.ckb_air_shoulder);
        assertTrue(shown(R.id.air_pressure_second_menu_layout));
        click(R.id.ckb_air_pressure_second);
        click(R.id.ckb_air_pressure_second);
        click(R.id.ckb_air_pressure_second);
        // Three clicks of the strength button end on the lowest strength, shown as the button's
        // label.
        assertEquals(main.getString(R.string.txt_strength_lowest), text(R.id.ckb_air_pressure_second));
        assertSent("F1 10 EF", "F1 60 9F", "F1 6E 91", "F1 64 9B", "F1 73 8C", "F1 74 8B", "F1 70 8F");
    }

    @Test
    public void rollerHeatAndTheMusicPlayer() {
        powerOn();
        click(R.id.btn_bottom_other);
        click(R.id.ckb_roller);
        assertTrue(shown(R.id.other_second_menu_layout));
        click(R.id.ckb_roller_second);
        click(R.id.ckb_roller);
        click(R.id.ckb_heating);
        click(R.id.ckb_heating);
        click(R.id.ckb_leg_heating);
        assertSent("F1 10 EF", "F1 CE 31", "F1 CC 33", "F1 CB 34", "F1 7A 85", "F1 7B 84", "F1 78 87");
        click(R.id.ckb_music);
        // The music button opens the system music player instead of sending a frame.
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void zeroGravityCyclesFromTheBottomButtonAndTheImage() {
        connect();
        // Only connected, with the power off, yet zero gravity still sends.
        click(R.id.btn_bottom_zero);
        assertEquals(main.getString(R.string.txt_zero_gravity1), text(R.id.btn_bottom_zero));
        assertTrue(main.findViewById(R.id.img_zero).isSelected());
        click(R.id.img_zero);
        click(R.id.btn_bottom_zero);
        click(R.id.img_zero);
        assertFalse(main.findViewById(R.id.img_zero).isSelected());
        // Four clicks, alternating the bottom button and the image, give four different frames;
        // the image ends unselected.
        assertSent("F1 A9 56", "F1 A8 57", "F1 8C 73", "F1 8D 72");
    }

    @Test
    public void backAndLegMoveWhileHeld() {
        connect();
        click(R.id.right_btn);
        hold(R.id.img_back_up, "F1 84 7B", "F1 85 7A");
        hold(R.id.img_back_down, "F1 83 7C", "F1 85 7A");
        hold(R.id.img_leg_up, "F1 80 7F", "F1 82 7D");
        hold(R.id.img_leg_down, "F1 81 7E", "F1 82 7D");
        // a cancelled touch stops the motor as a release does
        hold(R.id.img_back_up, MotionEvent.ACTION_CANCEL, "F1 84 7B", "F1 85 7A");
    }

    @Test
    public void theTimerSetsTheCountdownAndPowersOffAtItsEnd() {
        powerOn();
        click(R.id.btn_bottom_auto);
        click(R.id.ckb_relief);
        click(R.id.left_btn);
        click(R.id.left_btn_timer);
        // The thirty-minute choice is stored in MyApplication and sent to the chair as its own
        // frame.
        click(R.id.left_btn_time_thirty);
        assertEquals(30, ((MyApplication) main.getApplication()).getCurrentTimer());
        assertSent("F1 10 EF", "F1 22 DD", "F1 C3 3C");
        // Moves the paused looper's clock on by 29 minutes, running every delayed task that falls
        // due; none has sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertSent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The thirtieth minute ends the countdown, and the power-off frame is sent.
        assertSent("F1 11 EE");
        assertEquals(main.getString(R.string.power_off), lastToast());
    }

    @Test
    public void pauseStartsTheOneMinuteCountdown() {
        powerOn();
        click(R.id.btn_bottom_auto);
        click(R.id.ckb_relief);
        click(R.id.img_pause);
        // At 59 seconds after the pause nothing new has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSent("F1 10 EF", "F1 22 DD");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sixtieth second sends the power-off frame.
        assertSent("F1 11 EE");
        // the pause replaced the program's countdown, which neither shows nor powers off later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertSent();
        // The countdown display reads 0 after the power-off.
        assertEquals("0", text(R.id.txt_time));
    }
}
