/*
 * Drives the custom-program screens under Robolectric and checks both the screens and the
 * seltaza_customer folder on external storage. The path is main screen, left drawer, program list,
 * add screen, option clicks, save. Robolectric only records a started activity, so each helper
 * takes the recorded intent and builds the next activity from it by hand. add also carries the add
 * screen's result back to the list with receiveResult. The tests read the saved JSON file and the
 * list's adapter, and share the folder field with main and chair from AppTest.
 */
package seltaza.com.sm9300.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import seltaza.com.sm9300.AppTest;
import seltaza.com.sm9300.R;

public class CustomProgramsTest extends AppTest {
    /**
     * The folder the programs are saved in and listed from; aFailedSaveReturnsNoProgram creates a
     * plain file at this path instead.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "seltaza_customer");

    /** Main screen, left drawer, custom: the list of saved programs. */
    private Activity openPrograms() {
        if (main == null) {
            launch();
        }
        click(R.id.left_btn);
        click(R.id.left_btn_customer);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity programs = Robolectric.buildActivity(CustomizedActivity.class, intent).setup().get();
        // Waits until the list has one row per file in the folder. File.list() is null when the
        // path is missing or is not a directory, so a missing folder or a plain file at the path
        // ends the wait at once.
        idleUntil(() -> folder.list() == null || programList(programs).getCount() == folder.list().length);
        return programs;
    }

    private static Adapter programList(Activity programs) {
        return ((ListView) programs.findViewById(R.id.list_program)).getAdapter();
    }

    /** Add, check the options, save: the new program's result goes back to the list. */
    private Activity add(Activity programs, int... options) {
        programs.findViewById(R.id.btn_add_program).performClick();
        // The add screen is started for a result, and this same intent goes to receiveResult below
        // so the result answers that request.
        Intent intent = shadowOf(programs).getNextStartedActivityForResult().intent;
        Activity custom = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
        for (int option : options) {
            custom.findViewById(option).performClick();
        }
        custom.findViewById(R.id.btn_save).performClick();
        // The result code and intent are read only after the screen is finishing.
        idleUntil(custom::isFinishing);
        // The two activities were built separately, so this is the only way the list gets the add
        // screen's result.
        shadowOf(programs).receiveResult(intent, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        return custom;
    }

    /** Add: the screen to check the options on. */
    private static Activity openAdd(Activity programs) {
        programs.findViewById(R.id.btn_add_program).performClick();
        return Robolectric.buildActivity(CustomActivity.class,
                shadowOf(programs).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void addingAProgramSavesTheCheckedOptionsAndListsIt() throws Exception {
        Activity programs = openPrograms();
        add(programs, R.id.rbtn_knead, R.id.rbtn_fullbody, R.id.rbtn_roller);
        // The first program is saved as "custom program.txt", holding one JSON key per checked
        // option.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(folder, "custom program.txt").toPath())));
        assertEquals("KNEAD", saved.get("Knead"));
        assertEquals("AIR_WHOLE", saved.get("Full body"));
        assertEquals("ROLLER_FAST_ON", saved.get("Roller"));
        // Three checked options give exactly three keys, so nothing unchecked is written.
        assertEquals(3, saved.length());
        assertEquals("custom program", programList(programs).getItem(0));
    }

    @Test
    public void aSecondSaveTapSavesOnce() {
        Activity custom = openAdd(openPrograms());
        custom.findViewById(R.id.rbtn_knead).performClick();
        custom.findViewById(R.id.btn_save).performClick();
        // Tapping save twice must still leave a single file in the folder.
        custom.findViewById(R.id.btn_save).performClick();
        idleUntil(custom::isFinishing);
        assertEquals(1, folder.list().length);
    }

    @Test
    public void aFailedSaveReturnsNoProgram() throws Exception {
        // a plain file where the folder should be: nothing can be written under it
        assertTrue(folder.createNewFile());
        Activity programs = openPrograms();
        Activity custom = add(programs, R.id.rbtn_knead);
        // add still returns the screen, and its result here is RESULT_CANCELED, so the list stays
        // empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(custom).getResultCode());
        assertEquals(0, programList(programs).getCount());
    }

    @Test
    public void aSecondProgramGetsANumberedName() {
        Activity programs = openPrograms();
        add(programs, R.id.rbtn_tap, R.id.rbtn_upper);
        add(programs, R.id.rbtn_shiatsu, R.id.rbtn_heating);
        // The second program goes after the first, at index 1, with the number 1 added to the
        // name.
        assertEquals("custom program1", programList(programs).getItem(1));
    }

    @Test
    public void savingWithNothingCheckedSavesNothing() {
        Activity custom = openAdd(openPrograms());
        custom.findViewById(R.id.btn_save).performClick();
        idleUntil(custom::isFinishing);
        // With nothing checked, save leaves the screen open and writes no file.
        assertFalse(custom.isFinishing());
        assertFalse(new File(folder, "custom program.txt").exists());
    }

    @Test
    public void reopeningListsTheSavedPrograms() {
        Activity programs = openPrograms();
        add(programs, R.id.rbtn_knock, R.id.rbtn_partial);
        add(programs, R.id.rbtn_kneadtap, R.id.rbtn_lower);
        // main is still set, so openPrograms reopens the drawer without relaunching, and the new
        // list is filled from the folder alone.
        programs.finish();
        Adapter list = programList(openPrograms());
        assertEquals(2, list.getCount());
    }

    @Test
    public void deleteEmptiesTheListAndTheFolder() {
        Activity programs = openPrograms();
        add(programs, R.id.rbtn_knock, R.id.rbtn_waistback);
        // No row is selected before delete, and both programs' rows and files must go.
        programs.findViewById(R.id.btn_delete_program).performClick();
        idle();
        assertEquals(0, programList(programs).getCount());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void tappingAProgramSendsItsCommandsToTheChair() {
        connect();
        Activity programs = openPrograms();
        add(programs, R.id.rbtn_knead, R.id.rbtn_waistback, R.id.rbtn_overall, R.id.rbtn_heating);
        // Drops the frames written while connecting, so only the frames sent by the tap are
        // counted.
        chair.received.clear();
        ListView list = programs.findViewById(R.id.list_program);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(programs.isFinishing());
        Set<String> sent = new HashSet<>();
        for (byte[] frame : chair.received) {
            sent.add(String.format("%02X", frame[1]));
        }
        // knead, air on waist and back (the seat's command), whole body, waist heat, in any order
        assertEquals(new HashSet<>(Arrays.asList("32", "68", "40", "7A")), sent);
    }
}
