/*
 * Stand-in for the FastBle library (com.clj.fastble), which the registry does not serve: only the
 * members the app calls, each doing its work through android.bluetooth. It connects with
 * connectGatt and discovers the services, enables notifications by writing the characteristic's
 * client configuration descriptor, and writes characteristics one request at a time, as GATT
 * allows. The app's callbacks run on the main thread and report what the Bluetooth stack reported.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Map<String, Connection> connections = new HashMap<>();
    private Application context;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        bleDevice.getDevice().connectGatt(context, false, connection);
    }

    public int getConnectState(BleDevice bleDevice) {
        return connected(bleDevice) != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    /** The device's connection, or null when it is not connected. */
    private Connection connected(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    public void notify(BleDevice bleDevice, final String uuidService, final String uuidNotify, final BleNotifyCallback callback) {
        final Connection connection = connected(bleDevice);
        if (connection == null) {
            callback.onNotifyFailure(new BleException("not connected"));
            return;
        }
        connection.enqueue(() -> {
            connection.notifyCallback = callback;
            BluetoothGattCharacteristic characteristic = connection.characteristic(uuidService, uuidNotify);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)
                    || !descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    || !connection.gatt.writeDescriptor(descriptor)) {
                callback.onNotifyFailure(new BleException("cannot enable notifications of " + uuidNotify));
                connection.next();
            }
        });
    }

    public void write(BleDevice bleDevice, final String uuidService, final String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        final Connection connection = connected(bleDevice);
        if (connection == null) {
            callback.onWriteFailure(new BleException("not connected"));
            return;
        }
        connection.enqueue(() -> {
            connection.writeCallback = callback;
            BluetoothGattCharacteristic characteristic = connection.characteristic(uuidService, uuidWrite);
            // The data goes out in one request, whereas FastBle's write by default splits data
            // longer than 20 bytes into packets.
            if (characteristic == null || !characteristic.setValue(data) || !connection.gatt.writeCharacteristic(characteristic)) {
                callback.onWriteFailure(new BleException("cannot write " + uuidWrite));
                connection.next();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One device's connection; its request queue and callbacks are only touched on the main thread. */
    private static class Connection extends BluetoothGattCallback {
        private final BleDevice device;
        private final BleGattCallback gattCallback;
        private final ArrayDeque<Runnable> requests = new ArrayDeque<>();
        private BluetoothGatt gatt;
        private volatile boolean connected;
        private BleNotifyCallback notifyCallback;
        private BleWriteCallback writeCallback;

        Connection(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        /** Runs the request when none is in flight; else after those before it have finished. */
        void enqueue(Runnable request) {
            requests.add(request);
            if (requests.size() == 1) {
                request.run();
            }
        }

        /** The request in flight has finished: start the next one. */
        void next() {
            requests.poll();
            if (!requests.isEmpty()) {
                requests.peek().run();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            this.gatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                return;
            }
            final boolean wasConnected = connected;
            connected = false;
            gatt.close();
            post(() -> {
                requests.clear();
                if (wasConnected) {
                    // This stub has no disconnect call, so a drop is always reported as not
                    // active, unlike FastBle after its own disconnect().
                    gattCallback.onDisConnected(false, device, gatt, status);
                } else {
                    gattCallback.onConnectFail(device, new BleException("connection failed, status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                post(() -> gattCallback.onConnectFail(device, new BleException("service discovery failed, status " + status)));
                return;
            }
            connected = true;
            post(() -> gattCallback.onConnectSuccess(device, gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(new BleException("enabling notifications failed, status " + status));
                }
                next();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue().clone();
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Always reports packet 1 of 1, because this stub never splits the data.
                    writeCallback.onWriteSuccess(1, 1, value);
                } else {
                    writeCallback.onWriteFailure(new BleException("write failed, status " + status));
                }
                next();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            post(() -> {
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }
}
