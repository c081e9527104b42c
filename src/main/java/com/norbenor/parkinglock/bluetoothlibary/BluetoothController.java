/*
 * Runs every lock operation through one state machine on the main thread. bleOperate records the
 * request in pending and starts a name-filtered LE scan, and the first scan result opens a GATT
 * connection. The GATT callbacks then go through connection, service discovery and the
 * notification descriptor write, and only after that is connected set and pending run. write sends
 * a two-byte command and arms a reply timeout that onReply cancels when a matching notification
 * arrives. Setup failures all end in connectFailed, and releaseResource must undo the
 * constructor's receiver registration.
 */
package com.norbenor.parkinglock.bluetoothlibary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

/**
 * Talks to one parking lock over Bluetooth LE: finds the lock advertising its number by an LE
 * scan, connects over GATT, enables the lock's notifications and writes one command per
 * operation. Every result reaches the callback on the main thread.
 */
public class BluetoothController {

    /**
     * Connect only sets up the link; Power, Up and Down each also send one command and await its
     * reply.
     */
    public enum OperationType {
        Connect, Power, Up, Down
    }

    /** The lock's service: commands are written to WRITE_UUID, replies notified on NOTIFY_UUID. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A command is {HEAD, CMD_*}; a reply is {HEAD, CMD_*, result, value}. */
    public static final byte HEAD = (byte) 0xA5;
    public static final byte CMD_POWER = 0x01;
    public static final byte CMD_UP = 0x02;
    public static final byte CMD_DOWN = 0x03;
    /** Reply result: anything else is the lock's refusal code. For CMD_POWER, value is the battery level. */
    public static final byte RESULT_OK = 0x00;

    /**
     * Codes passed to bleConnectFail and operationFail; a refusal passes the lock's own result
     * byte instead.
     */
    public static final int ERROR_BLE_UNAVAILABLE = 1;
    public static final int ERROR_NOT_FOUND = 2;
    public static final int ERROR_CONNECT = 3;
    public static final int ERROR_NO_SERVICE = 4;
    public static final int ERROR_WRITE = 5;
    public static final int ERROR_TIMEOUT = 6;

    /**
     * Milliseconds. The connect timeout covers scan, connection, discovery and the descriptor
     * write; the reply timeout covers one command.
     */
    private static final long CONNECT_TIMEOUT = 10000;
    private static final long REPLY_TIMEOUT = 5000;

    private final Context context;
    private final String lockNo;
    private final MyBluetoothCallBack callBack;
    /**
     * Scan and GATT callbacks arrive off the main thread; each is reposted here so they change the
     * fields one at a time, in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;

    private BluetoothLeScanner scanner;
    private boolean scanning;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean connected;
    /** The operation to run once connected (Connect: none). */
    private OperationType pending;
    /** The operation whose reply is awaited. */
    private OperationType awaiting;

    /**
     * Still scanning after 10000 ms means no device advertised the lock number (ERROR_NOT_FOUND);
     * otherwise the lock was found but setup did not finish (ERROR_TIMEOUT).
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            connectFailed(scanning ? ERROR_NOT_FOUND : ERROR_TIMEOUT, scanning ? "lock " + lockNo + " not found" : "connection timed out");
        }
    };

    /**
     * Clearing awaiting makes onReply drop a late reply; the connection is left open.
     */
    private final Runnable replyTimeout = new Runnable() {
        @Override
        public void run() {
            awaiting = null;
            callBack.operationFail(ERROR_TIMEOUT, "no reply from the lock");
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                callBack.bleOpen();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                handler.removeCallbacks(connectTimeout);
                handler.removeCallbacks(replyTimeout);
                scanning = false;
                awaiting = null;
                pending = null;
                closeGatt();
                callBack.bleClose();
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first result counts: later results posted before the scan stopped
                    // find scanning false.
                    if (!scanning) {
                        return;
                    }
                    stopScan();
                    // Assigned at once, so this connection's callbacks pass the g != gatt checks
                    // and bleOperate sees a setup in progress.
                    gatt = result.getDevice().connectGatt(context, false, gattCallback);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectFailed(ERROR_NOT_FOUND, "scan failed");
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A callback from a connection already closed, with gatt nulled or replaced,
                    // is ignored.
                    if (g != gatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!g.discoverServices()) {
                            connectFailed(ERROR_NO_SERVICE, "service discovery failed");
                        }
                    } else if (connected) {
                        connected = false;
                        closeGatt();
                    } else {
                        connectFailed(ERROR_CONNECT, "connection failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // The discovery status is not checked; a missing service or characteristic is
                    // caught by the null checks instead.
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                    writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                    BluetoothGattDescriptor ccc = notify == null ? null : notify.getDescriptor(CCC_UUID);
                    // Notifications need two steps: setCharacteristicNotification lets this phone
                    // deliver them, and the CCC descriptor write below asks the lock to send them.
                    if (writeCharacteristic == null || ccc == null || !g.setCharacteristicNotification(notify, true)) {
                        connectFailed(ERROR_NO_SERVICE, "not a parking lock");
                        return;
                    }
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(ccc)) {
                        connectFailed(ERROR_NO_SERVICE, "notifications could not be enabled");
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectFailed(ERROR_NO_SERVICE, "notifications could not be enabled");
                        return;
                    }
                    // Setup is complete only here, so the connect timeout is cancelled here and
                    // not on connection.
                    handler.removeCallbacks(connectTimeout);
                    connected = true;
                    OperationType operation = pending;
                    pending = null;
                    // A pending Power, Up or Down is sent now; with nothing pending, or a pending
                    // Connect, bleConnectSuccess is reported.
                    if (operation == null || operation == OperationType.Connect) {
                        callBack.bleConnectSuccess();
                    } else {
                        write(operation);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Read on the binder thread before posting, so the runnable holds this notification's
            // bytes.
            final byte[] reply = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onReply(reply);
                }
            });
        }
    };

    public BluetoothController(Context context, String lockNo, MyBluetoothCallBack callBack) {
        this.context = context;
        this.lockNo = lockNo;
        this.callBack = callBack;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        // Stays registered for the controller's life; releaseResource unregisters it.
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Connect connects (or reports the live connection); the others connect first when needed,
     * then send their command.
     */
    public void bleOperate(OperationType operationType) {
        // On a live link Connect answers at once, and the other operations are written without
        // reconnecting.
        if (connected) {
            if (operationType == OperationType.Connect) {
                callBack.bleConnectSuccess();
            } else {
                write(operationType);
            }
            return;
        }
        // Only the latest request is kept: Up then Down during setup runs just Down, and Up gets
        // no callback.
        pending = operationType;
        if (scanning || gatt != null) {
            return;
        }
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            connectFailed(ERROR_BLE_UNAVAILABLE, "Bluetooth is off");
            return;
        }
        // The timeout is armed before the scan starts, so a scan that never reports anything still
        // fails after 10000 ms.
        scanner = adapter.getBluetoothLeScanner();
        scanning = true;
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        ScanFilter filter = new ScanFilter.Builder().setDeviceName(lockNo).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    private void write(OperationType operationType) {
        byte command;
        // Connect never reaches here, because both callers send it to bleConnectSuccess; default
        // therefore means Down.
        switch (operationType) {
            case Power:
                command = CMD_POWER;
                break;
            case Up:
                command = CMD_UP;
                break;
            default:
                command = CMD_DOWN;
                break;
        }
        awaiting = operationType;
        handler.postDelayed(replyTimeout, REPLY_TIMEOUT);
        writeCharacteristic.setValue(new byte[]{HEAD, command});
        // A refused write undoes awaiting and the timer, so the caller gets ERROR_WRITE and no
        // later timeout as well.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            handler.removeCallbacks(replyTimeout);
            awaiting = null;
            callBack.operationFail(ERROR_WRITE, "the command could not be written");
        }
    }

    private void onReply(byte[] reply) {
        // Stray notifications are dropped: nothing awaited, fewer than four bytes, or a wrong
        // header.
        if (awaiting == null || reply == null || reply.length < 4 || reply[0] != HEAD) {
            return;
        }
        OperationType operation = awaiting;
        byte expected = operation == OperationType.Power ? CMD_POWER : operation == OperationType.Up ? CMD_UP : CMD_DOWN;
        // A reply for another command, such as {A5, 02, ...} while Power is awaited, is ignored
        // and the timer keeps running.
        if (reply[1] != expected) {
            return;
        }
        handler.removeCallbacks(replyTimeout);
        awaiting = null;
        if (reply[2] == RESULT_OK) {
            // Power's value byte is read unsigned: 0x50 gives "80", and 0xC8 gives "200" rather
            // than -56. Up and Down succeed with an empty string.
            callBack.operationSuccess(operation, operation == OperationType.Power ? String.valueOf(reply[3] & 0xff) : "");
        } else {
            callBack.operationFail(reply[2], "the lock refused the command");
        }
    }

    private void connectFailed(int code, String msg) {
        // Tears down in order (timer, scan, connection), then reports bleConnectFail, and also
        // operationFail when the pending request was a command, so a failed Up yields two
        // callbacks.
        handler.removeCallbacks(connectTimeout);
        stopScan();
        closeGatt();
        OperationType operation = pending;
        pending = null;
        callBack.bleConnectFail(code, msg);
        if (operation != null && operation != OperationType.Connect) {
            callBack.operationFail(code, msg);
        }
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            // The scanner is only told to stop while the adapter is on; scanning is cleared either
            // way.
            if (adapter != null && adapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    private void closeGatt() {
        // Nulling gatt makes callbacks still queued for the old connection fail their g != gatt
        // checks.
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Stops scanning, closes the connection and unregisters the Bluetooth state receiver.
     */
    public void releaseResource() {
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(replyTimeout);
        stopScan();
        closeGatt();
        // Call once: a second unregisterReceiver on the same receiver throws
        // IllegalArgumentException.
        context.unregisterReceiver(stateReceiver);
    }
}
