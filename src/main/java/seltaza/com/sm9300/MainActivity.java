/*
 * Runs the main control screen of a Bluetooth LE device. Taps, press-and-hold gestures and
 * checkbox toggles become DataFrame operations, which sendCmdOperation writes through the FastBle
 * BleManager to the device chosen in DeviceListActivity. Status notifications coming back are
 * collected in a byte buffer, split into 13-byte status frames and 3-byte reply frames, and
 * decoded bit by bit into body-map images, state icons, shoulder dialogs and the power state. A
 * broadcast receiver also accepts state changes and read data from whatever sends
 * com.btservice.receiver broadcasts. Shared fields tie the handlers together: the device-reported
 * power flag gates every checkbox action, cycle counters decide which level the next tap sends,
 * and a countdown timer shows the session minutes and sends POWER_OFF when it runs out.
 */
package seltaza.com.sm9300;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import seltaza.com.sm9300.custom.CustomizedActivity;
import seltaza.com.sm9300.protocal.AppLanguageUtils;
import seltaza.com.sm9300.protocal.DataFrame;
import seltaza.com.sm9300.protocal.SeltazaUtil;
import seltaza.com.sm9300.update.UpdateManager;

/**
 * Implements three listener interfaces, so one object handles clicks, touches and checked changes
 * for almost every view; each handler picks its action by switching on the view id. Views wired to
 * onTouch never reach onClick or onCheckedChanged, because onTouch consumes their events.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Action used for broadcasts this activity sends out from sendCmd and connectDevice, with
     * extra "cmd" set to 1 for a command payload or 0 for a connect request. Incoming broadcasts
     * use a different action string, registered in onStart.
     */
    public static final String BT_SERVICE_RECEIVER_ACTION = "BLUETOOTHSERVICE_RECEIVER_ACTION";
    /**
     * Message kinds 1 to 5 are matched against the "BT_Service" extra in BluetoothServiceReceiver
     * to tell what an incoming broadcast carries; they are never written to the device.
     */
    public static final int BT_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 4;
    public static final int MSG_DEVICE_NAME = 2;
    public static final int MSG_READ = 5;
    public static final int MSG_WRITE_CMD = 3;
    /**
     * Request code passed with the coarse-location request in checkPermission and compared again
     * in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_BT = 6;
    public static final String TAG = "MAIN_activity";
    /**
     * Session lengths in minutes. setTime switches on these values and multiplies the chosen one
     * by DateUtils.MINUTE_IN_MILLIS to build the countdown, so 10 becomes 600 000 ms.
     */
    public static final int TIME_10 = 10;
    public static final int TIME_20 = 20;
    public static final int TIME_30 = 30;
    public static final int TIME_40 = 40;
    public static final int TIME_50 = 50;
    public static final int TIME_60 = 60;
    /**
     * Assigned the live activity in onCreate and not cleared in this class, so any reader gets the
     * instance that was created last.
     */
    public static MainActivity instance = null;
    /**
     * Static connection code written by both transports: 1 after a FastBle connect success, 0
     * after a disconnect, -1 after a failed connect, and the integer carried in the "state" extra
     * of BT_STATE_CHANGE broadcasts. sendCmd requires 2 before sending, while the roller checkbox
     * requires 1 before switching the roller on.
     */
    public static int mBluetoothServiceState = 0;
    public static final int requestConnect = 1;
    private AlertDialog adjustShoulderDialog;
    private MyApplication application;
    private FrameLayout auto_menu_frm;
    private FrameLayout auto_stretching_menu_frm;
    private BluetoothAdapter btAdapter;
    private Button btnShoulderDown;
    private Button btnShoulderUp;
    private Button btn_auto;
    private Button btn_bluetooth;
    private Button btn_bottom_zero;
    private Button btn_customer;
    private Button btn_english;
    private Button btn_korean;
    private Button btn_language;
    private Button btn_manual;
    private Button btn_other;
    private Button btn_pressure;
    private Button btn_special;
    private Button btn_time10;
    private Button btn_time20;
    private Button btn_time30;
    private Button btn_time40;
    private Button btn_time50;
    private Button btn_time60;
    private Button btn_timer;
    private Button btn_touch_sound;
    private CheckBox ckb_4d;
    private CheckBox ckb_4d_second;
    private CheckBox ckb_active_stretch;
    private CheckBox ckb_air_full;
    private CheckBox ckb_air_hand;
    private CheckBox ckb_air_leg;
    private CheckBox ckb_air_lower;
    private CheckBox ckb_air_pressure_second;
    private CheckBox ckb_air_seat;
    private CheckBox ckb_air_upper;
    private CheckBox ckb_athlete;
    private CheckBox ckb_down;
    private CheckBox ckb_dynamic_stretch;
    private CheckBox ckb_fixed_point;
    private CheckBox ckb_golfer;
    private CheckBox ckb_heating;
    private CheckBox ckb_knead;
    private CheckBox ckb_knead_tap;
    private CheckBox ckb_knock;
    private CheckBox ckb_leg_heat;
    private CheckBox ckb_mode;
    private CheckBox ckb_music;
    private CheckBox ckb_music_sync;
    private CheckBox ckb_office;
    private CheckBox ckb_overall;
    private CheckBox ckb_partial;
    private CheckBox ckb_position;
    private CheckBox ckb_position_waist;
    private CheckBox ckb_recovery;
    private CheckBox ckb_relaxation;
    private CheckBox ckb_relief;
    private CheckBox ckb_roller;
    private CheckBox ckb_roller_second;
    private CheckBox ckb_senior;
    private CheckBox ckb_shiatsu;
    private CheckBox ckb_speed;
    private CheckBox ckb_speed_second;
    private CheckBox ckb_sport;
    private CheckBox ckb_stretching;
    private CheckBox ckb_sv_chiro_stretch;
    private CheckBox ckb_tap;
    private CheckBox ckb_up;
    private CheckBox ckb_update;
    private CheckBox ckb_width;
    private CheckBox ckb_width_second;
    private CheckBox ckb_yoga;
    private RelativeLayout container_layout;
    private MyCountDownTimer countTime;
    /**
     * Last byte array accepted by sendCmd; it is attached to the outgoing broadcast under the
     * "command" extra.
     */
    private byte[] currentSendData;
    private AlertDialog dialog;
    private DrawerLayout drawer;
    private ImageView img_arm_air;
    private ImageView img_back1;
    private ImageView img_back12;
    private ImageView img_back21;
    private ImageView img_back22;
    private ImageView img_back_down;
    private ImageView img_back_up;
    private ImageView img_body_roller;
    private ImageView img_feet_heat;
    private ImageView img_foot_air;
    private ImageView img_hips1;
    private ImageView img_hips2;
    private ImageView img_leg_air;
    private ImageView img_leg_down;
    private ImageView img_leg_one_air;
    private ImageView img_leg_three_air;
    private ImageView img_leg_two_air;
    private ImageView img_leg_up;
    private ImageView img_neck11;
    private ImageView img_neck12;
    private ImageView img_pause;
    private ImageView img_power_on;
    private ImageView img_shoulder_air;
    private ImageView img_state_roller;
    private ImageView img_state_speed;
    private ImageView img_state_strength;
    private ImageView img_state_width;
    private ImageView img_waist11;
    private ImageView img_waist12;
    private ImageView img_waist21;
    private ImageView img_waist22;
    private ImageView img_waist_heat;
    private ImageView img_zero;
    private LinearLayout leftDrawerBtn;
    private LinearLayout left_language_layout;
    private LinearLayout left_time_layout;
    private BleDevice mBleDevice;
    /**
     * Set false in initView; ensureFeedBack reads it only when a frame starts with none of the
     * known headers, and then just logs.
     */
    private Boolean mCommunicationFailed;
    private Boolean mPause;
    /**
     * Hex text of the last frame passed to ensureFeedBack; element 0 is the header text that picks
     * the decoder. Starts as one empty string so it can be read before any frame arrives.
     */
    private String[] mReceiveData;
    /**
     * Hex text of the bytes reported back in an MSG_WRITE_CMD broadcast.
     */
    private String[] mSendData;
    private UpdateManager mUpdateManager;
    private FrameLayout manual_4d_menu_frm;
    private FrameLayout manual_menu_frm;
    private FrameLayout manual_position_menu_layout;
    private FrameLayout manual_second_menu_frm;
    private FrameLayout manual_speed_layout;
    private FrameLayout manual_width_layout;
    private HashMap<Integer, Integer> musicId;
    /**
     * Maps keys 1 and 2 to the sound ids returned by SoundPool.load in initMusicId; checkState
     * plays key 1 for the automatic shoulder prompt and key 2 for the manual one.
     */
    private SparseIntArray musicid;
    private FrameLayout other_menu_frm;
    private FrameLayout other_second_menu_frm;
    private FrameLayout pressure_menu_frm;
    private FrameLayout pressure_second_menu_frm;
    private BluetoothServiceReceiver receiver;
    private LinearLayout rightDrawerBtn;
    private SoundPool soundPool;
    private SharedPreferences sp;
    private FrameLayout special_menu_frm;
    private Boolean speed_enable_flag;
    private String start_address;
    private TextView text;
    private TextView txt_time;
    private Boolean width_enable_flag;
    private LinearLayout width_speed_4d_layout;
    /**
     * Session length in minutes last chosen through setTime. It starts at 20 and is the length
     * setCountTime uses when no countdown is running yet.
     */
    public int currentTime = TIME_20;
    /**
     * Position in the four-step zero-gravity cycle shared by btn_bottom_zero and img_zero: 1 sends
     * ZERO1, 2 sends ZERO2, 3 sends ZERO3 and 0 sends ZERO_OFF. Each tap sends the step's command
     * and advances, with 3 wrapping to 0, so starting at 1 means the first tap sends ZERO1.
     */
    public int zero_gravity_num_flag = 1;
    private int mCounter = 1;
    /**
     * Power state as last reported by the device through checkReceiveData, not as requested by the
     * user. The power button chooses POWER_ON or POWER_OFF from it, and onCheckedChanged and
     * setTime do nothing while it is false.
     */
    private Boolean mPower = false;
    /**
     * True once setCountTime has started a countdown; cleared on a power-off reply and in
     * onDestroy. setTime and setCountTime use it to decide between restarting a running timer and
     * only displaying a length.
     */
    private Boolean time_flag = false;
    /**
     * Record which of the auto or special menus supplied the last chosen program. Opening a tab
     * whose flag is false clears the selection marks of that tab's checkboxes, so a program chosen
     * in the other menu is not shown as active.
     */
    private Boolean auto_btn_flag = false;
    private Boolean special_btn_flag = false;
    /**
     * mode_flag turns true once any manual technique is chosen; knead_flag marks knead and
     * knead-tap, shiatsu_flag marks shiatsu. Together they decide whether the width, speed and 4D
     * submenus may open.
     */
    private Boolean mode_flag = false;
    private Boolean knead_flag = false;
    private Boolean shiatsu_flag = false;
    /**
     * Cycle counters for the width (1 to 3), speed (1 to 5), 4D (0 to 4) and air-intensity (1 to
     * 5) checkboxes. The value names the command the next tap sends, so the start values 3, 4, 2
     * and 4 make the first taps send WIDTH_WIDE, SPEED_FOUR, FOUR_D_LEVEL3 and AIR_STRENGTH_4.
     */
    private int width_flag = 3;
    private int speed_flag = 4;
    private int four_d_flag = 2;
    private int air_intensity_flag = 4;
    /**
     * 1 means the roller runs fast and 0 slow. setAirPosition reads it to choose the roller state
     * icon, ckb_roller sets it to 1 when switching the roller on, and ckb_roller_second flips it.
     */
    private int roller_fast_flag = 0;
    /**
     * Edge flags for the two shoulder prompts: set to 1 when the matching status bit rises so the
     * dialog opens once, and back to 0 when the bit falls and the dialog is dismissed.
     */
    private int AutoShoulderFlag = 0;
    private int ShoulderFlag = 0;
    /**
     * bufferCmd receives 3-byte frames headed F2 or F5 and bufferStatus receives 13-byte frames
     * headed by DataFrame.mAddress. tempBuffer collects notification bytes until a whole frame is
     * present; both frame holders are overwritten by each new frame.
     */
    byte[] bufferCmd = new byte[3];
    byte[] bufferStatus = new byte[13];
    byte[] tempBuffer = new byte[500];
    /**
     * sumindex counts the valid bytes at the front of tempBuffer. wrongNum counts junk bytes ahead
     * of the first header during one resync pass and is reset to 0 at the end of that pass.
     */
    int sumindex = 0;
    int wrongNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        instance = this;
        // Private preferences file "address" holds the device address stored by connectDevice and
        // read back in onStart.
        this.sp = getSharedPreferences("address", MODE_PRIVATE);
        // initView reads this.application, which is already set because attachBaseContext runs
        // before onCreate.
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the application object is captured here. The stored language is
        // applied to the base context each time an instance is created, including the new instance
        // made by recreate in setLanguage.
        this.application = (MyApplication) newBase.getApplicationContext();
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, this.application.getAppLanguage(newBase)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the method returns here, before the receiver is registered and
        // before the stored address is read.
        if (this.btAdapter == null) {
            return;
        }
        if (!this.btAdapter.isEnabled()) {
            // Asks the system to switch Bluetooth on; the answer is not awaited, and the rest of
            // onStart continues at once.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        // onStart runs each time the screen becomes visible; the null check registers the receiver
        // only once per instance, and onDestroy unregisters it.
        if (this.receiver == null) {
            IntentFilter bluetoothServiceReceiverIntent = new IntentFilter("com.btservice.receiver");
            this.receiver = new BluetoothServiceReceiver();
            registerReceiver(this.receiver, bluetoothServiceReceiverIntent);
        }
        // Reads the address saved by connectDevice; the second argument is what comes back when
        // nothing has been saved yet.
        this.start_address = this.sp.getString("address", "00:00:00:00:00:00");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Blocks the UI thread for 300 ms on every resume before the permission check runs.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The location request is repeated on each resume for as long as the permission stays
        // denied.
        checkPermission();
        // Only the on state is pushed to the button here; the off state keeps whatever the button
        // already shows.
        if (this.application.isTouchSoundOn()) {
            this.btn_touch_sound.setSelected(true);
            SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_touch_sound);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing INVISIBLE makes setFrmLayout hide every menu frame without showing one again.
        setFrmLayout(this.auto_menu_frm, View.INVISIBLE);
        if (this.countTime != null) {
            // Cancelling keeps a pending onFinish from sending POWER_OFF after this screen is
            // gone.
            this.countTime.cancel();
        }
        log("on destroy");
        this.time_flag = false;
        this.mode_flag = true;
        this.knead_flag = true;
        this.shiatsu_flag = false;
        // Undoes the registration done in onStart, then frees the sounds loaded in initMusicId.
        unregisterReceiver(this.receiver);
        this.soundPool.release();
    }

    /**
     * Direct BLE path used by every control: the operation is encoded by DataFrame.getDataFrame
     * and written to the device chosen in onActivityResult. While mBleDevice is null, before any
     * device has been picked, the call does nothing and the tap is dropped without feedback.
     */
    public void sendCmdOperation(DataFrame.Operation operation) {
        if (this.mBleDevice != null) {
            writeCommand(this.mBleDevice, DataFrame.getDataFrame(operation));
        }
    }

    /**
     * Broadcast path to a separate Bluetooth sender: only when mBluetoothServiceState equals 2,
     * which only BluetoothServiceReceiver sets, is the command put in a broadcast with cmd 1; any
     * other state shows a toast. An empty array passes the state check but sends nothing.
     */
    public void sendCmd(byte[] cmdSend) {
        if (mBluetoothServiceState != 2) {
            SeltazaUtil.showToast(getApplicationContext(), "bluetooth not connected", Toast.LENGTH_LONG);
        } else if (cmdSend.length > 0) {
            this.currentSendData = cmdSend;
            Intent intent = new Intent(BT_SERVICE_RECEIVER_ACTION);
            intent.putExtra("cmd", 1);
            intent.putExtra("command", this.currentSendData);
            sendBroadcast(intent);
        }
    }

    /**
     * Android ties BLE scan results to location permission on many versions, so coarse location is
     * requested here; the answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION_BT.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_BT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for REQUEST_PERMISSION_BT is acted on, and then only by a log line; a
        // denial leaves things as they are until the next onResume asks again.
        if (requestCode != REQUEST_PERMISSION_BT) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            log("permission granted");
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Creates a SoundPool of up to 12 simultaneous streams on the music stream and loads two raw
     * sounds under keys 1 and 2. Each resource is loaded once per map, so the two maps hold
     * separate SoundPool ids for the same sound.
     */
    private void initMusicId() {
        this.soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        this.musicid = new SparseIntArray();
        this.musicid.put(1, this.soundPool.load(this, R.raw.auto_detection, 1));
        this.musicid.put(2, this.soundPool.load(this, R.raw.jiangao, 1));
        this.musicId = new HashMap<>();
        this.musicId.put(1, this.soundPool.load(this, R.raw.auto_detection, 1));
        this.musicId.put(2, this.soundPool.load(this, R.raw.jiangao, 1));
    }

    /**
     * Binds every view, wires this activity as click, touch or checked-change listener, and resets
     * the power, pause and communication flags. Press-and-hold controls (back, leg and point up
     * and down) get touch listeners so both press and release arrive; toggles get checked-change
     * listeners; one-shot buttons get click listeners. ckb_music and ckb_update are wired for
     * clicks, so they skip the mPower check in onCheckedChanged.
     */
    private void initView() {
        // Sounds are loaded first; checkState may play them as soon as status frames arrive.
        initMusicId();
        this.mPower = false;
        this.mPause = false;
        this.mCommunicationFailed = false;
        // One empty element each, so element 0 exists before any frame is received or sent.
        this.mReceiveData = new String[]{""};
        this.mSendData = new String[]{""};
        this.img_power_on = (ImageView) findViewById(R.id.img_power);
        this.img_pause = (ImageView) findViewById(R.id.img_pause);
        this.img_pause.setOnClickListener(this);
        this.img_power_on.setOnClickListener(this);
        this.container_layout = (RelativeLayout) findViewById(R.id.container_layout);
        // Touches on the background reach onTouch, where ACTION_UP closes any open menu and drawer
        // panel.
        this.container_layout.setOnTouchListener(this);
        this.img_state_roller = (ImageView) findViewById(R.id.img_state_roller);
        this.img_state_speed = (ImageView) findViewById(R.id.img_state_speed);
        this.img_state_strength = (ImageView) findViewById(R.id.img_state_strength);
        this.img_state_width = (ImageView) findViewById(R.id.img_state_width);
        this.img_foot_air = (ImageView) findViewById(R.id.img_foot);
        this.img_body_roller = (ImageView) findViewById(R.id.img_foot_roller);
        this.img_leg_air = (ImageView) findViewById(R.id.img_leg);
        this.img_leg_one_air = (ImageView) findViewById(R.id.img_leg_one);
        this.img_leg_two_air = (ImageView) findViewById(R.id.img_leg_two);
        this.img_leg_three_air = (ImageView) findViewById(R.id.img_leg_three);
        this.img_shoulder_air = (ImageView) findViewById(R.id.img_arm2);
        this.img_arm_air = (ImageView) findViewById(R.id.img_arm);
        this.img_hips1 = (ImageView) findViewById(R.id.img_hips_one);
        this.img_hips2 = (ImageView) findViewById(R.id.img_hips_two);
        this.img_waist11 = (ImageView) findViewById(R.id.img_waist11);
        this.img_waist12 = (ImageView) findViewById(R.id.img_waist12);
        this.img_waist21 = (ImageView) findViewById(R.id.img_waist21);
        this.img_waist22 = (ImageView) findViewById(R.id.img_waist22);
        this.img_back1 = (ImageView) findViewById(R.id.img_back1);
        this.img_back12 = (ImageView) findViewById(R.id.img_back12);
        this.img_back21 = (ImageView) findViewById(R.id.img_back21);
        this.img_back22 = (ImageView) findViewById(R.id.img_back22);
        this.img_neck11 = (ImageView) findViewById(R.id.img_neck11);
        this.img_neck12 = (ImageView) findViewById(R.id.img_neck12);
        this.ckb_mode = (CheckBox) findViewById(R.id.ckb_mode);
        this.ckb_position = (CheckBox) findViewById(R.id.ckb_position);
        this.ckb_width = (CheckBox) findViewById(R.id.ckb_width);
        this.ckb_speed = (CheckBox) findViewById(R.id.ckb_speed);
        this.ckb_4d = (CheckBox) findViewById(R.id.ckb_4d);
        this.ckb_4d_second = (CheckBox) findViewById(R.id.ckb_4d_second);
        this.ckb_mode.setOnCheckedChangeListener(this);
        this.ckb_position.setOnCheckedChangeListener(this);
        this.ckb_width.setOnCheckedChangeListener(this);
        this.ckb_speed.setOnCheckedChangeListener(this);
        this.ckb_width_second = (CheckBox) findViewById(R.id.ckb_width_second);
        this.ckb_speed_second = (CheckBox) findViewById(R.id.ckb_speed_second);
        this.ckb_up = (CheckBox) findViewById(R.id.ckb_up);
        this.ckb_down = (CheckBox) findViewById(R.id.ckb_down);
        this.ckb_width_second.setOnCheckedChangeListener(this);
        this.ckb_speed_second.setOnCheckedChangeListener(this);
        this.ckb_4d_second.setOnCheckedChangeListener(this);
        this.ckb_4d.setOnCheckedChangeListener(this);
        this.ckb_overall = (CheckBox) findViewById(R.id.ckb_position_whole);
        this.ckb_partial = (CheckBox) findViewById(R.id.ckb_position_shoulder);
        this.ckb_position_waist = (CheckBox) findViewById(R.id.ckb_position_waist);
        this.ckb_fixed_point = (CheckBox) findViewById(R.id.ckb_fixed_point);
        this.ckb_overall.setOnCheckedChangeListener(this);
        this.ckb_partial.setOnCheckedChangeListener(this);
        this.ckb_fixed_point.setOnCheckedChangeListener(this);
        this.ckb_position_waist.setOnCheckedChangeListener(this);
        // ckb_up and ckb_down take touches rather than checked changes, so they send POINT_UP or
        // POINT_DOWN while held and POINT_STOP on release.
        this.ckb_up.setOnTouchListener(this);
        this.ckb_down.setOnTouchListener(this);
        this.ckb_knead = (CheckBox) findViewById(R.id.ckb_knead);
        this.ckb_tap = (CheckBox) findViewById(R.id.ckb_tap);
        this.ckb_knock = (CheckBox) findViewById(R.id.ckb_knock);
        this.ckb_knead_tap = (CheckBox) findViewById(R.id.ckb_knead_tap);
        this.ckb_shiatsu = (CheckBox) findViewById(R.id.ckb_shiatsu);
        this.ckb_knead.setOnCheckedChangeListener(this);
        this.ckb_tap.setOnCheckedChangeListener(this);
        this.ckb_knock.setOnCheckedChangeListener(this);
        this.ckb_knead_tap.setOnCheckedChangeListener(this);
        this.ckb_shiatsu.setOnCheckedChangeListener(this);
        this.ckb_roller = (CheckBox) findViewById(R.id.ckb_roller);
        this.ckb_heating = (CheckBox) findViewById(R.id.ckb_heating);
        this.ckb_music = (CheckBox) findViewById(R.id.ckb_music);
        this.ckb_update = (CheckBox) findViewById(R.id.ckb_update);
        this.ckb_roller_second = (CheckBox) findViewById(R.id.ckb_roller_second);
        this.ckb_leg_heat = (CheckBox) findViewById(R.id.ckb_leg_heating);
        this.ckb_roller.setOnCheckedChangeListener(this);
        this.ckb_heating.setOnCheckedChangeListener(this);
        this.ckb_leg_heat.setOnCheckedChangeListener(this);
        this.ckb_music.setOnClickListener(this);
        this.ckb_update.setOnClickListener(this);
        this.ckb_roller_second.setOnCheckedChangeListener(this);
        this.auto_stretching_menu_frm = (FrameLayout) findViewById(R.id.auto_stretching_menu_layout);
        this.auto_menu_frm = (FrameLayout) findViewById(R.id.auto_menu_layout);
        this.ckb_yoga = (CheckBox) findViewById(R.id.ckb_yoga_stretch);
        this.ckb_recovery = (CheckBox) findViewById(R.id.ckb_recovery);
        this.ckb_relief = (CheckBox) findViewById(R.id.ckb_relief);
        this.ckb_relaxation = (CheckBox) findViewById(R.id.ckb_fast_relax);
        this.ckb_athlete = (CheckBox) findViewById(R.id.ckb_renew);
        this.ckb_active_stretch = (CheckBox) findViewById(R.id.ckb_healing);
        this.ckb_dynamic_stretch = (CheckBox) findViewById(R.id.ckb_end_of_day);
        this.ckb_sv_chiro_stretch = (CheckBox) findViewById(R.id.ckb_powerful_day);
        this.ckb_music_sync = (CheckBox) findViewById(R.id.ckb_music_sync);
        this.ckb_yoga.setOnCheckedChangeListener(this);
        this.ckb_recovery.setOnCheckedChangeListener(this);
        this.ckb_relief.setOnCheckedChangeListener(this);
        this.ckb_relaxation.setOnCheckedChangeListener(this);
        this.ckb_athlete.setOnCheckedChangeListener(this);
        this.ckb_active_stretch.setOnCheckedChangeListener(this);
        this.ckb_sv_chiro_stretch.setOnCheckedChangeListener(this);
        this.ckb_dynamic_stretch.setOnCheckedChangeListener(this);
        this.ckb_music_sync.setOnCheckedChangeListener(this);
        this.ckb_office = (CheckBox) findViewById(R.id.ckb_office_person);
        this.ckb_golfer = (CheckBox) findViewById(R.id.ckb_golfer);
        this.ckb_senior = (CheckBox) findViewById(R.id.ckb_senior_mode);
        this.ckb_sport = (CheckBox) findViewById(R.id.ckb_sport);
        this.ckb_office.setOnCheckedChangeListener(this);
        this.ckb_golfer.setOnCheckedChangeListener(this);
        this.ckb_senior.setOnCheckedChangeListener(this);
        this.ckb_sport.setOnCheckedChangeListener(this);
        this.btn_auto = (Button) findViewById(R.id.btn_bottom_auto);
        this.btn_special = (Button) findViewById(R.id.btn_bottom_special);
        this.btn_manual = (Button) findViewById(R.id.btn_bottom_manual);
        this.btn_bottom_zero = (Button) findViewById(R.id.btn_bottom_zero);
        this.btn_pressure = (Button) findViewById(R.id.btn_bottom_pressure);
        this.btn_other = (Button) findViewById(R.id.btn_bottom_other);
        this.btn_auto.setOnClickListener(this);
        this.btn_special.setOnClickListener(this);
        this.btn_manual.setOnClickListener(this);
        this.btn_bottom_zero.setOnClickListener(this);
        this.btn_pressure.setOnClickListener(this);
        this.btn_other.setOnClickListener(this);
        this.special_menu_frm = (FrameLayout) findViewById(R.id.special_menu_layout);
        this.manual_menu_frm = (FrameLayout) findViewById(R.id.manual_menu_layout);
        this.pressure_menu_frm = (FrameLayout) findViewById(R.id.air_pressure_menu_layout);
        this.other_menu_frm = (FrameLayout) findViewById(R.id.other_menu_frmlayout);
        this.width_speed_4d_layout = (LinearLayout) findViewById(R.id.width_speed_linearlayout);
        this.manual_position_menu_layout = (FrameLayout) findViewById(R.id.manual_position_menu_layout);
        this.manual_second_menu_frm = (FrameLayout) findViewById(R.id.manual_second_menu_layout);
        this.manual_width_layout = (FrameLayout) findViewById(R.id.manual_width_menu_layout);
        this.manual_speed_layout = (FrameLayout) findViewById(R.id.manual_speed_menu_layout);
        this.manual_4d_menu_frm = (FrameLayout) findViewById(R.id.manual_4d_menu_layout);
        this.ckb_stretching = (CheckBox) findViewById(R.id.ckb_stretching);
        this.ckb_stretching.setOnCheckedChangeListener(this);
        this.pressure_second_menu_frm = (FrameLayout) findViewById(R.id.air_pressure_second_menu_layout);
        this.other_second_menu_frm = (FrameLayout) findViewById(R.id.other_second_menu_layout);
        this.ckb_air_upper = (CheckBox) findViewById(R.id.ckb_air_shoulder);
        this.ckb_air_full = (CheckBox) findViewById(R.id.ckb_air_full);
        this.ckb_air_seat = (CheckBox) findViewById(R.id.ckb_air_seat);
        this.ckb_air_hand = (CheckBox) findViewById(R.id.ckb_air_hand);
        this.ckb_air_leg = (CheckBox) findViewById(R.id.ckb_air_leg);
        this.ckb_air_lower = (CheckBox) findViewById(R.id.ckb_air_foot);
        this.ckb_air_pressure_second = (CheckBox) findViewById(R.id.ckb_air_pressure_second);
        this.ckb_air_pressure_second.setOnCheckedChangeListener(this);
        this.ckb_air_upper.setOnCheckedChangeListener(this);
        this.ckb_air_full.setOnCheckedChangeListener(this);
        this.ckb_air_seat.setOnCheckedChangeListener(this);
        this.ckb_air_hand.setOnCheckedChangeListener(this);
        this.ckb_air_leg.setOnCheckedChangeListener(this);
        this.ckb_air_lower.setOnCheckedChangeListener(this);
        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.leftDrawerBtn = (LinearLayout) findViewById(R.id.left_btn);
        this.rightDrawerBtn = (LinearLayout) findViewById(R.id.right_btn);
        this.leftDrawerBtn.setOnClickListener(this);
        this.rightDrawerBtn.setOnClickListener(this);
        this.img_back_down = (ImageView) findViewById(R.id.img_back_down);
        this.img_back_up = (ImageView) findViewById(R.id.img_back_up);
        this.img_leg_down = (ImageView) findViewById(R.id.img_leg_down);
        this.img_leg_up = (ImageView) findViewById(R.id.img_leg_up);
        this.img_zero = (ImageView) findViewById(R.id.img_zero);
        this.img_feet_heat = (ImageView) findViewById(R.id.img_feet_heat);
        this.img_waist_heat = (ImageView) findViewById(R.id.img_waist_heat);
        this.img_zero.setOnClickListener(this);
        this.img_back_down.setOnTouchListener(this);
        this.img_back_up.setOnTouchListener(this);
        this.img_leg_down.setOnTouchListener(this);
        this.img_leg_up.setOnTouchListener(this);
        this.btn_english = (Button) findViewById(R.id.left_btn_english);
        this.btn_korean = (Button) findViewById(R.id.left_btn_korean);
        this.btn_korean.setOnClickListener(this);
        this.btn_english.setOnClickListener(this);
        this.txt_time = (TextView) findViewById(R.id.txt_time);
        this.btn_time10 = (Button) findViewById(R.id.left_btn_time_ten);
        this.btn_time20 = (Button) findViewById(R.id.left_btn_time_twenty);
        this.btn_time30 = (Button) findViewById(R.id.left_btn_time_thirty);
        this.btn_time40 = (Button) findViewById(R.id.left_btn_time_forty);
        this.btn_time50 = (Button) findViewById(R.id.left_btn_time_fifty);
        this.btn_time60 = (Button) findViewById(R.id.left_btn_time_sixty);
        this.btn_time30.setOnClickListener(this);
        this.btn_time20.setOnClickListener(this);
        this.btn_time10.setOnClickListener(this);
        this.btn_time40.setOnClickListener(this);
        this.btn_time50.setOnClickListener(this);
        this.btn_time60.setOnClickListener(this);
        // The stored language picks the highlighted button: "en" highlights English and any other
        // value highlights Korean.
        String str_language = this.application.getAppLanguage(this);
        if (str_language.equals("en")) {
            log("str language is en" + str_language);
            SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_english);
        } else {
            log("str language is ko " + str_language);
            SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_korean);
        }
        this.application.getCurrentTimer();
        this.btn_bluetooth = (Button) findViewById(R.id.left_btn_bt);
        this.btn_language = (Button) findViewById(R.id.left_btn_language);
        this.btn_customer = (Button) findViewById(R.id.left_btn_customer);
        this.btn_timer = (Button) findViewById(R.id.left_btn_timer);
        this.btn_touch_sound = (Button) findViewById(R.id.left_btn_touch_sound);
        this.left_language_layout = (LinearLayout) findViewById(R.id.left_llayout_language);
        this.left_time_layout = (LinearLayout) findViewById(R.id.left_llayout_time);
        this.btn_customer.setOnClickListener(this);
        this.btn_touch_sound.setOnClickListener(this);
        this.btn_timer.setOnClickListener(this);
        this.btn_language.setOnClickListener(this);
        this.btn_bluetooth.setOnClickListener(this);
        // Closing the drawer hides its language and timer sub-panels so the drawer opens clean
        // next time; the other three callbacks do nothing.
        this.drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
                MainActivity.this.left_language_layout.setVisibility(View.INVISIBLE);
                MainActivity.this.left_time_layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("on activity result result ok=" + requestCode);
        // requestConnect is the code left_btn_bt uses to start DeviceListActivity. On RESULT_OK
        // the chosen BleDevice comes back as the "bleDevice" extra and is connected at once; a
        // cancelled pick or any other request code is ignored.
        switch (requestCode) {
            case requestConnect:
                if (resultCode == RESULT_OK) {
                    // The intent is read without a null check; a RESULT_OK reply must carry the
                    // extra.
                    this.mBleDevice = data.getParcelableExtra("bleDevice");
                    fastBleConnectBleDevice(this.mBleDevice);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Connects through FastBle and turns its callbacks into mBluetoothServiceState (1 on success,
     * 0 on disconnect, -1 on failure), the selected state of the drawer's Bluetooth button, and a
     * toast.
     */
    private void fastBleConnectBleDevice(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d(TAG, "BleManager onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice2, BleException exception) {
                // -1 tells a failed attempt apart from a later disconnect, which sets 0.
                MainActivity.mBluetoothServiceState = -1;
                MainActivity.this.btn_bluetooth.setSelected(false);
                SeltazaUtil.showToast(MainActivity.this, MainActivity.this.getString(R.string.disconnect), Toast.LENGTH_LONG);
                Log.d(TAG, "BleManager onConnectFail=" + exception + " connect state=" + BleManager.getInstance().getConnectState(bleDevice2));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice2, BluetoothGatt gatt, int status) {
                Log.d(TAG, "BleManager onConnectSuccess status=" + status);
                MainActivity.this.btn_bluetooth.setSelected(true);
                // Notifications are subscribed only after the GATT connection succeeds, so no
                // status frames arrive before this point.
                MainActivity.this.setNotify(bleDevice2);
                MainActivity.mBluetoothServiceState = 1;
                SeltazaUtil.showToast(MainActivity.this, MainActivity.this.getString(R.string.title_paired_devices) + bleDevice2.getName(), Toast.LENGTH_LONG);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice2, BluetoothGatt gatt, int status) {
                Log.d(TAG, "BleManager onDisConnected status=" + status);
                MainActivity.mBluetoothServiceState = 0;
                MainActivity.this.btn_bluetooth.setSelected(false);
                SeltazaUtil.showToast(MainActivity.this, MainActivity.this.getString(R.string.disconnect), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Subscribes to the notify characteristic given by DeviceListActivity's service and notify
     * UUIDs. Every notification arrives in onCharacteristicChanged, which reassembles frames,
     * since one frame can be split over several notifications and one notification can carry
     * several frames.
     */
    private void setNotify(BleDevice bleDevice) {
        BleManager.getInstance().notify(bleDevice, DeviceListActivity.mServiceUUID.toString(), DeviceListActivity.NOTIFY_UUID.toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.d(TAG, " onNotifySuccess");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.d(TAG, " onNotifyFailure");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // A null payload is ignored without touching the buffer.
                if (data == null) {
                    return;
                }
                // start over when the pending bytes and the new packet do not fit in the buffer
                if (MainActivity.this.sumindex < 0 || MainActivity.this.sumindex + data.length > MainActivity.this.tempBuffer.length) {
                    Log.d(TAG, "receive buffer full, dropping " + MainActivity.this.sumindex + " bytes");
                    MainActivity.this.sumindex = 0;
                }
                // After the reset above, sumindex plus count stays within the 500-byte buffer.
                // Example: with 495 bytes pending and a 10-byte packet, 505 exceeds 500, so the
                // 495 bytes are dropped and the packet is copied to the start.
                int count = Math.min(data.length, MainActivity.this.tempBuffer.length);
                for (int i = 0; i < count; i++) {
                    MainActivity.this.tempBuffer[MainActivity.this.sumindex + i] = data[i];
                }
                MainActivity.this.sumindex += count;
                // drop the bytes before the first frame header (F1, F2 or F5)
                if (!(MainActivity.this.tempBuffer[0] == DataFrame.mAddress || MainActivity.this.tempBuffer[0] == (byte) 0xF2 || MainActivity.this.tempBuffer[0] == (byte) 0xF5)) {
                    // Looks for the first header byte. Example: bytes 00 and 11 before a header at
                    // index 2 with sumindex 15 give wrongNum 2; the buffer shifts left by 2 and
                    // sumindex becomes 13. If no header is found, wrongNum equals sumindex,
                    // nothing is shifted and sumindex drops to 0, discarding every pending byte.
                    for (int i = 0; i < MainActivity.this.sumindex; i++) {
                        if (MainActivity.this.tempBuffer[i] == DataFrame.mAddress || MainActivity.this.tempBuffer[i] == (byte) 0xF2 || MainActivity.this.tempBuffer[i] == (byte) 0xF5) {
                            System.arraycopy(MainActivity.this.tempBuffer, MainActivity.this.wrongNum, MainActivity.this.tempBuffer, 0, MainActivity.this.tempBuffer.length - MainActivity.this.wrongNum);
                            break;
                        }
                        MainActivity.this.wrongNum++;
                        Log.d(TAG, "remove  wrongNum is " + MainActivity.this.wrongNum + " " + Integer.toHexString(MainActivity.this.tempBuffer[i] & 255));
                    }
                    MainActivity.this.sumindex -= MainActivity.this.wrongNum;
                    MainActivity.this.wrongNum = 0;
                }
                // More than 12 bytes after a status header means a whole 13-byte frame is present.
                // It is copied out, the rest moves to the front and the frame is decoded. Example:
                // 20 buffered bytes leave 7 for the next check.
                if (MainActivity.this.sumindex > 12 && MainActivity.this.tempBuffer[0] == DataFrame.mAddress) {
                    System.arraycopy(MainActivity.this.tempBuffer, 0, MainActivity.this.bufferStatus, 0, 13);
                    MainActivity.this.sumindex -= 13;
                    System.arraycopy(MainActivity.this.tempBuffer, 13, MainActivity.this.tempBuffer, 0, MainActivity.this.sumindex);
                    MainActivity.this.ensureFeedBack(MainActivity.this.bufferStatus, MainActivity.this.bufferStatus.length);
                }
                // One 3-byte reply frame may then be taken from what is left. Each notification
                // removes at most one frame of each kind; any further complete frames wait in
                // tempBuffer for a later notification.
                if (MainActivity.this.sumindex > 2 && (MainActivity.this.tempBuffer[0] == (byte) 0xF2 || MainActivity.this.tempBuffer[0] == (byte) 0xF5)) {
                    System.arraycopy(MainActivity.this.tempBuffer, 0, MainActivity.this.bufferCmd, 0, 3);
                    MainActivity.this.sumindex -= 3;
                    System.arraycopy(MainActivity.this.tempBuffer, 3, MainActivity.this.tempBuffer, 0, MainActivity.this.sumindex);
                    MainActivity.this.ensureFeedBack(MainActivity.this.bufferCmd, MainActivity.this.bufferCmd.length);
                }
            }
        });
    }

    /**
     * Writes cmd to the write characteristic of the same service. Success is logged as hex, and a
     * failure shows a fixed short toast without retrying.
     */
    private void writeCommand(BleDevice bleDevice, byte[] cmd) {
        BleManager.getInstance().write(bleDevice, DeviceListActivity.mServiceUUID.toString(), DeviceListActivity.WRITE_UUID.toString(), cmd, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d(TAG, "onWriteSuccess" + SeltazaUtil.bytesToHexString(justWrite, justWrite.length));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Toast.makeText(MainActivity.this, "写入失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private final String readString(int size) {
        byte[] buffer = new byte[size];
        int bytesReceived = size;
        try {
            return new String(buffer, 0, bytesReceived, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Connect request for the broadcast path: reads "device_address" from the result intent, saves
     * it with commit so it is on disk before returning and onStart finds it next time, then
     * broadcasts cmd 0 with the address.
     */
    public void connectDevice(Intent data) {
        String address = data.getStringExtra("device_address");
        this.sp.edit().putString("address", address).commit();
        Intent intent = new Intent(BT_SERVICE_RECEIVER_ACTION);
        intent.putExtra("cmd", 0);
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }

    /**
     * Handles one-shot taps. Buttons that open a bottom menu first reset all menu frames through
     * setFrmLayout and mark their tab through setTextColor. After the switch, the timer and
     * language buttons lose their highlight whenever their sub-panel is not visible, and a fixed
     * list of ids plays the touch sound; ckb_update returns early, skipping both steps, when there
     * is no network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_power:
                // The command follows the power state reported by the device. mPower changes only
                // when checkReceiveData sees the device's reply, so repeated taps before that
                // reply all send the same command.
                if (!this.mPower) {
                    sendCmdOperation(DataFrame.Operation.POWER_ON);
                    break;
                } else {
                    sendCmdOperation(DataFrame.Operation.POWER_OFF);
                    break;
                }
            case R.id.img_pause:
                // Pause replaces any running countdown with a fresh one-minute timer; when that
                // minute ends, onFinish sends POWER_OFF.
                if (this.countTime != null) {
                    this.countTime.cancel();
                }
                this.countTime = new MyCountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
                this.countTime.start();
                break;
            case R.id.btn_bottom_special:
                setTextColor(this.btn_special, true);
                setFrmLayout(this.special_menu_frm, View.VISIBLE);
                // The special programs lose their selection marks unless the last program was
                // chosen from this menu.
                if (!this.special_btn_flag) {
                    this.ckb_office.setSelected(false);
                    this.ckb_golfer.setSelected(false);
                    this.ckb_senior.setSelected(false);
                    this.ckb_sport.setSelected(false);
                    break;
                }
                break;
            case R.id.btn_bottom_zero:
                // Steps the shared zero-gravity cycle. Starting from 1, successive taps send
                // ZERO1, ZERO2, ZERO3 and ZERO_OFF, and the fifth tap sends ZERO1 again. Only the
                // ZERO1 step selects both zero controls and only the off step clears them.
                switch (this.zero_gravity_num_flag) {
                    case 0:
                        this.zero_gravity_num_flag++;
                        this.btn_bottom_zero.setSelected(false);
                        this.img_zero.setSelected(false);
                        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_bottom_zero);
                        sendCmdOperation(DataFrame.Operation.ZERO_OFF);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity);
                        setTextColor(this.btn_bottom_zero, false);
                        break;
                    case 1:
                        this.zero_gravity_num_flag++;
                        this.btn_bottom_zero.setSelected(true);
                        this.img_zero.setSelected(true);
                        sendCmdOperation(DataFrame.Operation.ZERO1);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity1);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                    case 2:
                        this.zero_gravity_num_flag++;
                        sendCmdOperation(DataFrame.Operation.ZERO2);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity2);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                    case 3:
                        this.zero_gravity_num_flag = 0;
                        sendCmdOperation(DataFrame.Operation.ZERO3);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity3);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                }
                break;
            case R.id.btn_bottom_auto:
                setFrmLayout(this.auto_menu_frm, View.VISIBLE);
                setTextColor(this.btn_auto, true);
                if (!this.auto_btn_flag) {
                    this.ckb_yoga.setSelected(false);
                    this.ckb_recovery.setSelected(false);
                    this.ckb_relief.setSelected(false);
                    this.ckb_relaxation.setSelected(false);
                    this.ckb_athlete.setSelected(false);
                    break;
                }
                break;
            case R.id.btn_bottom_manual:
                setTextColor(this.btn_manual, true);
                setFrmLayout(this.manual_menu_frm, View.VISIBLE);
                break;
            case R.id.btn_bottom_pressure:
                setTextColor(this.btn_pressure, true);
                setFrmLayout(this.pressure_menu_frm, View.VISIBLE);
                break;
            case R.id.btn_bottom_other:
                setTextColor(this.btn_other, true);
                setFrmLayout(this.other_menu_frm, View.VISIBLE);
                break;
            // Same cycle as the bottom zero button, using the same zero_gravity_num_flag so both
            // controls stay in step; this path also closes any open menu afterwards.
            case R.id.img_zero:
                switch (this.zero_gravity_num_flag) {
                    case 0:
                        this.zero_gravity_num_flag++;
                        this.btn_bottom_zero.setSelected(false);
                        this.img_zero.setSelected(false);
                        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_bottom_zero);
                        sendCmdOperation(DataFrame.Operation.ZERO_OFF);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity);
                        setTextColor(this.btn_bottom_zero, false);
                        break;
                    case 1:
                        this.zero_gravity_num_flag++;
                        this.btn_bottom_zero.setSelected(true);
                        this.img_zero.setSelected(true);
                        sendCmdOperation(DataFrame.Operation.ZERO1);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity1);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                    case 2:
                        this.zero_gravity_num_flag++;
                        sendCmdOperation(DataFrame.Operation.ZERO2);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity2);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                    case 3:
                        this.zero_gravity_num_flag = 0;
                        sendCmdOperation(DataFrame.Operation.ZERO3);
                        this.btn_bottom_zero.setText(R.string.txt_zero_gravity3);
                        setTextColor(this.btn_bottom_zero, true);
                        break;
                }
                setFrmLayout(this.auto_menu_frm, View.INVISIBLE);
                break;
            case R.id.ckb_music:
                startActivity(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
                break;
            case R.id.ckb_update:
                // Without a network a toast is shown and the method returns, so the touch sound
                // and the panel highlight checks below are skipped.
                if (!SeltazaUtil.checkNetWorkStatus(getBaseContext())) {
                    SeltazaUtil.showToast(getBaseContext(), getResources().getString(R.string.net_not_available), Toast.LENGTH_LONG);
                    return;
                }
                try {
                    // A new UpdateManager is created on each tap; any exception it throws is
                    // printed instead of leaving the click handler.
                    this.mUpdateManager = new UpdateManager(this);
                    this.mUpdateManager.checkToUpdate();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.left_btn:
                this.drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.right_btn:
                this.drawer.openDrawer(Gravity.RIGHT);
                break;
            case R.id.left_btn_bt:
                this.left_time_layout.setVisibility(View.INVISIBLE);
                this.left_language_layout.setVisibility(View.INVISIBLE);
                // The device list returns its choice to onActivityResult under requestConnect.
                startActivityForResult(new Intent(this, DeviceListActivity.class), requestConnect);
                break;
            case R.id.left_btn_language:
                this.btn_language.setSelected(true);
                this.left_language_layout.setVisibility(View.VISIBLE);
                this.left_time_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.left_btn_touch_sound:
                this.left_time_layout.setVisibility(View.INVISIBLE);
                this.left_language_layout.setVisibility(View.INVISIBLE);
                // Flips the touch-sound setting kept in the application object and mirrors it in
                // the button's selected state and text colour.
                if (!this.application.isTouchSoundOn()) {
                    this.btn_touch_sound.setSelected(true);
                    this.application.setTouchSoundSwitch(true);
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_touch_sound);
                    break;
                } else {
                    this.application.setTouchSoundSwitch(false);
                    this.btn_touch_sound.setSelected(false);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_touch_sound);
                    break;
                }
            case R.id.left_btn_timer:
                this.btn_timer.setSelected(true);
                SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_timer);
                this.left_time_layout.setVisibility(View.VISIBLE);
                this.left_language_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.left_btn_customer:
                startActivity(new Intent(this, CustomizedActivity.class));
                break;
            case R.id.left_btn_korean:
                // setLanguage recreates the activity, so instance fields start over; only the
                // application object and static fields keep their values.
                setLanguage("ko");
                break;
            case R.id.left_btn_english:
                setLanguage("en");
                break;
            case R.id.left_btn_time_ten:
                // Each timer button pairs a minute count with its operation; setTime does nothing
                // unless the device has reported power on.
                setTime(TIME_10, DataFrame.Operation.TIMER_10);
                break;
            case R.id.left_btn_time_twenty:
                setTime(TIME_20, DataFrame.Operation.TIME_20);
                break;
            case R.id.left_btn_time_thirty:
                setTime(TIME_30, DataFrame.Operation.TIME_30);
                break;
            case R.id.left_btn_time_forty:
                setTime(TIME_40, DataFrame.Operation.TIMER_40);
                break;
            case R.id.left_btn_time_fifty:
                setTime(TIME_50, DataFrame.Operation.TIMER_50);
                break;
            case R.id.left_btn_time_sixty:
                setTime(TIME_60, DataFrame.Operation.TIMER_60);
                break;
        }
        // isShown is false when the panel or any ancestor is not visible, so the highlight drops
        // as soon as another action hides the panel.
        if (!this.left_time_layout.isShown()) {
            this.btn_timer.setSelected(false);
            SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_timer);
        }
        if (!this.left_language_layout.isShown()) {
            this.btn_language.setSelected(false);
            SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_language);
        }
        // Bitwise | evaluates every comparison; for booleans the result is the same as with ||.
        if (v.getId() == R.id.ckb_update | v.getId() == R.id.ckb_music | v.getId() == R.id.left_btn_time_fifty | v.getId() == R.id.left_btn_time_sixty | v.getId() == R.id.left_btn_time_forty | v.getId() == R.id.left_btn_time_thirty | v.getId() == R.id.left_btn_time_twenty | v.getId() == R.id.left_btn_time_ten | v.getId() == R.id.btn_bottom_other | v.getId() == R.id.img_zero | v.getId() == R.id.btn_bottom_pressure | v.getId() == R.id.btn_bottom_manual | v.getId() == R.id.btn_bottom_special | v.getId() == R.id.btn_bottom_auto | v.getId() == R.id.btn_bottom_zero | v.getId() == R.id.left_btn | v.getId() == R.id.right_btn | v.getId() == R.id.img_power | v.getId() == R.id.img_pause) {
            SeltazaUtil.performTouchSound(this);
        }
    }

    /**
     * Applies a session length: marks the chosen button, records currentTime and sends the
     * operation. If a countdown is running and the new length differs from the one stored in the
     * application, the countdown restarts with the full new length; with none running the number
     * is only displayed. Example: running with 20 stored, tapping 30 starts a fresh 30-minute
     * timer, while tapping 20 leaves it alone. Storing happens last, so the comparison sees the
     * previous value.
     */
    public void setTime(int time, DataFrame.Operation op) {
        if (this.mPower) {
            switch (time) {
                case TIME_10:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time10);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time60);
                    break;
                case TIME_20:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time10);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time60);
                    break;
                case TIME_30:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time10);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time60);
                    break;
                case TIME_40:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time60);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time10);
                    break;
                case TIME_50:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time60);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time10);
                    break;
                case TIME_60:
                    SeltazaUtil.setTextBlueColor(getBaseContext(), this.btn_time60);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time40);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time50);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time30);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time20);
                    SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_time10);
                    break;
            }
            this.currentTime = time;
            sendCmdOperation(op);
            if (this.time_flag) {
                if (this.currentTime != this.application.getCurrentTimer()) {
                    if (this.countTime != null) {
                        this.countTime.cancel();
                    }
                    // Minutes times 60 000 ms per minute with a tick every minute; 30 gives 1 800
                    // 000 ms.
                    this.countTime = new MyCountDownTimer(this.currentTime * DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
                    this.countTime.start();
                }
            } else {
                this.txt_time.setText(this.currentTime + "");
            }
            this.application.setCurrentTimer(this.currentTime);
        }
    }

    /**
     * Stores the choice, updates the configuration of this activity and of the application
     * context, then recreates; attachBaseContext applies the stored language to the new instance.
     */
    public void setLanguage(String language) {
        this.application.setAppLanguage(this, language);
        AppLanguageUtils.changeAppLanguage(this, language);
        AppLanguageUtils.changeAppLanguage(this.application.getApplicationContext(), language);
        recreate();
    }

    /**
     * Decodes status byte 1 into the body-map images: bit 5 the arm, bit 4 both waist images, bit
     * 3 the three leg segments, bit 2 the leg, bit 1 the foot, bit 0 the roller. Example: 0x21
     * lights the arm and roller and turns the other four groups off.
     */
    protected void setAirPosition(byte data_position) {
        if (((data_position >> 5) & 1) == 1) {
            setImg(this.img_arm_air, R.mipmap.img_arm_on);
        } else {
            setImg(this.img_arm_air, R.mipmap.img_arm_off);
        }
        if (((data_position >> 4) & 1) == 1) {
            setImg(this.img_waist11, R.mipmap.img_waist_one_on);
            setImg(this.img_waist21, R.mipmap.img_waist_two_on);
        } else {
            setImg(this.img_waist11, R.mipmap.img_waist_one_off);
            setImg(this.img_waist21, R.mipmap.img_waist_two_off);
        }
        if (((data_position >> 3) & 1) == 1) {
            setImg(this.img_leg_one_air, R.mipmap.img_leg_one_on);
            setImg(this.img_leg_two_air, R.mipmap.img_leg_two_on);
            setImg(this.img_leg_three_air, R.mipmap.img_leg_three_on);
        } else {
            setImg(this.img_leg_one_air, R.mipmap.img_leg_one_off);
            setImg(this.img_leg_two_air, R.mipmap.img_leg_two_off);
            setImg(this.img_leg_three_air, R.mipmap.img_leg_three_off);
        }
        if (((data_position >> 2) & 1) == 1) {
            setImg(this.img_leg_air, R.mipmap.img_leg_on);
        } else {
            setImg(this.img_leg_air, R.mipmap.img_leg_off);
        }
        if (((data_position >> 1) & 1) == 1) {
            setImg(this.img_foot_air, R.mipmap.img_foot_on);
        } else {
            setImg(this.img_foot_air, R.mipmap.img_foot_off);
        }
        // With the roller bit set, the method returns after picking the high or low roller icon
        // from roller_fast_flag; the two lines at the end run only when the bit is clear.
        if ((data_position & 1) == 1) {
            setImg(this.img_body_roller, R.mipmap.img_foot_roller_on);
            if (this.roller_fast_flag == 1) {
                this.img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_roller_high));
                return;
            } else {
                this.img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_roller_low));
                return;
            }
        }
        this.img_state_roller.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_state_speed_strength_off));
        setImg(this.img_body_roller, R.mipmap.img_foot_roller_off);
    }

    /**
     * Decodes the resource into a new bitmap on every call; one status frame can lead to more than
     * twenty of these calls.
     */
    public void setImg(ImageView view, int rid) {
        view.setImageBitmap(BitmapFactory.decodeResource(getResources(), rid));
    }

    /**
     * Walks the frame from index 1, since index 0 is the header, and hands each byte to its
     * decoder by position; indexes 4, 7 and 12 have no case and are skipped. Byte 9 is decoded
     * after byte 1, so at positions 3 and 4 it overrides what byte 1 drew on img_waist11 or
     * img_waist21.
     */
    private void checkState(byte[] data) {
        for (int i = 1; i < data.length; i++) {
            byte cmd_data = data[i];
            switch (i) {
                case 1:
                    setAirPosition(cmd_data);
                    break;
                case 2:
                    // Bit 6 of byte 2 shows or hides the waist heat marker.
                    if (((cmd_data >> 6) & 1) == 1) {
                        this.img_waist_heat.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        this.img_waist_heat.setVisibility(View.INVISIBLE);
                        break;
                    }
                case 3:
                    setFeetHeatVisible(cmd_data);
                    break;
                case 5:
                    setStrength45(cmd_data);
                    setStrength(cmd_data);
                    break;
                case 6:
                    setShoulderAir(cmd_data);
                    break;
                case 8:
                    setSpeed(cmd_data);
                    // Bit 6 of byte 8 asks for manual shoulder adjustment. The flag makes this
                    // edge-triggered: the dialog and sound start only when the bit goes from 0 to
                    // 1, the dialog closes when it returns to 0, and repeated frames with an
                    // unchanged bit do nothing.
                    int adjust_shoulder = (cmd_data >> 6) & 1;
                    if (adjust_shoulder == 1 && this.ShoulderFlag == 0) {
                        this.ShoulderFlag = 1;
                        verifyShoulderHeight();
                        // Plays sound key 2 at volume 0.1 on both channels, priority 1, no loop,
                        // normal rate.
                        this.soundPool.play(this.musicid.get(2), 0.1f, 0.1f, 1, 0, 1.0f);
                        break;
                    } else if (adjust_shoulder == 0 && this.ShoulderFlag == 1) {
                        // The dialog exists here because ShoulderFlag becomes 1 only in the same
                        // step that calls verifyShoulderHeight.
                        this.adjustShoulderDialog.dismiss();
                        this.ShoulderFlag = 0;
                        break;
                    } else {
                        break;
                    }
                case 9:
                    setMachinePosition(cmd_data);
                    break;
                case 10:
                    setSpeed45(cmd_data);
                    setWidth(cmd_data);
                    break;
                case 11:
                    // Bit 1 of byte 11 marks automatic shoulder detection, handled with the same
                    // rise-and-fall logic through AutoShoulderFlag and a plain message dialog that
                    // a touch outside it does not close.
                    int auto_shoulder = (cmd_data >> 1) & 1;
                    if (auto_shoulder == 1 && this.AutoShoulderFlag == 0) {
                        log((cmd_data & 255) + " case 10");
                        this.AutoShoulderFlag = 1;
                        this.dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.auto_shoulder)).show();
                        this.dialog.setCanceledOnTouchOutside(false);
                        this.soundPool.play(this.musicid.get(1), 0.1f, 0.1f, 1, 0, 1.0f);
                        break;
                    } else if (this.AutoShoulderFlag == 1 && auto_shoulder == 0) {
                        this.AutoShoulderFlag = 0;
                        this.dialog.dismiss();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Builds the manual shoulder dialog only when none is showing, so a second request while it is
     * open leaves it in place. The Cancel button has no listener and just dismisses; the up and
     * down buttons move the shoulder while held.
     */
    protected void verifyShoulderHeight() {
        if (this.adjustShoulderDialog == null || !this.adjustShoulderDialog.isShowing()) {
            View view = getLayoutInflater().inflate(R.layout.adjust_shoulder_height, null);
            this.adjustShoulderDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.manual_shoulder)).setView(view).setNegativeButton(R.string.cancel, null).show();
            this.adjustShoulderDialog.setCanceledOnTouchOutside(false);
            this.btnShoulderUp = (Button) view.findViewById(R.id.btn_shoulder_up);
            this.btnShoulderDown = (Button) view.findViewById(R.id.btn_shoulder_down);
            this.btnShoulderUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the button keep its normal press feedback after the
                    // command is sent.
                    MainActivity.this.shoulderUp(event);
                    return false;
                }
            });
            this.btnShoulderDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MainActivity.this.shoulderDown(event);
                    return false;
                }
            });
        }
    }

    /**
     * A press sends SHOULDER_UP; a release or ACTION_CANCEL sends SHOULDER_STOP, so the motion
     * also stops when the gesture is taken away before a normal release.
     */
    private void shoulderUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_UP);
            this.btnShoulderUp.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_STOP);
            this.btnShoulderUp.setSelected(false);
        }
    }

    /**
     * Same press-and-release handling as shoulderUp for the downward move, ending with the same
     * SHOULDER_STOP.
     */
    private void shoulderDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_DOWN);
            this.btnShoulderDown.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.SHOULDER_STOP);
            this.btnShoulderDown.setSelected(false);
        }
    }

    /**
     * Common entry for frames from both transports: the frame is turned into hex strings and the
     * first one picks the decoder, F1 for status and F2 or F5 for short replies. Frames shorter
     * than 5 bytes are also logged. The header is upper-cased before comparing, so the letter case
     * of the hex text does not matter.
     */
    private void ensureFeedBack(byte[] data, int size) {
        this.mReceiveData = SeltazaUtil.bytesToHexStrings(data, size);
        if (size < 5) {
            Log.d(TAG, SeltazaUtil.bytesToHexString(data, size) + "--");
        }
        if (this.mReceiveData[0].toUpperCase().equals("F1")) {
            checkState(data);
        } else if (this.mReceiveData[0].toUpperCase().equals("F5") || this.mReceiveData[0].toUpperCase().equals("F2")) {
            checkReceiveData(data);
        } else if (this.mCommunicationFailed) {
            Log.d(TAG, "-mCommunicationFailed-");
        }
    }

    /**
     * Compares byte 1 of a short reply with the power-on, power-off and stop codes in DataFrame.
     * The three checks are separate ifs, so a value equal to more than one code runs each matching
     * block.
     */
    private void checkReceiveData(byte[] data) {
        if (data[1] == DataFrame.mPower_On) {
            this.mPower = true;
            // 20 is shown as text only; the countdown itself starts when a technique or program
            // calls setCountTime.
            this.txt_time.setText("20");
            changePowerState();
        }
        if (data[1] == DataFrame.mPower_off) {
            this.txt_time.setText("0");
            // Clearing time_flag and cancelling the timer keeps onFinish from sending POWER_OFF
            // again to a device that is already off.
            this.time_flag = false;
            if (this.countTime != null) {
                this.countTime.cancel();
            }
            this.mPower = false;
            this.img_pause.setSelected(false);
            changePowerState();
            SeltazaUtil.showToast(getApplicationContext(), getResources().getString(R.string.power_off), Toast.LENGTH_LONG);
        }
        if (data[1] == DataFrame.mStop) {
            this.img_pause.setSelected(true);
            this.txt_time.setText("0");
        }
    }

    /**
     * The power image's selected state follows mPower.
     */
    public void changePowerState() {
        this.img_power_on.setSelected(this.mPower);
    }

    /**
     * Resets every menu frame and then shows one. Visibility values are VISIBLE 0, INVISIBLE 4 and
     * GONE 8, so with flag VISIBLE, flag + 4 gives INVISIBLE and flag + 8 gives GONE, while with
     * flag INVISIBLE, flag + 4 gives GONE. Three second-level frames and the width, speed and 4D
     * row become GONE either way. The target frame is made visible only when flag is not
     * INVISIBLE, so passing INVISIBLE just closes menus.
     */
    private void setFrmLayout(View viewFrame, int flag) {
        this.auto_menu_frm.setVisibility(flag + 4);
        this.auto_stretching_menu_frm.setVisibility(flag + 8);
        this.special_menu_frm.setVisibility(flag + 4);
        this.manual_menu_frm.setVisibility(flag + 4);
        this.manual_second_menu_frm.setVisibility(View.GONE);
        this.manual_position_menu_layout.setVisibility(View.GONE);
        this.width_speed_4d_layout.setVisibility(View.GONE);
        this.manual_width_layout.setVisibility(flag + 4);
        this.manual_speed_layout.setVisibility(flag + 4);
        this.manual_4d_menu_frm.setVisibility(flag + 4);
        this.pressure_menu_frm.setVisibility(flag + 4);
        this.other_menu_frm.setVisibility(flag + 4);
        this.pressure_second_menu_frm.setVisibility(flag + 4);
        this.other_second_menu_frm.setVisibility(View.GONE);
        if (flag != View.INVISIBLE) {
            viewFrame.setVisibility(flag);
        }
    }

    /**
     * Shared touch handler. Any ACTION_UP closes every menu and drawer sub-panel, then the
     * press-and-hold controls get the event. Returning true consumes every event, so these views'
     * own touch handling does not run: ckb_up and ckb_down are not checked by touch, and the
     * container keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setFrmLayout(this.auto_menu_frm, View.INVISIBLE);
            this.left_time_layout.setVisibility(View.INVISIBLE);
            this.left_language_layout.setVisibility(View.INVISIBLE);
        }
        switch (v.getId()) {
            case R.id.img_back_up:
                backUp(event);
                break;
            case R.id.img_back_down:
                backDown(event);
                break;
            case R.id.img_leg_up:
                legUp(event);
                break;
            case R.id.img_leg_down:
                legDown(event);
                break;
            case R.id.ckb_up:
                pointUp(event);
                break;
            case R.id.ckb_down:
                pointDown(event);
                break;
        }
        return true;
    }

    /**
     * Handles checkbox toggles only after the device has reported power on; before that, a toggle
     * changes the box on screen and sends nothing. The listener fires on checking and on
     * unchecking, so every tap counts, which the cycling controls rely on. Cases that refuse to
     * open a submenu return before the touch sound.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.mPower) {
            switch (buttonView.getId()) {
                case R.id.ckb_mode:
                    // setFrmLayout hides both the special and the manual frames, so the manual
                    // frame is shown again explicitly after the technique submenu opens.
                    setFrmLayout(this.manual_second_menu_frm, View.VISIBLE);
                    this.special_menu_frm.setVisibility(View.GONE);
                    this.manual_menu_frm.setVisibility(View.VISIBLE);
                    setManualChecked(this.ckb_mode);
                    break;
                case R.id.ckb_knead:
                    // Choosing a technique sets the gating flags: knead and knead-tap disable
                    // width, shiatsu disables speed, tap and knock allow both. Each choice also
                    // restarts the countdown through setCountTime.
                    this.mode_flag = true;
                    this.knead_flag = true;
                    this.shiatsu_flag = false;
                    this.ckb_width.setEnabled(false);
                    this.ckb_speed.setEnabled(true);
                    setModeChecked(this.ckb_knead, DataFrame.Operation.KNEAD);
                    setCountTime();
                    break;
                case R.id.ckb_shiatsu:
                    this.mode_flag = true;
                    this.knead_flag = false;
                    this.shiatsu_flag = true;
                    this.ckb_width.setEnabled(true);
                    this.ckb_speed.setEnabled(false);
                    setModeChecked(this.ckb_shiatsu, DataFrame.Operation.SHIATSU);
                    setCountTime();
                    break;
                case R.id.ckb_tap:
                    this.mode_flag = true;
                    this.knead_flag = false;
                    this.shiatsu_flag = false;
                    this.ckb_width.setEnabled(true);
                    this.ckb_speed.setEnabled(true);
                    setModeChecked(this.ckb_tap, DataFrame.Operation.TAP);
                    setCountTime();
                    break;
                case R.id.ckb_knock:
                    this.mode_flag = true;
                    this.knead_flag = false;
                    this.shiatsu_flag = false;
                    this.ckb_width.setEnabled(true);
                    this.ckb_speed.setEnabled(true);
                    setModeChecked(this.ckb_knock, DataFrame.Operation.KNOCK);
                    setCountTime();
                    break;
                case R.id.ckb_knead_tap:
                    this.mode_flag = true;
                    this.knead_flag = true;
                    this.shiatsu_flag = false;
                    this.ckb_width.setEnabled(false);
                    this.ckb_speed.setEnabled(true);
                    setModeChecked(this.ckb_knead_tap, DataFrame.Operation.KNEAD_TAP);
                    setCountTime();
                    break;
                case R.id.ckb_position:
                    // The position submenu opens only after a technique has been chosen.
                    if (this.mode_flag) {
                        setFrmLayout(this.manual_position_menu_layout, View.VISIBLE);
                        this.special_menu_frm.setVisibility(View.GONE);
                        this.manual_menu_frm.setVisibility(View.VISIBLE);
                        setManualChecked(this.ckb_position);
                        break;
                    } else {
                        return;
                    }
                case R.id.ckb_position_whole:
                    // Position choices exclude each other: the tapped box is selected, the other
                    // three are cleared, then its command is sent.
                    this.ckb_overall.setSelected(true);
                    this.ckb_partial.setSelected(false);
                    this.ckb_fixed_point.setSelected(false);
                    this.ckb_position_waist.setSelected(false);
                    sendCmdOperation(DataFrame.Operation.FULL_BODY);
                    break;
                case R.id.ckb_position_shoulder:
                    this.ckb_overall.setSelected(false);
                    this.ckb_partial.setSelected(true);
                    this.ckb_fixed_point.setSelected(false);
                    this.ckb_position_waist.setSelected(false);
                    sendCmdOperation(DataFrame.Operation.PARTIAL);
                    break;
                case R.id.ckb_position_waist:
                    this.ckb_overall.setSelected(false);
                    this.ckb_partial.setSelected(false);
                    this.ckb_position_waist.setSelected(true);
                    this.ckb_fixed_point.setSelected(false);
                    sendCmdOperation(DataFrame.Operation.POSITION_WAIST);
                    break;
                case R.id.ckb_fixed_point:
                    this.ckb_overall.setSelected(false);
                    this.ckb_partial.setSelected(false);
                    this.ckb_position_waist.setSelected(false);
                    this.ckb_fixed_point.setSelected(true);
                    sendCmdOperation(DataFrame.Operation.FIXED_POINT);
                    break;
                case R.id.ckb_width:
                    // Width opens only after a technique other than knead or knead-tap and sends
                    // WIDTH_MIDDLE as the opening level. setFrmLayout hides manual_width_layout
                    // and manual_menu_frm, so both are shown again right after it.
                    if (this.mode_flag && !this.knead_flag) {
                        this.ckb_width_second.setSelected(true);
                        setFrmLayout(this.width_speed_4d_layout, View.VISIBLE);
                        this.special_menu_frm.setVisibility(View.GONE);
                        this.manual_width_layout.setVisibility(View.VISIBLE);
                        this.manual_menu_frm.setVisibility(View.VISIBLE);
                        setManualChecked(this.ckb_width);
                        sendCmdOperation(DataFrame.Operation.WIDTH_MIDDLE);
                        break;
                    } else {
                        return;
                    }
                case R.id.ckb_width_second:
                    // Each tap sends the level named by the counter and advances it: 1 sends
                    // NARROW, 2 MIDDLE, 3 WIDE, after which the counter returns to 1.
                    switch (this.width_flag) {
                        case 1:
                            this.ckb_width_second.setText(getResources().getString(R.string.txt_narrow));
                            this.width_flag++;
                            sendCmdOperation(DataFrame.Operation.WIDTH_NARROW);
                            break;
                        case 2:
                            this.ckb_width_second.setText(getResources().getString(R.string.txt_middle));
                            sendCmdOperation(DataFrame.Operation.WIDTH_MIDDLE);
                            this.width_flag++;
                            break;
                        case 3:
                            this.ckb_width_second.setText(getResources().getString(R.string.txt_wide));
                            sendCmdOperation(DataFrame.Operation.WIDTH_WIDE);
                            this.width_flag = 1;
                            break;
                    }
                    break;
                case R.id.ckb_speed:
                    // Speed opens only after a technique other than shiatsu and sends SPEED_TWO as
                    // the opening level.
                    if (this.mode_flag && !this.shiatsu_flag) {
                        this.ckb_speed_second.setSelected(true);
                        setFrmLayout(this.width_speed_4d_layout, View.VISIBLE);
                        this.special_menu_frm.setVisibility(View.GONE);
                        this.manual_speed_layout.setVisibility(View.VISIBLE);
                        this.manual_menu_frm.setVisibility(View.VISIBLE);
                        setManualChecked(this.ckb_speed);
                        sendCmdOperation(DataFrame.Operation.SPEED_TWO);
                        break;
                    } else {
                        return;
                    }
                case R.id.ckb_speed_second:
                    // Counter 1 to 5 sends SPEED_ONE to SPEED_FIVE in turn; after 5 the next tap
                    // sends SPEED_ONE.
                    switch (this.speed_flag) {
                        case 1:
                            this.ckb_speed_second.setText(getResources().getString(R.string.txt_speed_level1));
                            this.speed_flag++;
                            sendCmdOperation(DataFrame.Operation.SPEED_ONE);
                            break;
                        case 2:
                            this.ckb_speed_second.setText(getResources().getString(R.string.txt_speed_level2));
                            sendCmdOperation(DataFrame.Operation.SPEED_TWO);
                            this.speed_flag++;
                            break;
                        case 3:
                            this.ckb_speed_second.setText(getResources().getString(R.string.txt_speed_level3));
                            sendCmdOperation(DataFrame.Operation.SPEED_THREE);
                            this.speed_flag++;
                            break;
                        case 4:
                            this.ckb_speed_second.setText(getResources().getString(R.string.txt_speed_level4));
                            sendCmdOperation(DataFrame.Operation.SPEED_FOUR);
                            this.speed_flag++;
                            break;
                        case 5:
                            this.ckb_speed_second.setText(getResources().getString(R.string.txt_speed_level5));
                            sendCmdOperation(DataFrame.Operation.SPEED_FIVE);
                            this.speed_flag = 1;
                            break;
                    }
                    break;
                case R.id.ckb_4d:
                    // 4D uses the same gate as speed and also sends SPEED_TWO when opened.
                    if (this.mode_flag && !this.shiatsu_flag) {
                        this.ckb_4d_second.setSelected(true);
                        setFrmLayout(this.width_speed_4d_layout, View.VISIBLE);
                        this.special_menu_frm.setVisibility(View.GONE);
                        this.manual_menu_frm.setVisibility(View.VISIBLE);
                        this.manual_4d_menu_frm.setVisibility(View.VISIBLE);
                        setManualChecked(this.ckb_4d);
                        sendCmdOperation(DataFrame.Operation.SPEED_TWO);
                        break;
                    } else {
                        return;
                    }
                case R.id.ckb_4d_second:
                    // Cycles through counter values 0 to 4: levels 1 to 4, then FOUR_D_OFF, after
                    // which the counter wraps to 0.
                    switch (this.four_d_flag) {
                        case 0:
                            this.ckb_4d_second.setText(getResources().getString(R.string.txt_4d_level_1));
                            this.four_d_flag++;
                            sendCmdOperation(DataFrame.Operation.FOUR_D_LEVEL1);
                            break;
                        case 1:
                            this.ckb_4d_second.setText(getResources().getString(R.string.txt_4d_level_2));
                            this.four_d_flag++;
                            sendCmdOperation(DataFrame.Operation.FOUR_D_LEVEL2);
                            break;
                        case 2:
                            this.ckb_4d_second.setText(getResources().getString(R.string.txt_4d_level_3));
                            sendCmdOperation(DataFrame.Operation.FOUR_D_LEVEL3);
                            this.four_d_flag++;
                            break;
                        case 3:
                            this.ckb_4d_second.setText(getResources().getString(R.string.txt_4d_level_4));
                            sendCmdOperation(DataFrame.Operation.FOUR_D_LEVEL4);
                            this.four_d_flag++;
                            break;
                        case 4:
                            this.ckb_4d_second.setText(getResources().getString(R.string.txt_4d_off));
                            this.four_d_flag = 0;
                            sendCmdOperation(DataFrame.Operation.FOUR_D_OFF);
                            break;
                    }
                    break;
                case R.id.ckb_roller:
                    // The roller goes on, fast, only when the box is checked and the FastBle state
                    // is 1; every other case sends ROLLER_OFF and hides the roller submenu.
                    // Switching on sets roller_fast_flag to 1, so the next tap on
                    // ckb_roller_second sends ROLLER_SLOW_ON.
                    if (!isChecked || mBluetoothServiceState != 1) {
                        sendCmdOperation(DataFrame.Operation.ROLLER_OFF);
                        this.pressure_second_menu_frm.setVisibility(View.GONE);
                        this.other_second_menu_frm.setVisibility(View.INVISIBLE);
                        this.ckb_roller.setSelected(isChecked);
                        break;
                    } else {
                        sendCmdOperation(DataFrame.Operation.ROLLER_FAST_ON);
                        setCountTime();
                        this.roller_fast_flag = 1;
                        this.ckb_roller.setSelected(isChecked);
                        this.ckb_roller_second.setSelected(true);
                        this.pressure_second_menu_frm.setVisibility(View.GONE);
                        this.other_second_menu_frm.setVisibility(View.VISIBLE);
                        break;
                    }
                case R.id.ckb_roller_second:
                    // Flips the speed: a flag of 0 sends ROLLER_FAST_ON and becomes 1, a flag of 1
                    // sends ROLLER_SLOW_ON and becomes 0.
                    switch (this.roller_fast_flag) {
                        case 0:
                            this.roller_fast_flag++;
                            this.ckb_roller_second.setText(getResources().getString(R.string.txt_roller_fast));
                            sendCmdOperation(DataFrame.Operation.ROLLER_FAST_ON);
                            break;
                        case 1:
                            this.roller_fast_flag--;
                            this.ckb_roller_second.setText(getResources().getString(R.string.txt_roller_slow));
                            sendCmdOperation(DataFrame.Operation.ROLLER_SLOW_ON);
                            break;
                    }
                    break;
                case R.id.ckb_heating:
                    // Heating boxes send on or off straight from isChecked and close the
                    // second-level menus.
                    if (isChecked) {
                        sendCmdOperation(DataFrame.Operation.HEAT_WAIST_ON);
                    } else {
                        sendCmdOperation(DataFrame.Operation.HEAT_WAIST_OFF);
                    }
                    this.ckb_heating.setSelected(isChecked);
                    this.pressure_second_menu_frm.setVisibility(View.GONE);
                    this.other_second_menu_frm.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ckb_leg_heating:
                    if (isChecked) {
                        sendCmdOperation(DataFrame.Operation.HEAT_LEG_ON);
                    } else {
                        sendCmdOperation(DataFrame.Operation.HEAT_LEG_OFF);
                    }
                    this.ckb_leg_heat.setSelected(isChecked);
                    this.pressure_second_menu_frm.setVisibility(View.GONE);
                    this.other_second_menu_frm.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ckb_stretching:
                    // The stretching entry only opens its submenu and restarts the countdown,
                    // because setCheckedTrueAndCmd skips the send for ckb_stretching. setFrmLayout
                    // hides auto_menu_frm, so both auto frames are shown again after it.
                    setFrmLayout(this.auto_stretching_menu_frm, View.VISIBLE);
                    this.special_menu_frm.setVisibility(View.GONE);
                    this.manual_menu_frm.setVisibility(View.INVISIBLE);
                    setCheckedTrueAndCmd(this.ckb_stretching, DataFrame.Operation.YOGA_STRETCHING);
                    this.auto_menu_frm.setVisibility(View.VISIBLE);
                    this.auto_stretching_menu_frm.setVisibility(View.VISIBLE);
                    break;
                case R.id.ckb_recovery:
                    // Auto programs set auto_btn_flag and clear special_btn_flag so that reopening
                    // the auto tab keeps their selection marks.
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_recovery, DataFrame.Operation.FAST_RECOVERY);
                    break;
                case R.id.ckb_relief:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_relief, DataFrame.Operation.PAIN_RELIEF);
                    break;
                case R.id.ckb_fast_relax:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_relaxation, DataFrame.Operation.RELAXATION);
                    break;
                case R.id.ckb_renew:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_athlete, DataFrame.Operation.ATHLETE);
                    break;
                case R.id.ckb_yoga_stretch:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_yoga, DataFrame.Operation.YOGA_STRETCHING);
                    // The stretching variants also keep the stretching entry marked, since
                    // setCheckedTrueAndCmd clears it.
                    this.ckb_stretching.setSelected(true);
                    break;
                case R.id.ckb_healing:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_active_stretch, DataFrame.Operation.DYNAMIC_STRETCHING);
                    this.ckb_stretching.setSelected(true);
                    break;
                case R.id.ckb_powerful_day:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_sv_chiro_stretch, DataFrame.Operation.GOLFER);
                    this.ckb_stretching.setSelected(true);
                    break;
                case R.id.ckb_end_of_day:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_dynamic_stretch, DataFrame.Operation.ACTIVE_STRETCHING);
                    this.ckb_stretching.setSelected(true);
                    break;
                case R.id.ckb_music_sync:
                    this.auto_btn_flag = true;
                    this.special_btn_flag = false;
                    setCheckedTrueAndCmd(this.ckb_music_sync, DataFrame.Operation.MUSIC_SYNC);
                    break;
                case R.id.ckb_office_person:
                    // Special programs set the two flags the other way round.
                    this.auto_btn_flag = false;
                    this.special_btn_flag = true;
                    setCheckedTrueAndCmd(this.ckb_office, DataFrame.Operation.OFFICE_PERSON);
                    break;
                case R.id.ckb_golfer:
                    this.auto_btn_flag = false;
                    this.special_btn_flag = true;
                    setCheckedTrueAndCmd(this.ckb_golfer, DataFrame.Operation.SENIOR_MODE);
                    break;
                case R.id.ckb_senior_mode:
                    this.auto_btn_flag = false;
                    this.special_btn_flag = true;
                    setCheckedTrueAndCmd(this.ckb_senior, DataFrame.Operation.ATHLETE);
                    break;
                case R.id.ckb_sport:
                    this.auto_btn_flag = false;
                    this.special_btn_flag = true;
                    setCheckedTrueAndCmd(this.ckb_sport, DataFrame.Operation.DYNAMIC_SPORT);
                    break;
                case R.id.ckb_air_pressure_second:
                    // Counter 1 to 5 sends AIR_STRENGTH_1 to AIR_STRENGTH_5 in turn.
                    // setAirPressureCmd resets the counter to 4 whenever an area is chosen, so the
                    // first tap after that sends AIR_STRENGTH_4.
                    switch (this.air_intensity_flag) {
                        case 1:
                            this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_lowest));
                            sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_1);
                            this.air_intensity_flag++;
                            break;
                        case 2:
                            this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_low));
                            sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_2);
                            this.air_intensity_flag++;
                            break;
                        case 3:
                            this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_middle));
                            sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_3);
                            this.air_intensity_flag++;
                            break;
                        case 4:
                            this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_high));
                            sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_4);
                            this.air_intensity_flag++;
                            break;
                        case 5:
                            this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_Highest));
                            sendCmdOperation(DataFrame.Operation.AIR_STRENGTH_5);
                            this.air_intensity_flag = 1;
                            break;
                    }
                    break;
                case R.id.ckb_air_shoulder:
                    // Areas other than the whole body send AIR_STOP before the new area's command.
                    sendCmdOperation(DataFrame.Operation.AIR_STOP);
                    setAirPressureCmd(this.ckb_air_upper, DataFrame.Operation.AIR_UPPER);
                    break;
                case R.id.ckb_air_full:
                    setAirPressureCmd(this.ckb_air_full, DataFrame.Operation.AIR_WHOLE);
                    break;
                case R.id.ckb_air_hand:
                    sendCmdOperation(DataFrame.Operation.AIR_STOP);
                    setAirPressureCmd(this.ckb_air_hand, DataFrame.Operation.AIR_HAND);
                    break;
                case R.id.ckb_air_seat:
                    sendCmdOperation(DataFrame.Operation.AIR_STOP);
                    setAirPressureCmd(this.ckb_air_seat, DataFrame.Operation.AIR_SEAT);
                    break;
                case R.id.ckb_air_leg:
                    sendCmdOperation(DataFrame.Operation.AIR_STOP);
                    setAirPressureCmd(this.ckb_air_leg, DataFrame.Operation.AIR_LEG);
                    break;
                case R.id.ckb_air_foot:
                    sendCmdOperation(DataFrame.Operation.AIR_STOP);
                    setAirPressureCmd(this.ckb_air_lower, DataFrame.Operation.AIR_LOWER);
                    break;
                case R.id.left_btn_touch_sound:
                    if (isChecked) {
                        this.application.setTouchSoundSwitch(true);
                        break;
                    } else {
                        this.application.setTouchSoundSwitch(false);
                        break;
                    }
            }
            // Plays the touch sound only for the listed ids; the cycling controls such as
            // width_second and speed_second are not in the list.
            if (buttonView.getId() == R.id.ckb_stretching | buttonView.getId() == R.id.ckb_recovery | buttonView.getId() == R.id.ckb_relief | buttonView.getId() == R.id.ckb_fast_relax | buttonView.getId() == R.id.ckb_renew | buttonView.getId() == R.id.ckb_music_sync | buttonView.getId() == R.id.ckb_healing | buttonView.getId() == R.id.ckb_powerful_day | buttonView.getId() == R.id.ckb_end_of_day | buttonView.getId() == R.id.ckb_office_person | buttonView.getId() == R.id.ckb_golfer | buttonView.getId() == R.id.ckb_senior_mode | buttonView.getId() == R.id.ckb_sport | buttonView.getId() == R.id.ckb_mode | buttonView.getId() == R.id.ckb_position | buttonView.getId() == R.id.ckb_width | buttonView.getId() == R.id.ckb_speed | buttonView.getId() == R.id.ckb_position_whole | buttonView.getId() == R.id.ckb_position_waist | buttonView.getId() == R.id.ckb_position_shoulder | buttonView.getId() == R.id.ckb_fixed_point | buttonView.getId() == R.id.ckb_air_full | buttonView.getId() == R.id.ckb_air_shoulder | buttonView.getId() == R.id.ckb_air_hand | buttonView.getId() == R.id.ckb_air_seat | buttonView.getId() == R.id.ckb_air_leg | buttonView.getId() == R.id.ckb_air_foot | buttonView.getId() == R.id.ckb_roller | buttonView.getId() == R.id.ckb_heating | buttonView.getId() == R.id.ckb_leg_heating) {
                SeltazaUtil.performTouchSound(this);
            }
        }
    }

    /**
     * Keeps one of the five manual tab boxes marked: clears all five, then marks the given one.
     */
    public void setManualChecked(CheckBox checkBox) {
        this.ckb_mode.setSelected(false);
        this.ckb_position.setSelected(false);
        this.ckb_width.setSelected(false);
        this.ckb_speed.setSelected(false);
        this.ckb_4d.setSelected(false);
        checkBox.setSelected(true);
    }

    /**
     * Marks the given technique as the only selected one before sending its command.
     */
    public void setModeChecked(CheckBox checkBox, DataFrame.Operation operation) {
        this.ckb_knock.setSelected(false);
        this.ckb_tap.setSelected(false);
        this.ckb_knead_tap.setSelected(false);
        this.ckb_shiatsu.setSelected(false);
        this.ckb_knead.setSelected(false);
        checkBox.setSelected(true);
        sendCmdOperation(operation);
    }

    /**
     * Selection across the auto and special menus is exclusive: all fourteen boxes are cleared,
     * the given one is marked and the countdown restarts. The command is sent for every box except
     * ckb_stretching, which only opens a submenu.
     */
    public void setCheckedTrueAndCmd(CheckBox checkBox, DataFrame.Operation operation) {
        this.ckb_yoga.setSelected(false);
        this.ckb_recovery.setSelected(false);
        this.ckb_relief.setSelected(false);
        this.ckb_relaxation.setSelected(false);
        this.ckb_athlete.setSelected(false);
        this.ckb_active_stretch.setSelected(false);
        this.ckb_sv_chiro_stretch.setSelected(false);
        this.ckb_dynamic_stretch.setSelected(false);
        this.ckb_music_sync.setSelected(false);
        this.ckb_stretching.setSelected(false);
        this.ckb_office.setSelected(false);
        this.ckb_golfer.setSelected(false);
        this.ckb_senior.setSelected(false);
        this.ckb_sport.setSelected(false);
        checkBox.setSelected(true);
        setCountTime();
        if (checkBox == this.ckb_stretching) {
            Log.d(TAG, "ckb==ckb_stretching");
        } else {
            sendCmdOperation(operation);
        }
    }

    /**
     * Picks an air area: resets the intensity text and counter to 4, marks the chosen area among
     * the six, shows the intensity submenu and sends the area's command.
     */
    public void setAirPressureCmd(CheckBox checkBox, DataFrame.Operation operation) {
        this.ckb_air_pressure_second.setText(getResources().getString(R.string.txt_strength_middle));
        this.air_intensity_flag = 4;
        this.ckb_air_pressure_second.setSelected(true);
        this.ckb_air_lower.setSelected(false);
        this.ckb_air_seat.setSelected(false);
        this.ckb_air_leg.setSelected(false);
        this.ckb_air_hand.setSelected(false);
        this.ckb_air_full.setSelected(false);
        this.ckb_air_upper.setSelected(false);
        checkBox.setSelected(true);
        this.pressure_second_menu_frm.setVisibility(View.VISIBLE);
        sendCmdOperation(operation);
    }

    /**
     * Clears selection and text colour on the five bottom tabs, then selects the given button and,
     * when is_enable is true, passes it to setTextBlueColor. btn_bottom_zero is not among the
     * five, so its state changes only when it is the button argument.
     */
    public void setTextColor(Button button, boolean is_enable) {
        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_auto);
        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_special);
        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_manual);
        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_pressure);
        SeltazaUtil.setTextBlackColor(getBaseContext(), this.btn_other);
        this.btn_auto.setSelected(false);
        this.btn_special.setSelected(false);
        this.btn_manual.setSelected(false);
        this.btn_pressure.setSelected(false);
        this.btn_other.setSelected(false);
        button.setSelected(is_enable);
        if (is_enable) {
            SeltazaUtil.setTextBlueColor(getBaseContext(), button);
        }
    }

    /**
     * Two 2-bit levels share the byte, bits 0-1 and bits 2-3, and the higher one picks the speed
     * icon. Example: 0x09 gives 1 and 2, so level 2 shows img_strength_state2.
     */
    protected void setSpeed(byte data) {
        int speed_left = (data & 1) + (((data >> 1) & 1) * 2);
        int speed_right = ((data >> 2) & 1) + (((data >> 3) & 1) * 2);
        if (speed_right > speed_left) {
            speed_left = speed_right;
        }
        switch (speed_left) {
            case 0:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_state_speed_strength_off));
                return;
            case 1:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve1));
                return;
            case 2:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_strength_state2));
                return;
            case 3:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve2));
                return;
            default:
                return;
        }
    }

    /**
     * Bit 6 of byte 3 shows or hides the foot heat marker.
     */
    protected void setFeetHeatVisible(byte data) {
        if (((data >> 6) & 1) == 1) {
            this.img_feet_heat.setVisibility(View.VISIBLE);
        } else {
            this.img_feet_heat.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bit 1 of byte 6 turns the shoulder air image on or off.
     */
    private void setShoulderAir(byte data) {
        if (((data >> 1) & 1) == 1) {
            setImg(this.img_shoulder_air, R.mipmap.img_arm2_on);
        } else {
            setImg(this.img_shoulder_air, R.mipmap.img_arm2_off);
        }
    }

    /**
     * Combines bits 4 and 5: with bit 5 clear the mask is 1 and the result is bit 4; with bit 5
     * set the mask is 3 and the result is 2 plus bit 4. So 0x10 gives 1 (img_strength_state4) and
     * 0x20 gives 2 (img_speed_leve3), while 0x00 and 0x30 match no case and leave the icon as it
     * was.
     */
    private void setStrength45(byte data) {
        int strength_one_right = (((data >> 5) & 1) * 2) + 1;
        switch (strength_one_right & (data >> 4)) {
            case 1:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_strength_state4));
                return;
            case 2:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve3));
                return;
            default:
                return;
        }
    }

    /**
     * Bits 0-1 give a level 0 to 3, each with its own icon; it runs right after setStrength45 on
     * the same byte and the same image view.
     */
    protected void setStrength(byte data) {
        switch ((data & 1) + (((data >> 1) & 1) * 2)) {
            case 0:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_state_speed_strength_off));
                return;
            case 1:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve1));
                return;
            case 2:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_strength_state2));
                return;
            case 3:
                this.img_state_strength.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve2));
                return;
            default:
                return;
        }
    }

    /**
     * Bits 0-3 form a position 0 to 15. Positions 0, 3, 4, 6, 7 and 8 light one body area and
     * switch the others off; 1, 2, 5 and 9 to 15 return without changing any image. Example: 0x16
     * has low bits 6 and lights the first back segment.
     */
    protected void setMachinePosition(byte data) {
        int position = (((data >> 0) & 1) * 1) + (((data >> 1) & 1) * 2) + (((data >> 2) & 1) * 4) + (((data >> 3) & 1) * 8);
        switch (position) {
            case 0:
                setImg(this.img_hips1, R.mipmap.img_hips_one_on);
                setImg(this.img_hips2, R.mipmap.img_hips_two_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_off);
                setImg(this.img_back1, R.mipmap.img_back_one_off);
                setImg(this.img_back12, R.mipmap.img_back_one_left_off);
                setImg(this.img_back21, R.mipmap.img_back_two_off);
                setImg(this.img_back22, R.mipmap.img_back_two_right_off);
                setImg(this.img_neck11, R.mipmap.img_neck_off);
                setImg(this.img_neck12, R.mipmap.img_neck_right_off);
                return;
            case 1:
            case 2:
            case 5:
            default:
                return;
            case 3:
                setImg(this.img_waist11, R.mipmap.img_waist_one_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_on);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_off);
                setImg(this.img_back1, R.mipmap.img_back_one_off);
                setImg(this.img_back12, R.mipmap.img_back_one_left_off);
                setImg(this.img_back21, R.mipmap.img_back_two_off);
                setImg(this.img_back22, R.mipmap.img_back_two_right_off);
                setImg(this.img_hips1, R.mipmap.img_hips_one_off);
                setImg(this.img_hips2, R.mipmap.img_hips_two_off);
                setImg(this.img_neck11, R.mipmap.img_neck_off);
                setImg(this.img_neck12, R.mipmap.img_neck_right_off);
                return;
            case 4:
                setImg(this.img_waist21, R.mipmap.img_waist_two_on);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(this.img_back1, R.mipmap.img_back_one_off);
                setImg(this.img_back12, R.mipmap.img_back_one_left_off);
                setImg(this.img_back21, R.mipmap.img_back_two_off);
                setImg(this.img_back22, R.mipmap.img_back_two_right_off);
                setImg(this.img_hips1, R.mipmap.img_hips_one_off);
                setImg(this.img_hips2, R.mipmap.img_hips_two_off);
                setImg(this.img_neck11, R.mipmap.img_neck_off);
                setImg(this.img_neck12, R.mipmap.img_neck_right_off);
                return;
            case 6:
                setImg(this.img_back1, R.mipmap.img_back_one_on);
                setImg(this.img_back12, R.mipmap.img_back_one_left_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_off);
                setImg(this.img_back21, R.mipmap.img_back_two_off);
                setImg(this.img_back22, R.mipmap.img_back_two_right_off);
                setImg(this.img_hips1, R.mipmap.img_hips_one_off);
                setImg(this.img_hips2, R.mipmap.img_hips_two_off);
                setImg(this.img_neck11, R.mipmap.img_neck_off);
                setImg(this.img_neck12, R.mipmap.img_neck_right_off);
                return;
            case 7:
                setImg(this.img_back21, R.mipmap.img_back_two_on);
                setImg(this.img_back22, R.mipmap.img_back_two_right_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_off);
                setImg(this.img_back1, R.mipmap.img_back_one_off);
                setImg(this.img_back12, R.mipmap.img_back_one_left_off);
                setImg(this.img_hips1, R.mipmap.img_hips_one_off);
                setImg(this.img_hips2, R.mipmap.img_hips_two_off);
                setImg(this.img_neck11, R.mipmap.img_neck_off);
                setImg(this.img_neck12, R.mipmap.img_neck_right_off);
                return;
            case 8:
                setImg(this.img_neck11, R.mipmap.img_neck_on);
                setImg(this.img_neck12, R.mipmap.img_neck_right_on);
                setImg(this.img_waist12, R.mipmap.img_waist_one_right_off);
                setImg(this.img_waist22, R.mipmap.img_waist_two_right_off);
                setImg(this.img_back21, R.mipmap.img_back_two_off);
                setImg(this.img_back22, R.mipmap.img_back_two_right_off);
                setImg(this.img_back1, R.mipmap.img_back_one_off);
                setImg(this.img_back12, R.mipmap.img_back_one_left_off);
                setImg(this.img_hips1, R.mipmap.img_hips_one_off);
                setImg(this.img_hips2, R.mipmap.img_hips_two_off);
                return;
        }
    }

    /**
     * Same higher-of-two-fields rule as setSpeed, applied to byte 10, but only levels 1 and 2
     * change the speed icon; 0 and 3 leave what setSpeed drew from byte 8.
     */
    protected void setSpeed45(byte data) {
        int speed_left = (data & 1) + (((data >> 1) & 1) * 2);
        int speed_right = ((data >> 2) & 1) + (((data >> 3) & 1) * 2);
        if (speed_right > speed_left) {
            speed_left = speed_right;
        }
        switch (speed_left) {
            case 1:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_strength_state4));
                return;
            case 2:
                this.img_state_speed.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_speed_leve3));
                return;
            default:
                return;
        }
    }

    /**
     * Bits 4-5 of byte 10 give the width: 0 off, 1 wide, 2 middle, 3 narrow. Example: 0x20 gives 2
     * and shows the middle icon.
     */
    protected void setWidth(byte data) {
        switch (((data >> 4) & 1) + (((data >> 5) & 1) * 2)) {
            case 0:
                this.img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_width_state_off));
                return;
            case 1:
                this.img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_width_wide));
                return;
            case 2:
                this.img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_width_middle));
                return;
            case 3:
                this.img_state_width.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_width_narrow));
                return;
            default:
                return;
        }
    }

    /**
     * Press-and-hold pattern shared by the back, leg and point controls: ACTION_DOWN marks the
     * image and sends the move, ACTION_UP or ACTION_CANCEL sends the matching stop, and moves in
     * between send nothing.
     */
    public void backUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.img_back_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.BACK_UP);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.BACK_STOP);
            this.img_back_up.setSelected(false);
        }
    }

    /**
     * Shares BACK_STOP with backUp, so releasing either back control stops the back movement.
     */
    public void backDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.img_back_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.BACK_DOWN);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCmdOperation(DataFrame.Operation.BACK_STOP);
            this.img_back_down.setSelected(false);
        }
    }

    /**
     * Leg controls share LEG_STOP; on release the image is cleared before the stop is sent.
     */
    public void legUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.img_leg_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.LEG_UP);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.img_leg_up.setSelected(false);
            sendCmdOperation(DataFrame.Operation.LEG_STOP);
        }
    }

    public void legDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.img_leg_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.LEG_DOWN);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.img_leg_down.setSelected(false);
            sendCmdOperation(DataFrame.Operation.LEG_STOP);
        }
    }

    /**
     * Point up and down share POINT_STOP, so releasing either one stops the point movement.
     */
    public void pointUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.ckb_up.setSelected(true);
            sendCmdOperation(DataFrame.Operation.POINT_UP);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.ckb_up.setSelected(false);
            sendCmdOperation(DataFrame.Operation.POINT_STOP);
        }
    }

    public void pointDown(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.ckb_down.setSelected(true);
            sendCmdOperation(DataFrame.Operation.POINT_DOWN);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.ckb_down.setSelected(false);
            sendCmdOperation(DataFrame.Operation.POINT_STOP);
        }
    }

    /**
     * Restarts the countdown. While one is running, the minutes shown in txt_time become the new
     * length; otherwise currentTime is used; time_flag is set afterwards. Example: a running timer
     * showing 12 restarts as 12 minutes, and the first start after power on uses 20.
     * Integer.parseInt reads the text, so it must hold a whole number while time_flag is true.
     */
    private void setCountTime() {
        if (this.countTime != null) {
            this.countTime.cancel();
        }
        int time = this.time_flag ? Integer.parseInt(this.txt_time.getText().toString()) : this.currentTime;
        this.countTime = new MyCountDownTimer(time * DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
        this.countTime.start();
        this.time_flag = true;
    }

    /**
     * Receives broadcasts on "com.btservice.receiver"; the "BT_Service" extra picks the message
     * kind. State changes update mBluetoothServiceState and the Bluetooth button, MSG_READ passes
     * bytes straight to ensureFeedBack without the reassembly used for FastBle notifications, and
     * MSG_WRITE_CMD keeps the written bytes as hex.
     */
    public class BluetoothServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.btservice.receiver".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                switch (extras.getInt("BT_Service")) {
                    case BT_STATE_CHANGE:
                        MainActivity.mBluetoothServiceState = extras.getInt("state");
                        // Only state 2 counts as connected on this path.
                        if (MainActivity.mBluetoothServiceState == 2) {
                            SeltazaUtil.showToast(MainActivity.this, "bluetooth connected", Toast.LENGTH_LONG);
                            MainActivity.this.btn_bluetooth.setSelected(true);
                            SeltazaUtil.setTextBlueColor(MainActivity.this.getBaseContext(), MainActivity.this.btn_bluetooth);
                        } else {
                            MainActivity.this.btn_bluetooth.setSelected(false);
                            SeltazaUtil.setTextBlackColor(MainActivity.this.getBaseContext(), MainActivity.this.btn_bluetooth);
                        }
                        break;
                    case MSG_DEVICE_NAME:
                        extras.getString("device_name");
                        break;
                    case MSG_WRITE_CMD:
                        byte[] writeBuffer = extras.getByteArray("buffer");
                        MainActivity.this.mSendData = SeltazaUtil.bytesToHexStrings(writeBuffer, writeBuffer.length);
                        break;
                    case MESSAGE_TOAST:
                        extras.getString("toast");
                        break;
                    case MSG_READ:
                        byte[] readBuffer = extras.getByteArray("buffer");
                        // length may be less than the buffer size; only that many bytes are
                        // logged, and ensureFeedBack receives it as size.
                        int length = extras.getInt("length");
                        Log.d(TAG, "read: length=" + length + "   " + SeltazaUtil.bytesToHexString(readBuffer, length));
                        MainActivity.this.ensureFeedBack(readBuffer, length);
                        break;
                }
            }
        }
    }

    /**
     * Countdown that shows the whole minutes left in txt_time and sends POWER_OFF when it ends.
     * The constructor writes the full length at once, for example 20 for 1 200 000 ms, and
     * switches the text to white.
     */
    class MyCountDownTimer extends CountDownTimer {
        long shownMinutes;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Every computed minute value is at least 1, so starting at 0 makes the first tick
            // always write the text.
            this.shownMinutes = 0L;
            MainActivity.this.txt_time.setText(millisInFuture / DateUtils.MINUTE_IN_MILLIS + "");
            MainActivity.this.txt_time.setTextColor(Color.WHITE);
        }

        @Override
        public void onFinish() {
            MainActivity.this.txt_time.setText("onFinish");
            // Ending the countdown powers the device off through the direct BLE path, then logs.
            MainActivity.this.sendCmdOperation(DataFrame.Operation.POWER_OFF);
            MainActivity.this.log("mycountertime onfinish");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up to whole minutes: 1 199 000 ms left gives 19 + 1 = 20, and 59 000 ms gives
            // 1. The text is rewritten only when this value changes.
            long timeLeft = (millisUntilFinished / DateUtils.MINUTE_IN_MILLIS) + 1;
            if (timeLeft != this.shownMinutes) {
                this.shownMinutes = timeLeft;
                MainActivity.this.log("tickTime=" + this.shownMinutes);
                MainActivity.this.txt_time.setText(this.shownMinutes + "");
            }
        }
    }
}
