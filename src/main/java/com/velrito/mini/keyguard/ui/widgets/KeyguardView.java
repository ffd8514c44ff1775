/*
 * Builds the unlock view: a clock and date refreshed every second, plus either a four-digit keypad
 * (mode NUMBER) or a tap-to-unlock arrow (any other mode). Key taps build up mInput. At four
 * digits, checkPassword compares it with the stored password or, in new-password mode, asks for it
 * twice and saves it. Results reach the owner only through the listener's onFinish and
 * onToastMessage. The owner must call cancelTimer when discarding the view, because the clock
 * keeps reposting itself to the handler.
 */
package com.velrito.mini.keyguard.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.preferences.KeyguardPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解锁控件: 时间日期 + 数字密码键盘(NUMBER) 或 点击解锁(NONE)
 */
public class KeyguardView extends FrameLayout implements View.OnClickListener {

	public static final int DISPLAY_MODE_UNLOCK = 0;// 验证密码解锁
	public static final int DISPLAY_MODE_SETTING = 1;// 验证密码后进入密码设置
	public static final int DISPLAY_MODE_NEW = 2;// 设置新密码

	/**
	 * Equals the number of indicator dots in PWDS.
	 */
	private static final int PASSWORD_LENGTH = 4;
	/**
	 * A key's array index is the digit appended, so key_7 at index 7 appends "7".
	 */
	private static final int[] KEYS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };
	private static final int[] PWDS = { R.id.pwd_1, R.id.pwd_2, R.id.pwd_3, R.id.pwd_4 };

	public interface OnLockFinishListener {

		void onToastMessage(String message);

		void onFinish(boolean unlocked, boolean endorstart);
	}

	private int mDisplayMode;
	private KeyguardPreference.KeyguardMode mKeyguardMode;
	private OnLockFinishListener mOnLockFinishListener;

	private TextView mClock;
	private TextView mDate;
	private TextView mTvLockMessage;
	private ImageView[] mPwds = new ImageView[PWDS.length];

	private StringBuilder mInput = new StringBuilder();
	/**
	 * Null while waiting for the first of the two new-password entries.
	 */
	private String mFirstInput;// 设置新密码时的第一次输入

	private Handler mHandler = new Handler();
	// 每秒刷新时间日期
	private Runnable mTimer = new Runnable() {

		@Override
		public void run() {
			Date now = new Date();
			mClock.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(now));
			mDate.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now));
			// Reposts itself on the Handler of the thread that built the view, until cancelTimer
			// removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	public KeyguardView(Context context, int displayMode, KeyguardPreference.KeyguardMode keyguardMode) {
		super(context);
		mDisplayMode = displayMode;
		mKeyguardMode = keyguardMode;

		LayoutInflater.from(context).inflate(R.layout.widget_keyguard, this);
		mClock = (TextView) findViewById(R.id.clock);
		mDate = (TextView) findViewById(R.id.date);
		mTvLockMessage = (TextView) findViewById(R.id.tv_lock_message);

		if (mKeyguardMode == KeyguardPreference.KeyguardMode.NUMBER) {
			LayoutInflater.from(context).inflate(R.layout.include_lock_number,
					(ViewGroup) findViewById(R.id.layout_lock));
			for (int key : KEYS) {
				findViewById(key).setOnClickListener(this);
			}
			findViewById(R.id.key_delete).setOnClickListener(this);
			for (int i = 0; i < PWDS.length; i++) {
				mPwds[i] = (ImageView) findViewById(PWDS[i]);
			}
			// This text is later changed by checkPassword during the new-password steps.
			mTvLockMessage.setText(mDisplayMode == DISPLAY_MODE_NEW ? "请输入新密码" : "请输入密码");
		} else {// 无密码: 点击解锁
			View arrow = findViewById(R.id.arrow);
			arrow.setVisibility(View.VISIBLE);
			arrow.setOnClickListener(this);
		}

		// Runs once now, so the time shows immediately, and this first run starts the one-second
		// loop.
		mTimer.run();
	}

	public void setOnLockFinishListener(OnLockFinishListener listener) {
		mOnLockFinishListener = listener;
	}

	public void cancelTimer() {
		mHandler.removeCallbacks(mTimer);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow) {
			finish();
			return;
		}
		if (v.getId() == R.id.key_delete) {
			// Delete on empty input does nothing.
			if (mInput.length() > 0) {
				mInput.deleteCharAt(mInput.length() - 1);
			}
		} else if (mInput.length() < PASSWORD_LENGTH) {
			for (int i = 0; i < KEYS.length; i++) {
				if (KEYS[i] == v.getId()) {
					mInput.append(i);
				}
			}
		}
		// Example: input "123" plus a key_7 tap gives "1237", length 4, so the check runs and the
		// input is cleared.
		if (mInput.length() == PASSWORD_LENGTH) {
			checkPassword();
		}
		// Runs after the check, so all dots show empty once a four-digit entry has been handled.
		updatePwds();
	}

	private void checkPassword() {
		String input = mInput.toString();
		// Cleared before comparing, so a wrong entry starts over with no digits kept.
		mInput.setLength(0);
		KeyguardPreference preference = KeyguardPreference.getInstance(getContext());
		// In new-password mode, the first entry is kept and the second is compared with it. A
		// mismatch drops back to the first step.
		if (mDisplayMode == DISPLAY_MODE_NEW) {
			if (mFirstInput == null) {
				mFirstInput = input;
				mTvLockMessage.setText("请再次输入新密码");
			} else if (mFirstInput.equals(input)) {
				preference.setPassword(input);
				preference.setKeyguardMode(KeyguardPreference.KeyguardMode.NUMBER);
				finish();
			} else {// 两次不一致, 重新开始
				mFirstInput = null;
				mTvLockMessage.setText("请输入新密码");
				toast("两次输入的密码不一致");
			}
		} else if (input.equals(preference.getPassword())) {
			finish();
		} else {
			toast("密码错误");
		}
	}

	private void updatePwds() {
		for (int i = 0; i < mPwds.length; i++) {
			// Dot i is filled when i is less than the input length; with two digits, dots 0 and 1
			// are filled.
			mPwds[i].setImageResource(i < mInput.length() ? R.drawable.ic_lock_number_have
					: R.drawable.ic_lock_number_none);
		}
	}

	private void toast(String message) {
		if (mOnLockFinishListener != null) {
			mOnLockFinishListener.onToastMessage(message);
		}
	}

	private void finish() {
		if (mOnLockFinishListener != null) {
			// The first argument is always true. The second is true only in DISPLAY_MODE_SETTING.
			mOnLockFinishListener.onFinish(true, mDisplayMode == DISPLAY_MODE_SETTING);
		}
	}
}
