/*
 * Lists saved program files, lets the user add or delete them, and sends a chosen program's
 * operations through MainActivity.instance. A worker thread started in onCreate reads the
 * directory listing into file_array and posts message 0. The handler, running on the main thread,
 * then turns each name into a list entry without its extension. Adding a program opens
 * CustomActivity for a result and appends the returned name. The delete button posts message 1,
 * which clears the list and removes the files in the directory. Tapping an entry reads that file's
 * JSON, sends one command per recognized value, and closes the screen.
 */
package seltaza.com.sm9300.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONObject;

import seltaza.com.sm9300.MainActivity;
import seltaza.com.sm9300.MyApplication;
import seltaza.com.sm9300.R;
import seltaza.com.sm9300.protocal.AppLanguageUtils;
import seltaza.com.sm9300.protocal.DataFrame;

public class CustomizedActivity extends Activity {
    static int resultCode = 3;
    private ArrayAdapter<String> fileItemArrayAdapter;
    private ListView listView;
    private Thread thread;
    private File file;
    private String TAG  = "CustomizedActivity--";
    /**
     * This is the same directory CustomActivity writes to; list entries and tap lookups both
     * resolve names against it.
     */
    private String   filePath = Environment.getExternalStorageDirectory()+"/seltaza_customer";
    private int requestCode = 1;
    /**
     * Written by the worker thread and read by the handler after message 0. It is null when the
     * directory cannot be listed.
     */
    private String[] file_array;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized);
        thread = new Thread(runnable);
        // A touch outside the window closes the activity.
        setFinishOnTouchOutside(true);
        // The item layout must be a single TextView, because both this adapter and onItemClick
        // treat each row view as one.
        fileItemArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_program_item);
        listView = (ListView) findViewById(R.id.list_program);
        listView.setAdapter(fileItemArrayAdapter);
        listView.setOnItemClickListener(itemClickListener);

        Button btn_addProgram = (Button) findViewById(R.id.btn_add_program);
        Button btn_deleteProgram = (Button) findViewById(R.id.btn_delete_program);

        // handler and runnable are field initializers, so both exist before this call. The list
        // fills asynchronously once message 0 arrives.
        thread.start();

        btn_addProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomizedActivity.this, CustomActivity.class);
                // The result comes back through onActivityResult carrying the saved file's name.
                startActivityForResult(intent,requestCode);
            }
        });

        btn_deleteProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the handler, so the clearing and the deletion run on the UI
                // thread.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        MyApplication myApplication = (MyApplication) newBase.getApplicationContext();
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, myApplication.getAppLanguage(newBase)));
        Log.d(TAG,"get app language "+myApplication.getAppLanguage(newBase));
    }

    /**
     * Created without a Looper argument while the activity is constructed on the main thread, so
     * it binds to the main looper and every list update here runs on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG,"handle message");
            if(msg.what == 1){
                // Clearing the list and deleting the files together keep the list in step with the
                // directory. deleteFile removes only the directory's direct children and does
                // nothing when the directory cannot be listed.
                fileItemArrayAdapter.clear();
                FileUtil.deleteFile(filePath);
                fileItemArrayAdapter.notifyDataSetChanged();
                listView.setAdapter(fileItemArrayAdapter);
            }

            if(msg.what == 0){
                if(file_array!=null) {
                    for (String filename : file_array) {
                        adapterAddFileName(filename);
                    }
                }
            }

        }
    };

    /**
     * Runs once, on the thread started in onCreate. When the directory does not exist it sends no
     * message, and the list stays empty.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            file = new File(filePath);
            boolean dir_exists = file.exists();
            if (dir_exists) {
                     file_array = file.list();
                     handler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * Strips the text from the last dot onward. For example, custom program1.txt shows as custom
     * program1, and a.b.txt shows as a.b. Null, empty and dot-free names are not added.
     */
    public void adapterAddFileName(String name){
        if (name == null || name.length() <= 0) return;
        int point = name.lastIndexOf('.');
        if (point > -1 && point < name.length()) {
            name = name.substring(0, point);
            fileItemArrayAdapter.add(name);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed save returns no Intent, so nothing is added. requestCode and
        // resultCode are not checked.
        if (data == null){
            return;
        }
        String fileName = data.getStringExtra("file_name");
        Log.d(TAG,requestCode+"onActivityResult"+fileName);
        adapterAddFileName(fileName);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TextView textView = (TextView)view;
            String fileName = textView.getText().toString();
            // list entries show names without the ".txt" suffix the files are saved with
            String fullPath = filePath+"/"+fileName+".txt";
            // Reads the whole file in 1024-byte chunks. If the file does not exist this throws,
            // the exception is caught below, no command is sent, and the screen still closes.
            try (FileInputStream fileInputStream = new FileInputStream(new File(fullPath))) {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                while ((read = fileInputStream.read(buf)) != -1) {
                    bos.write(buf, 0, read);
                }
                // Decoded with the platform default charset, matching how CustomActivity encoded
                // it.
                String str = new String(bos.toByteArray());
                JSONObject jsonObject = new JSONObject(str);
                // Keys, which are the button labels, are ignored; only each value's string form
                // picks a command.
                Iterator<String> it = jsonObject.keys();
                while(it.hasNext()){
                    String key = it.next();
                    String value = jsonObject.get(key).toString();
                    Log.d(TAG,"jason value str is "+ value);
                    // Unrecognized values fall to default and send nothing. An exception partway
                    // through stops the loop, and commands already sent stay sent.
                    switch (value){
                        case "KNEAD":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.KNEAD);
                            break;
                        case "TAP":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.TAP);
                            break;
                        case "KNOCK":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.KNOCK);
                            break;
                        case "KNEAD_TAP":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.KNEAD_TAP);
                            break;
                        case "SHIATSU":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.SHIATSU);
                            break;
                        case "AIR_WHOLE":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.AIR_WHOLE);
                            break;
                        case "AIR_UPPER":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.AIR_UPPER);
                            break;
                        case "AIR_WAIST_BACK":
                            // The saved AIR_WAIST_BACK value is sent as the AIR_SEAT operation.
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.AIR_SEAT);
                            break;
                        case "AIR_LOWER":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.AIR_LOWER);
                            break;
                        case "FULL_BODY":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.FULL_BODY);
                            break;
                        case "PARTIAL":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.PARTIAL);
                            break;
                        case "HEAT_WAIST_ON":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.HEAT_WAIST_ON);
                            break;
                        case "ROLLER_FAST_ON":
                            MainActivity.instance.sendCmdOperation(DataFrame.Operation.ROLLER_FAST_ON);
                            break;
                            default:break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the program was read and sent, because the catch above does not
            // return.
            finish();
        }
    };


}
