/*
 * Collects the checked option buttons into a JSON object, keyed by each button's text with its tag
 * as the value, and writes it once on a background thread. onCreate builds the button list and a
 * single worker thread. onClick fills the object and starts that thread only when at least one
 * button is checked. The worker writes through FileUtil.createOrRenameFile, so an existing program
 * file is not overwritten, then puts the final name in the result Intent and finishes the
 * activity. The JSON object and the file path are shared between the UI thread that fills them and
 * the worker that reads them.
 */
package seltaza.com.sm9300.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import seltaza.com.sm9300.MyApplication;
import seltaza.com.sm9300.R;
import seltaza.com.sm9300.protocal.AppLanguageUtils;

/**
 * Screen that lets the user pick massage options and saves the checked ones as a JSON text file
 * under the external "seltaza_customer" directory. It closes itself after saving and returns the
 * file name to the caller.
 */
public class CustomActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code sent with the storage permission request made in verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public final String TAG = "CustomerActivity";
    private RadioButton rbt_knead,rbt_knock,rbt_tap,rbt_shiatsu,rbt_kneadtap;
    private RadioButton rbt_full,rbt_upper,rbt_lower,rbt_waistback,rbt_overall,rbt_partial;
    private RadioButton rbt_roller,rbt_heating;
    private JSONObject jsonObject;
    private List<RadioButton> radioButtons;
    private Button btn_save;
    private Thread thread;
    private File file;
    /**
     * Resolved once when the activity is constructed. writeFileToLocal appends the file name to
     * this same field, which happens at most once because the worker thread can start only once.
     */
    private String filepath = Environment.getExternalStorageDirectory().toString()+"/seltaza_customer";
    private int resultCode = 2;
    /**
     * finish() runs after writeFileToLocal whether or not the write succeeded, so a failed save
     * still closes the screen and the caller gets no result data.
     */
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            writeFileToLocal();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity_layout);
        // A Thread can be started only once, so onClick ignores a save click after the first has
        // started it.
        thread = new Thread(runnable);
        initView();
        // Only buttons in this list are read on save, and the order here is the order their
        // entries are put into the JSON object.
        radioButtons = new ArrayList<>(Arrays.asList(rbt_knead, rbt_knock, rbt_tap, rbt_shiatsu, rbt_kneadtap,
                rbt_full, rbt_upper, rbt_lower, rbt_waistback, rbt_roller, rbt_heating, rbt_overall, rbt_partial));
        // The request is asynchronous: onCreate continues at once, and the save path does not
        // check the outcome.
        verifyStoragePermissions(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The cast requires the application object to be a MyApplication. The wrapped context
        // applies the app's chosen language to resources loaded by this screen.
        MyApplication myApplication = (MyApplication) newBase.getApplicationContext();
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, myApplication.getAppLanguage(newBase)));
    }

    /**
     * Requests read and write storage permissions together when write is not yet granted, and does
     * nothing when it is granted. Any exception from the check or the request is only printed.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "click");
        // After the first accepted click the thread is RUNNABLE or TERMINATED, so later clicks
        // return here, including clicks that arrive while the file is being written.
        if (thread.getState() != Thread.State.NEW) {
            return;
        }
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.isChecked()) {
                try {
                    // Appending to the empty string turns the CharSequence label into a String
                    // key. Two checked buttons with the same label share one key, and the later
                    // one wins.
                    String key = radioButton.getText() + "";
                    Object value = radioButton.getTag();
                    // CustomizedActivity later matches the string form of each value, so a tag
                    // must read like KNEAD or AIR_UPPER for its entry to send a command.
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With nothing checked the object stays empty and the thread stays NEW, so the button can
        // be clicked again.
        if (jsonObject.length() != 0){
            thread.start();
        }
    }

    /**
     * Runs on the worker thread. Example: if no file exists yet, the name is custom program.txt.
     * If that name exists, the counter in FileUtil gives custom program1.txt, then custom
     * program2.txt.
     */
    private void  writeFileToLocal(){
        filepath = filepath+"/custom program.txt";
        file = new File(filepath);
        try {
            // If this throws, file keeps the unnumbered path, and the write below targets that
            // path directly.
            file = FileUtil.createOrRenameFile(file);
            Log.d(TAG, "unrepeate file name " + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // try-with-resources closes the stream on every path. getBytes uses the platform default
        // charset, which the reader in CustomizedActivity also uses when it rebuilds the String.
        try (FileOutputStream fout = new FileOutputStream(file)) {
            fout.write(jsonObject.toString().getBytes());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here skips setResult, so the caller receives no file name.
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Only the bare file name is returned, not the path; the caller rebuilds the path from the
        // same directory.
        Intent intent = new Intent();
        intent.putExtra("file_name",file.getName());
        setResult(RESULT_OK, intent);
        Log.d(TAG,"setResult---"+jsonObject.toString());

    }

    private void initView(){
        // A single object serves the whole life of the activity, and entries are only ever added
        // to it.
        jsonObject = new JSONObject();
        rbt_full = (RadioButton) findViewById(R.id.rbtn_fullbody);
        rbt_heating = (RadioButton) findViewById(R.id.rbtn_heating);
        rbt_knead = (RadioButton) findViewById(R.id.rbtn_knead);
        rbt_kneadtap = (RadioButton) findViewById(R.id.rbtn_kneadtap);
        rbt_tap = (RadioButton) findViewById(R.id.rbtn_tap);
        rbt_shiatsu = (RadioButton) findViewById(R.id.rbtn_shiatsu);
        rbt_knock = (RadioButton) findViewById(R.id.rbtn_knock);
        rbt_lower = (RadioButton) findViewById(R.id.rbtn_lower);
        rbt_upper = (RadioButton) findViewById(R.id.rbtn_upper);
        rbt_waistback = (RadioButton) findViewById(R.id.rbtn_waistback);
        rbt_overall = (RadioButton) findViewById(R.id.rbtn_overall);
        rbt_partial = (RadioButton) findViewById(R.id.rbtn_partial);
        rbt_roller = (RadioButton) findViewById(R.id.rbtn_roller);
        // The checked state is read from the buttons only at save time, in onClick.
        rbt_roller.setOnCheckedChangeListener(this);
        rbt_heating.setOnCheckedChangeListener(this);
        rbt_knock.setOnCheckedChangeListener(this);
        rbt_kneadtap.setOnCheckedChangeListener(this);
        rbt_knead.setOnCheckedChangeListener(this);
        rbt_tap.setOnCheckedChangeListener(this);
        rbt_shiatsu.setOnCheckedChangeListener(this);
        rbt_full.setOnCheckedChangeListener(this);
        rbt_upper.setOnCheckedChangeListener(this);
        rbt_waistback.setOnCheckedChangeListener(this);
        rbt_lower.setOnCheckedChangeListener(this);
        rbt_overall.setOnCheckedChangeListener(this);
        rbt_partial.setOnCheckedChangeListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }
}
