package com.norbenor.parkinglock.xutils;

import android.os.CountDownTimer;

/**
 * Counts down on the main thread: onTick every interval, onFinish at the end.
 */
public abstract class CountDownTimerUtil extends CountDownTimer {

    /**
     * Both in milliseconds; subclasses supply onTick and onFinish, and start() begins the count.
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
