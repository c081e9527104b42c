/*
 * Callback contract for Bluetooth on/off changes, connection success or failure, and operation
 * results, where each failure carries an error code and a message.
 */
package com.norbenor.parkinglock.bluetoothlibary;

public interface MyBluetoothCallBack {
    void bleOpen();

    void bleClose();

    void bleConnectSuccess();

    void bleConnectFail(int errorCode, String msg);

    void operationSuccess(BluetoothController.OperationType operationType, String data);

    void operationFail(int errorCode, String msg);
}
