/*
 * Base for the screen tests: its helpers drive MainActivity under Robolectric and run the main
 * looper afterwards, so posted work has finished before a test asserts. A test usually begins with
 * launch, connect or powerOn, which set main and chair for the other helpers. assertSent reads and
 * then clears chair.received, so each call checks only the frames sent since the previous check.
 */
package seltaza.com.sm9300;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import seltaza.com.sm9300.chair.Chair;

/** Starts the app as Robolectric launches it and works its screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity main;
    protected Chair chair;

    protected MainActivity launch() {
        // setup takes the activity through create, start and resume, as a launch from the home
        // screen would.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        // Runs every task already queued on the paused main looper, including those posted by
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a worker thread finish its job, running what it posts to the main thread. */
    protected static void idleUntil(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, about five seconds; after that it returns anyway and leaves
        // the test's own assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(25_000_000);
            idle();
        }
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static void touch(View view, int action) {
        // A single event at (1, 1) with no meta state; the caller chooses down, up or cancel.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    protected static ListView listOf(Activity activity) {
        // DeviceListActivity sets a bare ListView as its content view, so it is the first child of
        // the content frame.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Main screen, left drawer, Bluetooth, a tap on the chair in the list; returns the list. */
    protected Activity pickTheChair() {
        launch();
        click(R.id.left_btn);
        click(R.id.left_btn_bt);
        // Reusing the intent that main started for a result lets receiveResult match it to the
        // pending request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        // Taps row 0, so the installed chair must be the first device the scan reported.
        listOf(list).performItemClick(null, 0, 0);
        // Passes the list's result code and intent back to main, as the system does when the list
        // finishes.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return list;
    }

    protected void connect() {
        chair = Chair.install();
        pickTheChair();
        // Drops the frames sent while connecting, so the test sees only those its own clicks
        // cause.
        chair.received.clear();
    }

    protected void powerOn() {
        connect();
        click(R.id.img_power);
    }

    /** The frames the chair received since the last connect or clear, as "F1 10 EF". */
    protected void assertSent(String... frames) {
        List<String> sent = new ArrayList<>();
        for (byte[] frame : chair.received) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                // A space goes before every pair but the first, giving "F1 10 EF" with no leading
                // space.
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
            }
            sent.add(hex.toString());
        }
        assertEquals(Arrays.asList(frames), sent);
        chair.received.clear();
    }

    /** "F5 10 EF" as bytes. */
    protected static byte[] frame(String hex) {
        String[] pairs = hex.split(" ");
        byte[] bytes = new byte[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // Each pair is parsed base 16 and narrowed by the cast, so "F5" (245) becomes the byte
            // -11.
            bytes[i] = (byte) Integer.parseInt(pairs[i], 16);
        }
        return bytes;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
