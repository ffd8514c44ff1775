/*
 * Runs the lock screen as a full-screen overlay window attached through WindowManager. The overlay
 * is shown when the screen turns off (unless IncomingPhoneStateListener's ignore flag is set) or
 * on a start-lockscreen intent. It is removed on unlock, on a dismiss intent, when the torch
 * button is pressed, or on the disable broadcast, which also turns the setting off and stops the
 * service. A non-null mLockScreen marks the overlay as attached, and the static flag mirrors that
 * for other classes. Receivers and the phone listener are registered in onCreate and released in
 * onDestroy.
 */
package com.velrito.mini.keyguard.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velrito.mini.R;
import com.velrito.mini.base.BaseWallpaperActivity;
import com.velrito.mini.keyguard.receivers.IncomingPhoneStateListener;
import com.velrito.mini.keyguard.ui.widgets.KeyguardView;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.torch.ui.activities.TorchActivity;
import com.velrito.mini.utils.ToastUtils;

/**
 * 锁屏服务: 显示/移除锁屏窗口, 监听来电、灭屏和关闭锁屏
 */
public class MonitorService extends Service {

	/**
	 * Static, so isLockScreen can be queried without a service reference. It is set after addView
	 * and cleared in removeLockScreen.
	 */
	private static boolean sLockScreen;

	private WindowManager mWindowManager;
	/**
	 * Null while no overlay is attached. showLockScreen and removeLockScreen both test it, so
	 * neither adds the view twice nor removes a view that is not attached.
	 */
	private View mLockScreen;
	private KeyguardView mKeyguardView;

	private TelephonyManager mTelephonyManager;
	private IncomingPhoneStateListener mPhoneStateListener;

	// 灭屏锁屏, 通话中除外
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The preference is read at each event, so a change made in settings applies without
			// restarting the service.
			if (KeyguardPreference.getInstance(context).isKeyguardEnable()
					&& !IncomingPhoneStateListener.isIgnoreScreenOff) {
				showLockScreen();
			}
		}
	};

	// 关闭锁屏
	private BroadcastReceiver mDisableReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The setting is turned off before stopping. The removeLockScreen call in the
			// following onDestroy then returns early, because mLockScreen is already null.
			KeyguardPreference.getInstance(context).setKeyguardEnable(false);
			removeLockScreen();
			stopSelf();
		}
	};

	public static boolean isLockScreen() {
		return sLockScreen;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener = new IncomingPhoneStateListener(this);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(mDisableReceiver, new IntentFilter("com.velrito.mini.keyguard.disable"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the system passes a null intent. The action is then null, no
		// branch runs, and only onCreate's registrations take effect.
		String action = intent == null ? null : intent.getAction();
		if ("com.velrito.mini.start.lockscreen".equals(action)) {
			showLockScreen();
		} else if ("com.velrito.mini.dismiss.lockscreen".equals(action)) {
			removeLockScreen();
		}
		// START_STICKY makes the system recreate the service after it is killed, so the screen-off
		// receiver comes back.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Detaches the overlay first, so no lock window is left on screen once the service is
		// gone.
		removeLockScreen();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mScreenOffReceiver);
		unregisterReceiver(mDisableReceiver);
		super.onDestroy();
	}

	private void showLockScreen() {
		// 锁屏显示天气, 每次显示时更新
		startService(new Intent(this, WeatherService.class));
		// The weather refresh above runs even when the overlay is already up; only building the
		// view is skipped.
		if (mLockScreen != null) {
			return;
		}
		// Inflated with a null parent because the view is attached through WindowManager, not an
		// existing view tree.
		mLockScreen = LayoutInflater.from(this).inflate(R.layout.lockscreen, null);
		((ImageView) mLockScreen.findViewById(R.id.wallpaper))
				.setImageDrawable(BaseWallpaperActivity.getSelectedWallpaper(this));

		// Always unlock mode here. The stored keyguard mode decides between the keypad and the tap
		// arrow.
		mKeyguardView = new KeyguardView(this, KeyguardView.DISPLAY_MODE_UNLOCK,
				KeyguardPreference.getInstance(this).getKeyguardMode());
		mKeyguardView.setOnLockFinishListener(new KeyguardView.OnLockFinishListener() {

			@Override
			public void onToastMessage(String message) {
				ToastUtils.alertMessage(MonitorService.this, message);
			}

			@Override
			public void onFinish(boolean unlocked, boolean endorstart) {
				// Every finish, whatever its two flags, just removes the overlay.
				removeLockScreen();
			}
		});
		((ViewGroup) mLockScreen.findViewById(R.id.layout_root)).addView(mKeyguardView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The overlay is removed before the torch screen starts, so the new screen is not covered.
		// FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task of its own.
		mLockScreen.findViewById(R.id.btn_lockscreen_torch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeLockScreen();
				Intent intent = new Intent(MonitorService.this, TorchActivity.class);
				intent.putExtra(TorchActivity.EXTRA_SKIP_FROM_LOCKSCREEN, true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// 全屏悬浮窗, 覆盖在其他应用之上
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_APPLICATION_OVERLAY from Android O (API 26) on, TYPE_SYSTEM_ERROR on older
		// releases.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowManager.addView(mLockScreen, params);
		sLockScreen = true;
	}

	private void removeLockScreen() {
		if (mLockScreen == null) {
			return;
		}
		// Stops the clock runnable, which would otherwise keep reposting itself every second after
		// the view is gone. Nulling the fields makes the next show build a fresh view.
		mKeyguardView.cancelTimer();
		mWindowManager.removeView(mLockScreen);
		mLockScreen = null;
		mKeyguardView = null;
		sLockScreen = false;
	}
}
