/*
 * Models a server response that carries a list of parking locks on top of the base entity's
 * fields. Each lock holds an id, name, number and status and can travel through an Android Parcel.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them (long,
 * string, string, int), or every later value shifts.
 */
package com.norbenor.parkinglock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbenor.parkinglock.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ParkingLockListEntity extends BaseEntity {

    private List<ParkingLockEntity> data;

    /**
     * Never returns null. When no data is set, each call returns a new empty list, so items added
     * to that list are not kept.
     */
    public List<ParkingLockEntity> getData() {
        if (data == null) {
            return new ArrayList<>();
        }
        return data;
    }

    public static class ParkingLockEntity implements Parcelable {

        private long lockId;
        private String lockName;
        private String lockNo;
        /** 1 升起，其他为落下 */
        private int status;

        /**
         * Reads lockId, lockName, lockNo, then status, mirroring writeToParcel.
         */
        protected ParkingLockEntity(Parcel in) {
            lockId = in.readLong();
            lockName = in.readString();
            lockNo = in.readString();
            status = in.readInt();
        }

        public long getLockId() {
            return lockId;
        }

        public String getLockName() {
            return lockName;
        }

        public String getLockNo() {
            return lockNo;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(lockId);
            dest.writeString(lockName);
            dest.writeString(lockNo);
            dest.writeInt(status);
        }

        /**
         * Android uses this static CREATOR to rebuild locks and arrays of locks from a Parcel.
         */
        public static final Creator<ParkingLockEntity> CREATOR = new Creator<ParkingLockEntity>() {
            @Override
            public ParkingLockEntity createFromParcel(Parcel in) {
                return new ParkingLockEntity(in);
            }

            @Override
            public ParkingLockEntity[] newArray(int size) {
                return new ParkingLockEntity[size];
            }
        };
    }

}
