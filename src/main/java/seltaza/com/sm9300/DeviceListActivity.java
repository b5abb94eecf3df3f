/*
 * Lists nearby Bluetooth LE devices as a scan started in onCreate reports them, and stops that
 * scan in onDestroy. The scan callback and the row click listener share two collections kept in
 * step: devices holds each found BluetoothDevice once, and the adapter holds one "name\naddress"
 * row per device in the same order. Because of that order, a tapped row's position indexes
 * straight into devices.
 */
package seltaza.com.sm9300;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for Bluetooth LE devices and lists them by name and address. A tap returns the chosen
 * device to the caller as the Parcelable extra "bleDevice" with RESULT_OK; back returns nothing.
 * The UUIDs name the chair's service and its write and notify characteristics.
 */
public class DeviceListActivity extends Activity {
    public static final UUID mServiceUUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Parallel to the adapter's rows: entry i is the device shown in row i, and the click listener
     * relies on this.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceArrayAdapter;
    private BluetoothLeScanner scanner;

    /**
     * Called for every advertisement heard, so the same device arrives many times while the scan
     * runs.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // BluetoothDevice equality compares addresses, so this check adds each chair once and
            // keeps devices and the rows the same length; without it a repeated result would add a
            // second row.
            if (!devices.contains(device)) {
                devices.add(device);
                deviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(deviceArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is valid in devices because each row was added in the same step as its
                // device.
                intent.putExtra("bleDevice", new BleDevice(devices.get(position)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setContentView(listView);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or Bluetooth off, no scan starts, the list stays empty and scanner
        // stays null.
        if (adapter != null && adapter.isEnabled()) {
            scanner = adapter.getBluetoothLeScanner();
            scanner.startScan(scanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scanner is null when onCreate never started a scan, and stopping a scan that was never
        // started is skipped.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }
}
