/*
 * Drives one parking lock over Bluetooth. onCreate reads the lock entity from the launching
 * intent; initViews then binds the views, builds the BluetoothController with that lock's number
 * and a callback, and starts a Connect right away. Each button click stores the requested
 * operation in operationType, shows the loading dialog and calls bleOperate; if Bluetooth is off,
 * it first asks the user to enable it and replays the stored operation in onActivityResult. The
 * callback closes the dialog, stops the matching animation and sets the lock image from the lock's
 * status (1 raised, anything else lowered). A successful raise or lower also writes the new status
 * to the entity and to the server, while renaming is handed to Act_ParkingLockModifyName, whose
 * returned name updates the label.
 */
package com.norbenor.parkinglock.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.bean.ParkingLockListEntity;
import com.norbenor.parkinglock.bluetoothlibary.BluetoothController;
import com.norbenor.parkinglock.bluetoothlibary.MyBluetoothCallBack;
import com.norbenor.parkinglock.network.BaseEntity;
import com.norbenor.parkinglock.network.HttpRequestManager;
import com.norbenor.parkinglock.network.NetWorkCallBack;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.ui.dialog.LoadingDialog;
import com.norbenor.parkinglock.xutils.CommonUtils;
import com.norbenor.parkinglock.xutils.ToastUtil;

import java.util.HashMap;

/**
 * 车位地锁控制页面
 */
public class Act_ParkingLockController extends BaseActivity implements View.OnClickListener {

	private ImageView returnBtn; // 返回按钮
	private TextView titleBar; // 标题栏
	private TextView lockName; // 地锁名称
	private ImageView lockNameEditBtn; // 地锁名称编辑按钮
	private TextView lockNo; // 地锁编号
	private TextView lockBattaryNum; // 地锁剩余电量
	private ImageView lockBattaryRefreshBtn; // 地锁电量刷新按钮
	private ImageView lockAnimImg; // 地锁动画显示图片
	private ImageView lockBleUpBtn; // 车位锁升起蓝牙按钮
	private ImageView lockBleConnectBtn; // 车位锁连接蓝牙按钮
	private ImageView lockBleDownBtn; // 车位锁降落蓝牙按钮
	private Animation rotateAnim; // 电量刷新动画
	private AnimationDrawable upAnimation; // 升锁动画
	private AnimationDrawable downAnimation; // 降锁动画

	/**
	 * Lock passed in by the caller, or null when the intent carries none. Its lock number is read
	 * when the Bluetooth controller is built, and its status field chooses which still image is
	 * shown after an operation ends.
	 */
	private ParkingLockListEntity.ParkingLockEntity parkingLockEntity = null; // 车位地锁信息实体类

	/**
	 * Stays null when the Bluetooth system service is unavailable; every click handler checks it
	 * first and treats null as a phone without Bluetooth.
	 */
	private BluetoothAdapter bluetoothAdapter = null; // 蓝牙适配器
	private BluetoothController bluetoothController = null; // 蓝牙控制类
	/**
	 * Last operation the user asked for. It is set before bleOperate or before the
	 * enable-Bluetooth request, so onActivityResult can replay it once Bluetooth is on, and
	 * operationFail reads it because that callback receives only an error code and message.
	 */
	private BluetoothController.OperationType operationType = null; // 操作类型
	/**
	 * One dialog shared by all operations: shown before each bleOperate call, dismissed by the
	 * callbacks and again in onDestroy.
	 */
	private LoadingDialog bleLoadingDialog = null; // 蓝牙操作弹出框

	/**
	 * Differs from 201, the rename request, so onActivityResult can tell the two results apart.
	 */
	private static final int BLEKey_REQUESTCODE = 223; // 蓝牙开启请求码

	/** 初始化控件 */
	private void initViews() {
		returnBtn = (ImageView) findViewById(R.id.top_title_back);
		returnBtn.setOnClickListener(this);

		titleBar = (TextView) findViewById(R.id.top_title_title);
		titleBar.setText("示例地锁");

		bleLoadingDialog = new LoadingDialog(this);

		BluetoothManager bleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bleManager != null) {
			bluetoothAdapter = bleManager.getAdapter();
		}
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.battary_refresh_anim);
		rotateAnim.setInterpolator(new LinearInterpolator()); // 设置匀速运动
		upAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.parkinglock_up_anim_list);
		downAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.parkinglock_down_anim_list);

		lockName = (TextView) findViewById(R.id.parkingLock_controller_name);
		lockNameEditBtn = (ImageView) findViewById(R.id.parkingLock_controller_nameEditBtn);
		lockNameEditBtn.setOnClickListener(this);
		lockNo = (TextView) findViewById(R.id.parkingLock_controller_lockNo);
		lockBattaryNum = (TextView) findViewById(R.id.parkingLock_controller_battaryNum);
		lockBattaryRefreshBtn = (ImageView) findViewById(R.id.parkingLock_controller_refreshBattaryBtn);
		lockBattaryRefreshBtn.setOnClickListener(this);
		lockAnimImg = (ImageView) findViewById(R.id.parkingLock_controller_animImg);
		lockBleUpBtn = (ImageView) findViewById(R.id.parkingLock_controller_bleUpBtn);
		lockBleUpBtn.setOnClickListener(this);
		lockBleConnectBtn = (ImageView) findViewById(R.id.parkingLock_controller_bleConnectBtn);
		lockBleConnectBtn.setOnClickListener(this);
		lockBleDownBtn = (ImageView) findViewById(R.id.parkingLock_controller_bleDownBtn);
		lockBleDownBtn.setOnClickListener(this);

		// The controller takes the lock number at construction, so parkingLockEntity must already
		// be set; onCreate reads it before calling initViews. A null entity passes a null lock
		// number, and the code further down then shows an exit dialog instead of connecting.
		bluetoothController = new BluetoothController(Act_ParkingLockController.this,
				parkingLockEntity != null ? parkingLockEntity.getLockNo() : null, new MyBluetoothCallBack() {

					/**
					 * 蓝牙控制成功回调
					 * 
					 * @param operationType
					 *            操作类型
					 * @param value
					 *            操作类型的对应值，operationType为Power时为电池电量值
					 */
					@Override
					public void operationSuccess(BluetoothController.OperationType operationType, String value) {
						if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
							bleLoadingDialog.dismiss();
						}
						// Here operationType is the callback's own parameter, which hides the
						// activity field of the same name.
						switch (operationType) {
							case Power:
								lockBattaryRefreshBtn.clearAnimation();
								// Falls back to the raw string when parsing fails: for example
								// "85" is parsed to 85.0 and formatted by CommonUtils, while a
								// non-numeric value throws, is logged, and is shown unchanged.
								String lockPowerVal = value;
								try {
									Double powerVal = Double.parseDouble(value);
									lockPowerVal = CommonUtils.doubleConvertStr(powerVal);
								} catch (Exception e) {
									e.printStackTrace();
								}
								lockBattaryNum.setText("剩余电量：" + lockPowerVal + "%");
								ToastUtil.showShortCenter("获取车位锁电量成功");
								break;
							case Up:
								stopUpAnim();
								// Stopping a frame animation leaves it on whatever frame it
								// reached, so the final raised image is set explicitly.
								lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
								// Keeps the new state (1 = raised) for the failure paths' icon and
								// reports it to the server.
								parkingLockEntity.setStatus(1);
								updateLockStatus(1);
								ToastUtil.showShortCenter("车位锁升起成功");
								break;
							case Down:
								stopDownAnim();
								lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
								// Keeps and reports the lowered state (0), as with Up.
								parkingLockEntity.setStatus(0);
								updateLockStatus(0);
								ToastUtil.showShortCenter("车位锁降下成功");
								break;
							default:
								// Any other type, such as Connect, stops all three animations and
								// restores the image from the stored status.
								stopUpAnim();
								stopDownAnim();
								lockBattaryRefreshBtn.clearAnimation();
								if (parkingLockEntity != null && parkingLockEntity.getStatus() == 1) {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
								} else {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
								}
								ToastUtil.showShortCenter("车位锁操作类型错误");
								break;

						}
					}

					/**
					 * 蓝牙操作失败回调
					 * 
					 * @param errCode
					 *            错误类型码
					 * @param errMsg
					 *            错误信息。
					 */
					@Override
					public void operationFail(int errCode, String errMsg) {
						Log.w("LockController", "operationFail=>errCode:" + errCode + ",errMsg:" + errMsg);
						if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
							bleLoadingDialog.dismiss();
						}

						// Switches on the activity's operationType field, the operation most
						// recently requested, since this callback is given no operation type.
						switch (operationType) {
							case Power:
								lockBattaryRefreshBtn.clearAnimation();
								ToastUtil.showShortCenter("获取车位锁电量失败");
								break;
							case Up:
								stopUpAnim();
								// On failure the icon falls back to the last known status: 1
								// shows the raised frame, anything else shows the lowered frame.
								if (parkingLockEntity != null && parkingLockEntity.getStatus() == 1) {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
								} else {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
								}
								ToastUtil.showShortCenter("车位锁升起失败");
								break;
							case Down:
								// Same status fallback as Up: a failed lower keeps the image of
								// the state last confirmed.
								stopDownAnim();
								if (parkingLockEntity != null && parkingLockEntity.getStatus() == 1) {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
								} else {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
								}
								ToastUtil.showShortCenter("车位锁降下失败");
								break;
							default:
								stopUpAnim();
								stopDownAnim();
								lockBattaryRefreshBtn.clearAnimation();
								if (parkingLockEntity != null && parkingLockEntity.getStatus() == 1) {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
								} else {
									lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
								}
								ToastUtil.showShortCenter("车位锁操作类型错误");
								break;
						}

					}

					@Override
					public void bleOpen() {
						// 手机蓝牙开启 这里不做处理
					}

					@Override
					public void bleClose() {
						// 手机蓝牙关闭
						if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
							bleLoadingDialog.dismiss();
						}
						ToastUtil.showShortCenter("蓝牙关闭，无法操作");
					}

					@Override
					public void bleConnectSuccess() {
						// 车位锁蓝牙连接成功
						if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
							bleLoadingDialog.dismiss();
						}
						ToastUtil.showShortCenter("车位锁已连接");
					}

					@Override
					public void bleConnectFail(int error, String errMsg) {
						Log.w("LockController", "bleConnectFail=>errCode:" + error + ",errMsg:" + errMsg);
						if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
							bleLoadingDialog.dismiss();
						}
						ToastUtil.showShortCenter("车位锁连接失败");
					}
				});

		// Needs both an entity and a non-empty lock number; otherwise a non-cancelable dialog
		// offers only closing the screen.
		if (parkingLockEntity != null && !TextUtils.isEmpty(parkingLockEntity.getLockNo())) {
			lockName.setText(parkingLockEntity.getLockName());
			lockNo.setText("编号：" + parkingLockEntity.getLockNo());
			// Status 1 shows the raised frame and any other value the lowered one, the same rule
			// the callbacks use.
			if (parkingLockEntity.getStatus() == 1) {
				lockAnimImg.setImageResource(R.drawable.parkinglock_anim_01);
			} else {
				lockAnimImg.setImageResource(R.drawable.parkinglock_anim_06);
			}
			// Without an adapter nothing is attempted here and no message is shown; only the click
			// handlers report a phone without Bluetooth.
			if (bluetoothAdapter != null) {
				// 默认执行连接蓝牙操作
				operationType = BluetoothController.OperationType.Connect;
				if (bluetoothAdapter.isEnabled()) {
					if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
						bleLoadingDialog.show();
					}
					bluetoothController.bleOperate(BluetoothController.OperationType.Connect);
				} else {
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, BLEKey_REQUESTCODE);
				}
			}
		} else {
			new AlertDialog.Builder(this).setCancelable(false).setMessage("获取地锁数据失败，请退出后重试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkinglock_controller);
		// Must come before initViews, which reads parkingLockEntity to build the controller and
		// fill the labels.
		if (getIntent() != null) {
			parkingLockEntity = getIntent().getParcelableExtra("parkingLockEntity");
		}
		initViews();
	}

	/**
	 * 更新地锁状态
	 * 
	 * @param lockStatus
	 *            地锁状态(1:升起;0:降下)
	 */
	private void updateLockStatus(int lockStatus) {
		// Sends lockId and the new status (1 raised, 0 lowered) to the server. The callback
		// supplies no dialog and ignores both success and failure, so the local status set just
		// before this call stays whatever the server answers.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("lockId", String.valueOf(parkingLockEntity.getLockId()));
		paramMap.put("status", String.valueOf(lockStatus));
		HttpRequestManager.postRequest(URLConstant.UPDATE_LOCK_STATUS, paramMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public Dialog getDialog() {
				return null;
			}

			@Override
			public void doSuccess(BaseEntity entity) {
			}

			@Override
			public void doFailure(int errCode, String errName, String errMessage) {
			}
		}.setRequestUrl(URLConstant.UPDATE_LOCK_STATUS));
	}

	/** 开始升锁动画 */
	private void startUpAnim() {
		// The isRunning check keeps a second tap from restarting the animation; the drawable is
		// put on the image before start so its frames show in lockAnimImg.
		if (upAnimation != null && !upAnimation.isRunning()) {
			lockAnimImg.setImageDrawable(upAnimation);
			upAnimation.start();
		}
	}

	/** 停止升锁动画 */
	private void stopUpAnim() {
		// Only stops the frames; the image keeps the animation drawable until a callback sets a
		// still frame.
		if (upAnimation != null && upAnimation.isRunning()) {
			upAnimation.stop();
		}
	}

	/** 开始降锁动画 */
	private void startDownAnim() {
		if (downAnimation != null && !downAnimation.isRunning()) {
			lockAnimImg.setImageDrawable(downAnimation);
			downAnimation.start();
		}
	}

	/** 停止降锁动画 */
	private void stopDownAnim() {
		if (downAnimation != null && downAnimation.isRunning()) {
			downAnimation.stop();
		}
	}

	@Override
	public void onClick(View view) {
		// Every Bluetooth button follows the same order: record operationType, then either show
		// the dialog, call bleOperate and start that button's animation, or ask the system to
		// enable Bluetooth and leave the rest to onActivityResult.
		switch (view.getId()) {
			case R.id.top_title_back:
				finish();
				break;
			case R.id.parkingLock_controller_nameEditBtn:
				if (parkingLockEntity != null) {
					Intent intent = new Intent(this, Act_ParkingLockModifyName.class);
					intent.putExtra("lockId", parkingLockEntity.getLockId());
					// 201 is matched with result code 202 from the rename screen in
					// onActivityResult.
					startActivityForResult(intent, 201);
				}

				break;
			case R.id.parkingLock_controller_refreshBattaryBtn:
				if (bluetoothAdapter != null) {
					operationType = BluetoothController.OperationType.Power;
					if (bluetoothAdapter.isEnabled()) {
						if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
							bleLoadingDialog.show();
						}
						bluetoothController.bleOperate(BluetoothController.OperationType.Power);
						if (rotateAnim != null) {
							// The spinning refresh icon is stopped by clearAnimation in the Power
							// branch of the success or failure callback.
							lockBattaryRefreshBtn.startAnimation(rotateAnim);
						}
					} else {
						Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(intent, BLEKey_REQUESTCODE);
					}
				} else {
					ToastUtil.showShortCenter("该手机不支持蓝牙功能");
				}
				break;
			case R.id.parkingLock_controller_bleConnectBtn:
				if (bluetoothAdapter != null) {
					operationType = BluetoothController.OperationType.Connect;
					if (bluetoothAdapter.isEnabled()) {
						if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
							bleLoadingDialog.show();
						}
						bluetoothController.bleOperate(BluetoothController.OperationType.Connect);
					} else {
						Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(intent, BLEKey_REQUESTCODE);
					}
				} else {
					ToastUtil.showShortCenter("该手机不支持蓝牙功能");
				}
				break;
			case R.id.parkingLock_controller_bleUpBtn:
				if (bluetoothAdapter != null) {
					operationType = BluetoothController.OperationType.Up;
					if (bluetoothAdapter.isEnabled()) {
						if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
							bleLoadingDialog.show();
						}
						bluetoothController.bleOperate(BluetoothController.OperationType.Up);
						// The animation starts after the command is sent; the callback stops it
						// and sets the final frame.
						startUpAnim();
					} else {
						Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(intent, BLEKey_REQUESTCODE);
					}
				} else {
					ToastUtil.showShortCenter("该手机不支持蓝牙功能");
				}
				break;
			case R.id.parkingLock_controller_bleDownBtn:
				if (bluetoothAdapter != null) {
					operationType = BluetoothController.OperationType.Down;
					if (bluetoothAdapter.isEnabled()) {
						if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
							bleLoadingDialog.show();
						}
						bluetoothController.bleOperate(BluetoothController.OperationType.Down);
						startDownAnim();
					} else {
						Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(intent, BLEKey_REQUESTCODE);
					}
				} else {
					ToastUtil.showShortCenter("该手机不支持蓝牙功能");
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 202 is the result code the rename screen sets after a successful save; an empty name
		// leaves the label unchanged.
		if (requestCode == 201 && resultCode == 202) {
			if (data != null) {
				String lockNameStr = data.getStringExtra("lockName");
				if (!TextUtils.isEmpty(lockNameStr)) {
					lockName.setText(lockNameStr);
				}
			}

		}

		if (requestCode == BLEKey_REQUESTCODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Replays the stored operation: shows the dialog, starts the animation that
				// matches it (Connect has none and falls to default), then calls bleOperate with
				// the same type.
				if (operationType != null) {
					if (bleLoadingDialog != null && !bleLoadingDialog.isShowing()) {
						bleLoadingDialog.show();
					}
					switch (operationType) {
						case Power:
							if (rotateAnim != null) {
								lockBattaryRefreshBtn.startAnimation(rotateAnim);
							}
							break;
						case Up:
							startUpAnim();
							break;
						case Down:
							startDownAnim();
							break;
						default:
							break;
					}
					bluetoothController.bleOperate(operationType);
				}

			} else {
				// Any result other than RESULT_OK, such as the user declining, skips the replay
				// and only shows this toast; operationType keeps its value.
				ToastUtil.showShortCenter("蓝牙关闭，无法操作");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing first keeps the dialog window from outliving the activity.
		if (bleLoadingDialog != null && bleLoadingDialog.isShowing()) {
			bleLoadingDialog.dismiss();
		}

		if (bluetoothController != null) {
			// Releases the controller's Bluetooth resources and drops the reference before
			// super.onDestroy runs.
			bluetoothController.releaseResource();
			bluetoothController = null;
		}
		super.onDestroy();
	}
}
