/*
 * Stand-in for the massage chair, a device that isn't here, on Robolectric's Bluetooth shadows.
 * Installed, it is found by a scan, offers the service with the write and notify characteristics,
 * and connects when the app connects to it. It records each frame written to it and answers each
 * command frame F1 cmd ~cmd with the acknowledgement F5 cmd ~cmd on the notify characteristic.
 * send() hands the app any other frame the chair reports; disconnect() drops the link.
 */
package seltaza.com.sm9300.chair;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import seltaza.com.sm9300.DeviceListActivity;

public class Chair {
    public static final String NAME = "Massage chair";
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Every frame the app has written to the chair, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** When set, the chair refuses the next connection. */
    public boolean refuseConnection;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public static Chair install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        Chair chair = new Chair();
        shadowOf(device).setGattConnectionInterceptor(chair::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return chair;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        if (refuseConnection) {
            post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService service = new BluetoothGattService(DeviceListActivity.mServiceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(DeviceListActivity.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(DeviceListActivity.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                received.add(frame);
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (frame.length == 3 && frame[0] == (byte) 0xF1 && frame[2] == (byte) ~frame[1]) {
                    send((byte) 0xF5, frame[1], frame[2]);
                }
            }
        });
        post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Sends the bytes to the app as one notification of the notify characteristic. */
    public void send(byte... frame) {
        post(() -> {
            notifyCharacteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, notifyCharacteristic, frame);
        });
    }

    public void disconnect() {
        post(() -> shadowOf(gatt).notifyDisconnection(ADDRESS));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
