/*
 * Lets the user rename one lock and hands the new name back to the calling screen. onCreate reads
 * lockId from the intent (-1 when absent, which brings up an exit dialog), opens the keyboard on
 * the name field and attaches a watcher that deletes emoji as they are typed. Saving posts lockId
 * and the trimmed name through updateLockName; on success the name is returned with result code
 * 202 and the screen finishes.
 */
package com.norbenor.parkinglock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenor.parkinglock.R;
import com.norbenor.parkinglock.network.BaseEntity;
import com.norbenor.parkinglock.network.HttpRequestManager;
import com.norbenor.parkinglock.network.NetWorkCallBack;
import com.norbenor.parkinglock.network.URLConstant;
import com.norbenor.parkinglock.ui.BaseActivity;
import com.norbenor.parkinglock.ui.dialog.LoadingDialog;
import com.norbenor.parkinglock.xutils.ToastUtil;

import java.util.HashMap;

/**
 * 更改车位锁名称页面
 */
public class Act_ParkingLockModifyName extends BaseActivity {
	private ImageView returnBtn; // 返回按钮
	private TextView titleBar; // 标题栏
	private TextView saveBtn; // 保存按钮
	private EditText editText; // 车位锁名显示框

	/**
	 * -1 marks a missing id; onCreate checks for it after the views are set up.
	 */
	private long lockId = -1; // 车位锁编号
	private LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkinglock_modifyname);
		if (getIntent() != null) {
			lockId = getIntent().getLongExtra("lockId", -1);
		}
		returnBtn = (ImageView) findViewById(R.id.top_title_back);
		titleBar = (TextView) findViewById(R.id.top_title_title);
		titleBar.setText("示例地锁");
		loadingDialog = new LoadingDialog(this);
		editText = (EditText) findViewById(R.id.parkingLock_modifyName_editText);
		showSystemKeyBoard(editText); // 打开系统键盘

		saveBtn = (TextView) findViewById(R.id.parkingLock_modifyName_saveBtn);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Index of the character just before the cursor. The check needs position > 0
				// because the deleted pair spans position-1 and position; a flagged char at index
				// 0 is left alone. For example, typing a pair into indices 3 and 4 puts the cursor
				// at 5, so position is 4, the low half of the pair.
				int position = editText.getSelectionEnd() - 1;
				if (position > 0 && isEmojiCharacter(s.charAt(position))) {
					// Removes the two chars that end at the cursor, the surrogate pair just typed.
					editText.getText().delete(position - 1, position + 1);
				}
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lockNameStr = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(lockNameStr)) {
					updateLockName(lockNameStr);
				} else {
					ToastUtil.showShortCenter("地锁名称不能为空");
				}
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Checked after the views are set up, so the screen is built before the dialog forces the
		// user out.
		if (lockId == -1) {
			new AlertDialog.Builder(this).setCancelable(false).setMessage("获取地锁信息失败，请退出后重试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create().show();
		}
	}

	/**
	 * 更改地锁名称
	 * 
	 * @param lockName
	 *            地锁名称
	 */
	private void updateLockName(final String lockName) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("lockId", String.valueOf(lockId));
		paramMap.put("lockName", lockName);

		// The loading dialog is handed to the network callback through getDialog.
		HttpRequestManager.postRequest(URLConstant.UPDATE_LOCK_NAME, paramMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public Dialog getDialog() {
				return loadingDialog;
			}

			@Override
			public void doSuccess(BaseEntity entity) {
				// Shows the server's message even on success.
				ToastUtil.showShortCenter(entity.getErrorMessage());
				Intent intent = new Intent();
				intent.putExtra("lockName", lockName);
				// 202 pairs with request code 201 in the lock controller screen, which puts this
				// name on its label.
				setResult(202, intent);
				finish();

			}

			@Override
			public void doFailure(int errCode, String errName, String errMessage) {
				ToastUtil.showShortCenter(errMessage);
			}
		}.setRequestUrl(URLConstant.UPDATE_LOCK_NAME));
	}

	/**
	 * 判断是否是emoji表情
	 */
	private boolean isEmojiCharacter(char codePoint) {
		// Returns true for any char outside the ranges listed here: surrogate halves
		// 0xD800–0xDFFF, which encode characters beyond the Basic Multilingual Plane such as most
		// emoji; control chars other than NUL, tab, newline and carriage return; and 0xFFFE and
		// 0xFFFF. For example 'A' (0x41) gives false, while the high surrogate 0xD83D gives true.
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
	}
}
