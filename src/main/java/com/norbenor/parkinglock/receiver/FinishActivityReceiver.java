/*
 * Closes activities on a broadcast. BaseActivity registers the one shared instance from
 * getInstance in each activity's onCreate. A broadcast built by getSendBroadcastReceiverIntent
 * therefore reaches onReceive once per registered activity, with that activity as the context.
 * Each of them finishes, except Act_Main when the extra is true.
 */
package com.norbenor.parkinglock.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norbenor.parkinglock.ui.activity.Act_Main;

/**
 * <p/>
 * 是否关闭activity,不关闭mainActivity
 */
public class FinishActivityReceiver extends BroadcastReceiver {
	public static final String INTENT_FILTER = "com.norbenor.carrental.receiver.finish_activity";
	/**
	 * 不关闭mainActivity的key
	 */
	public static final String KEY_DONT_FINISH_MAINACTIVITY="key_dont_finish_MainActivity";
	private static FinishActivityReceiver mFinishActivityReceiver;

	public static IntentFilter getBroadcastReceiverIntentFilter(){
		return new IntentFilter(INTENT_FILTER);
	}

	public static Intent getSendBroadcastReceiverIntent(boolean isDontFinishMainActivity){
		Intent intent=new Intent(INTENT_FILTER);
		intent.putExtra(KEY_DONT_FINISH_MAINACTIVITY,isDontFinishMainActivity);
		return intent;
	}

	/**
	 * Created lazily on the first call and reused afterwards, so every registration uses the same
	 * object.
	 */
	public static FinishActivityReceiver getInstance(){
		if (mFinishActivityReceiver==null){
			mFinishActivityReceiver=new FinishActivityReceiver();
		}
		return mFinishActivityReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as false, so a plain broadcast on this action finishes Act_Main
		// too.
		boolean isDontFinish=intent.getBooleanExtra(KEY_DONT_FINISH_MAINACTIVITY, false);
		if (isDontFinish&& context instanceof Act_Main){
			// 保留mainActivity
		}else if (context instanceof Activity){
			((Activity)context).finish();
		}
	}
}
