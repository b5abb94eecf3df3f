/*
 * Exercises the Bluetooth link of MainActivity: picking the installed Chair from the device list,
 * the frames the chair receives, and how notification frames the chair sends back change the
 * screen, including split, prefixed and joined frames. The last test drives the older broadcast
 * path with no chair at all.
 */
package seltaza.com.sm9300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import seltaza.com.sm9300.chair.Chair;

public class BluetoothTest extends AppTest {

    /**
     * The countdown shown on the main screen, read as text.
     */
    private String time() {
        return ((TextView) main.findViewById(R.id.txt_time)).getText().toString();
    }

    private int imageOf(int id) {
        ImageView view = main.findViewById(id);
        // The resource id the shown bitmap was decoded from, so it can be compared with R.mipmap
        // ids.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void theListShowsTheChairAndATapConnectsToIt() {
        chair = Chair.install();
        Activity list = pickTheChair();
        // The row text is built as name, newline, address, as in DeviceListActivity.
        assertEquals(Chair.NAME + "\n" + Chair.ADDRESS, listOf(list).getAdapter().getItem(0));
        assertTrue(list.isFinishing());
        // The connect toast is the paired-devices title followed directly by the chair's name.
        assertEquals(main.getString(R.string.title_paired_devices) + Chair.NAME, lastToast());
        assertTrue(main.findViewById(R.id.left_btn_bt).isSelected());
    }

    @Test
    public void powerOnIsAcknowledgedByTheChair() {
        powerOn();
        // Only the power frame, since connect cleared what was sent while connecting.
        assertSent("F1 10 EF");
        assertTrue(main.findViewById(R.id.img_power).isSelected());
        assertEquals("20", time());
    }

    @Test
    public void powerOffIsAcknowledgedByTheChair() {
        powerOn();
        click(R.id.img_power);
        // assertSent has not run since powerOn, so both the on and the off frame are listed.
        assertSent("F1 10 EF", "F1 11 EE");
        assertFalse(main.findViewById(R.id.img_power).isSelected());
        assertEquals("0", time());
        assertEquals(main.getString(R.string.power_off), lastToast());
    }

    @Test
    public void disconnectShowsTheDisconnectToast() {
        connect();
        chair.disconnect();
        // The disconnect is reported through a callback, so the looper must run before the toast
        // exists.
        idle();
        assertEquals(main.getString(R.string.disconnect), lastToast());
        assertFalse(main.findViewById(R.id.left_btn_bt).isSelected());
    }

    @Test
    public void aRefusedConnectionShowsTheDisconnectToast() {
        chair = Chair.install();
        // Set before the pick so that the connection attempt itself fails.
        chair.refuseConnection = true;
        pickTheChair();
        assertEquals(main.getString(R.string.disconnect), lastToast());
        assertFalse(main.findViewById(R.id.left_btn_bt).isSelected());
    }

    @Test
    public void aStatusFrameUpdatesTheBody() {
        connect();
        // air on arm and foot, waist heat, feet heat, machine at the neck
        chair.send(frame("F1 22 40 40 00 00 00 00 00 08 00 00 00"));
        idle();
        assertEquals(R.mipmap.img_arm_on, imageOf(R.id.img_arm));
        assertEquals(R.mipmap.img_foot_on, imageOf(R.id.img_foot));
        // The leg stays off, so the frame lights only the areas it sets.
        assertEquals(R.mipmap.img_leg_off, imageOf(R.id.img_leg));
        assertEquals(R.mipmap.img_neck_on, imageOf(R.id.img_neck11));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_waist_heat).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_feet_heat).getVisibility());
    }

    @Test
    public void theChairAsksForTheShoulderHeightAndTheHeldButtonsMoveIt() {
        connect();
        // This status frame makes the screen open a dialog holding the shoulder buttons.
        chair.send(frame("F1 00 00 00 00 00 00 00 40 00 00 00 00"));
        idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        touch(dialog.findViewById(R.id.btn_shoulder_up), MotionEvent.ACTION_DOWN);
        touch(dialog.findViewById(R.id.btn_shoulder_up), MotionEvent.ACTION_UP);
        touch(dialog.findViewById(R.id.btn_shoulder_down), MotionEvent.ACTION_DOWN);
        // The down button is still held, so only its press frame has been sent; the up button gave
        // both its press and release frames.
        assertSent("F1 5C A3", "F1 5E A1", "F1 5D A2");

        // A later status frame without that request closes the dialog again.
        chair.send(frame("F1 00 00 00 00 00 00 00 00 00 00 00 00"));
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theChairReportsTheAutomaticShoulderDetection() {
        connect();
        chair.send(frame("F1 00 00 00 00 00 00 00 00 00 00 02 00"));
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.auto_shoulder), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFrameSplitOverTwoNotificationsIsJoined() {
        connect();
        // Both halves arrive before the looper runs; the screen changes only once the second
        // completes the frame.
        chair.send(frame("F5"));
        chair.send(frame("10 EF"));
        idle();
        assertTrue(main.findViewById(R.id.img_power).isSelected());
    }

    @Test
    public void junkBeforeAHeaderIsDropped() {
        connect();
        // The bytes before the F5 header are skipped and the frame after them is still read.
        chair.send(frame("00 7F F5 10 EF"));
        idle();
        assertTrue(main.findViewById(R.id.img_power).isSelected());
    }

    @Test
    public void aStatusFrameFollowedByAnAcknowledgementAreBothRead() {
        connect();
        // One notification carrying two frames back to back; both must be acted on.
        chair.send(frame("F1 20 00 00 00 00 00 00 00 00 00 00 00 F5 10 EF"));
        idle();
        assertEquals(R.mipmap.img_arm_on, imageOf(R.id.img_arm));
        assertTrue(main.findViewById(R.id.img_power).isSelected());
    }

    @Test
    public void theOlderBroadcastPathUpdatesTheStateReadsFramesAndSendsCommands() {
        launch();
        // The broadcast form used by the older service: BT_Service 1 with state 2 reports a
        // connection.
        main.sendBroadcast(new Intent("com.btservice.receiver").putExtra("BT_Service", 1).putExtra("state", 2));
        idle();
        assertEquals("bluetooth connected", lastToast());
        assertTrue(main.findViewById(R.id.left_btn_bt).isSelected());
        // BT_Service 5 carries a received frame in buffer, with its byte count in length.
        main.sendBroadcast(new Intent("com.btservice.receiver").putExtra("BT_Service", 5)
                .putExtra("buffer", frame("F5 10 EF")).putExtra("length", 3));
        idle();
        assertTrue(main.findViewById(R.id.img_power).isSelected());

        // With no chair connected, sendCmd goes out as a broadcast carrying the frame in its
        // command extra.
        main.sendCmd(frame("F1 11 EE"));
        List<Intent> broadcasts = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(MainActivity.BT_SERVICE_RECEIVER_ACTION, sent.getAction());
        assertArrayEquals(frame("F1 11 EE"), sent.getByteArrayExtra("command"));
    }
}
