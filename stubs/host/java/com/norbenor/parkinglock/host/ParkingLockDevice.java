// Stand-in for a parking lock device (hardware, not to be had here): advertises its lock number
// and answers BluetoothController's commands through Robolectric's Bluetooth shadows, keeping a
// raised/lowered state and a battery level.
package com.norbenor.parkinglock.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.norbenor.parkinglock.bluetoothlibary.BluetoothController;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;

public class ParkingLockDevice {

    private final BluetoothDevice device;
    private int status;
    private int battery;
    private boolean refuse;

    /**
     * A lock in reach of the phone's (enabled) adapter: found by a scan for its number.
     */
    public ParkingLockDevice(String lockNo, String address, int status, int battery) {
        this.status = status;
        this.battery = battery;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(lockNo);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        byte[] name = lockNo.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[name.length + 2];
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = 0x09; // complete local name
        System.arraycopy(name, 0, advertisement, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime()));
    }

    /** From now on every command is answered with a refusal. */
    public void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    public int getStatus() {
        return status;
    }

    private void onNewGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothController.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothController.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(BluetoothController.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothController.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        // The lock's side of the link: it sees each written command and notifies its reply.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                byte[] reply = answer(characteristic.getValue());
                if (reply != null) {
                    notify.setValue(reply);
                    app.onCharacteristicChanged(g, notify, reply);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private byte[] answer(byte[] command) {
        if (command == null || command.length < 2 || command[0] != BluetoothController.HEAD) {
            return null;
        }
        if (refuse) {
            return new byte[]{BluetoothController.HEAD, command[1], 0x01, 0};
        }
        if (command[1] == BluetoothController.CMD_UP) {
            status = 1;
        } else if (command[1] == BluetoothController.CMD_DOWN) {
            status = 0;
        } else if (command[1] != BluetoothController.CMD_POWER) {
            return null;
        }
        return new byte[]{BluetoothController.HEAD, command[1], BluetoothController.RESULT_OK, (byte) battery};
    }
}
