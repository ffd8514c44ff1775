/*
 * Robolectric tests cover the keyguard settings toggles, password entry in KeyguardActivity, and
 * the lock-screen view that MonitorService adds through the window manager. setUp clears static
 * flags on MonitorService and IncomingPhoneStateListener by reflection and drains services started
 * at launch. Started service intents are pulled from the shadow application, and those for
 * MonitorService are replayed into the controller from startService so commands reach the service
 * under test. Lock state is read from ShadowWindowManagerImpl's view list and
 * MonitorService.isLockScreen.
 */
package com.velrito.mini.keyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.keyguard.receivers.IncomingPhoneStateListener;
import com.velrito.mini.keyguard.services.MonitorService;
import com.velrito.mini.keyguard.services.WeatherService;
import com.velrito.mini.keyguard.ui.activities.KeyguardActivity;
import com.velrito.mini.keyguard.ui.activities.SettingActivity;
import com.velrito.mini.keyguard.ui.activities.SettingPasswordActivity;
import com.velrito.mini.keyguard.ui.activities.WallpaperActivity;
import com.velrito.mini.keyguard.ui.widgets.KeyguardView;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.torch.ui.activities.SplashActivity;
import com.velrito.mini.torch.ui.activities.TorchActivity;
import com.velrito.mini.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyguardTest {

	/**
	 * Action that turns the keyguard off; disableSent looks for it in the broadcast history.
	 */
	private static final String DISABLE = "com.velrito.mini.keyguard.disable";
	/**
	 * Key ids indexed by digit, so type maps '0'..'9' to KEYS[0]..KEYS[9].
	 */
	private static final int[] KEYS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };

	private Application app;
	private KeyguardPreference pref;
	/**
	 * Null until startService runs; started() only forwards intents once it is set.
	 */
	private ServiceController<MonitorService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pref = KeyguardPreference.getInstance(app);
		// Static flags keep their values between tests, so each is reset to false.
		setStatic(MonitorService.class, "sLockScreen", false);
		for (String f : new String[] { "isIgnoreScreenOff", "isInCalling", "isLockScreenWhenCalling" }) {
			setStatic(IncomingPhoneStateListener.class, f, false);
		}
		started();// App 启动时的 MonitorService
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private void setPassword() {
		// A password with number mode makes the keypad appear.
		pref.setPassword("1234");
		pref.setKeyguardMode(KeyguardPreference.KeyguardMode.NUMBER);
	}

	private static void type(View root, String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns a digit character into its KEYS index, so only digits are valid.
			root.findViewById(KEYS[c - '0']).performClick();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drains the started services, delivering MonitorService's to the running service. */
	private List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			all.add(i);
			// Only MonitorService intents are delivered, and only after startService; others, such
			// as WeatherService, are just returned.
			if (service != null && i.getComponent().getClassName().equals(MonitorService.class.getName())) {
				service.withIntent(i).startCommand(0, 0);
			}
		}
		return all;
	}

	private Intent nextActivity(Class<?> c) {
		// Consumes the next started activity and checks its class.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private List<View> windows() {
		// Views currently added to the window manager; the lock screen is the only one these tests
		// expect.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews();
	}

	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int result(Activity a) {
		return shadowOf(a).getResultCode();
	}

	private boolean disableSent() {
		// Scans every broadcast sent so far, so once a disable is sent this stays true.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (DISABLE.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Settings as a user reaches them: the splash's button on the first launch. */
	private ActivityController<SettingActivity> settingFromSplash() {
		// Clicks the splash's settings button and builds SettingActivity from the intent it
		// started.
		Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.btn_splash).performClick();
		return Robolectric.buildActivity(SettingActivity.class, nextActivity(SettingActivity.class)).setup();
	}

	private void startService() {
		// Only created, not started; commands reach it through started().
		service = Robolectric.buildService(MonitorService.class).create();
	}

	private View lockScreen() {
		// Each showing adds exactly one window and sets the lock flag.
		CommonUtils.lockScreen(app);
		// 每次显示都启动 WeatherService
		List<Intent> started = started();
		assertEquals(WeatherService.class.getName(),
				started.get(started.size() - 1).getComponent().getClassName());
		assertEquals(1, windows().size());
		assertTrue(MonitorService.isLockScreen());
		return windows().get(0);
	}

	// 有密码时关闭锁屏需验证, 返回则保持开启
	@Test
	public void keyguardTurnsOffOnlyWithRightPassword() {
		setPassword();
		startService();
		ActivityController<SettingActivity> setting = settingFromSplash();
		ImageView toggle = setting.get().findViewById(R.id.toggle_keyguard);
		assertEquals(R.drawable.toggle_keyguard_on, resId(toggle));

		// With a password the toggle asks KeyguardActivity to confirm the change; Back cancels it
		// with no disable broadcast and leaves the keyguard on.
		toggle.performClick();
		Intent intent = nextActivity(KeyguardActivity.class);
		assertTrue(intent.getBooleanExtra(KeyguardActivity.EXTRA_KEYGUARD_CHANGE, false));
		KeyguardActivity back = Robolectric.buildActivity(KeyguardActivity.class, intent).setup().get();
		back.onBackPressed();
		idle();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, result(back));
		assertFalse(disableSent());
		assertTrue(pref.isKeyguardEnable());

		toggle.performClick();
		KeyguardActivity keyguard = Robolectric.buildActivity(KeyguardActivity.class,
				nextActivity(KeyguardActivity.class)).setup().get();
		// A wrong four-digit entry shows a toast and keeps the activity open; the right entry
		// finishes it with RESULT_OK.
		type(keyguard.getWindow().getDecorView(), "1111");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(keyguard.isFinishing());
		assertFalse(disableSent());
		type(keyguard.getWindow().getDecorView(), "1234");
		assertTrue(keyguard.isFinishing());
		assertEquals(Activity.RESULT_OK, result(keyguard));
		// After the looper runs, the keyguard is off and the service has stopped itself.
		idle();
		assertFalse(pref.isKeyguardEnable());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Pause and resume refresh the toggle drawable.
		setting.pause().resume();
		assertEquals(R.drawable.toggle_keyguard_off, resId(toggle));
	}

	// 无密码时立即关闭, 开启时启动 MonitorService
	@Test
	public void keyguardToggleWithoutPassword() {
		SettingActivity setting = settingFromSplash().get();
		ImageView toggle = setting.findViewById(R.id.toggle_keyguard);
		// Without a password the toggle flips at once and starts no activity; turning it on again
		// starts MonitorService.
		toggle.performClick();
		assertFalse(pref.isKeyguardEnable());
		assertEquals(R.drawable.toggle_keyguard_off, resId(toggle));
		assertNull(shadowOf(app).getNextStartedActivity());
		toggle.performClick();
		assertTrue(pref.isKeyguardEnable());
		assertEquals(MonitorService.class.getName(), started().get(0).getComponent().getClassName());

		setting.findViewById(R.id.tv_setting_wallpaper).performClick();
		assertEquals(WallpaperActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// 设置新密码, 两次不一致时重来; 关闭密码
	@Test
	public void setNewPasswordTypedTwice() {
		settingFromSplash().get()
				.findViewById(R.id.tv_setting_password).performClick();
		ActivityController<SettingPasswordActivity> settings = Robolectric.buildActivity(
				SettingPasswordActivity.class, nextActivity(SettingPasswordActivity.class)).setup();
		ImageView toggle = settings.get().findViewById(R.id.toggle_keyguard_password);
		assertEquals(R.drawable.toggle_keyguard_off, resId(toggle));

		// Enabling the password opens KeyguardActivity in new-password mode.
		toggle.performClick();
		Intent intent = nextActivity(KeyguardActivity.class);
		assertEquals(KeyguardView.DISPLAY_MODE_NEW, intent.getIntExtra(KeyguardActivity.EXTRA_DISPLAY_MODE, -1));
		KeyguardActivity keyguard = Robolectric.buildActivity(KeyguardActivity.class, intent).setup().get();
		View root = keyguard.getWindow().getDecorView();
		// Two differing entries restart the entry; two matching ones save 5678 and set number
		// mode.
		type(root, "1234");
		type(root, "1235");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(root, "5678");
		assertFalse(keyguard.isFinishing());
		type(root, "5678");
		assertTrue(keyguard.isFinishing());
		assertEquals(Activity.RESULT_OK, result(keyguard));
		assertEquals("5678", pref.getPassword());
		assertEquals(KeyguardPreference.KeyguardMode.NUMBER, pref.getKeyguardMode());

		settings.pause().resume();
		assertEquals(R.drawable.toggle_keyguard_on, resId(toggle));
		// Edit password starts KeyguardActivity; the intent is consumed without running it.
		settings.get().findViewById(R.id.tv_edit_password).performClick();
		nextActivity(KeyguardActivity.class);
		// Turning the password off clears it and sets mode NONE.
		toggle.performClick();
		assertEquals(KeyguardPreference.KeyguardMode.NONE, pref.getKeyguardMode());
		assertEquals("", pref.getPassword());
		assertEquals(R.drawable.toggle_keyguard_off, resId(toggle));
	}

	// 密码设置只在密码正确后打开
	@Test
	public void passwordSettingsOpenOnlyWithRightPassword() {
		setPassword();
		settingFromSplash().get()
				.findViewById(R.id.tv_setting_password).performClick();
		KeyguardActivity keyguard = Robolectric.buildActivity(KeyguardActivity.class,
				nextActivity(KeyguardActivity.class)).setup().get();
		// The keyguard shows the default wallpaper, a clock in two-digit hours and minutes, and a
		// date.
		assertEquals(R.drawable.wallpaper_default,
				shadowOf(shadowOf(keyguard.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
		assertTrue(((TextView) keyguard.findViewById(R.id.clock)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) keyguard.findViewById(R.id.date)).getText().length() > 0);

		// Each digit fills a dot, and delete empties the last one.
		type(keyguard.getWindow().getDecorView(), "12");
		assertEquals(R.drawable.ic_lock_number_have, resId(keyguard.findViewById(R.id.pwd_2)));
		keyguard.findViewById(R.id.key_delete).performClick();
		assertEquals(R.drawable.ic_lock_number_none, resId(keyguard.findViewById(R.id.pwd_2)));
		// After "12" and a delete, "999" makes the four digits 1999, which is wrong, so a toast
		// shows and the dots clear.
		type(keyguard.getWindow().getDecorView(), "999");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_lock_number_none, resId(keyguard.findViewById(R.id.pwd_1)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The right password returns OK and opens SettingPasswordActivity without a disable
		// broadcast.
		type(keyguard.getWindow().getDecorView(), "1234");
		assertEquals(Activity.RESULT_OK, result(keyguard));
		nextActivity(SettingPasswordActivity.class);
		assertFalse(disableSent());
	}

	// 锁屏显示, 密码正确后移除; 灭屏再次锁屏
	@Test
	public void lockScreenShowsAndRightPasswordRemovesIt() {
		setPassword();
		startService();
		View lock = lockScreen();
		// The lock view is a full-height application overlay.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) lock.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		assertEquals(R.drawable.wallpaper_default, resId(lock.findViewById(R.id.wallpaper)));
		// A wrong entry keeps the lock; the right one removes the window and clears the flag.
		type(lock, "4321");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(MonitorService.isLockScreen());
		type(lock, "1234");
		assertTrue(windows().isEmpty());
		assertFalse(MonitorService.isLockScreen());

		// Screen off adds the lock view again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(1, windows().size());
		lockScreen();// 已显示时不重复添加
	}

	// 无密码时点一下即解锁
	@Test
	public void noneModeUnlocksWithOneTap() {
		startService();
		View lock = lockScreen();
		assertNull(lock.findViewById(R.id.key_1));
		lock.findViewById(R.id.arrow).performClick();
		assertTrue(windows().isEmpty());
		assertFalse(MonitorService.isLockScreen());
	}

	// 来电移除锁屏, 挂断后恢复; 首次回调忽略; 通话中灭屏不锁屏; 未锁屏时来电不锁屏
	@Test
	public void callsDismissAndRestoreLockScreen() {
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		startService();// 注册后的首次回调 (响铃) 被忽略
		assertTrue(started().isEmpty());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		lockScreen();
		// Ringing while locked removes the window; started() first forwards any MonitorService
		// intents the call handling produced.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		started();
		assertTrue(windows().isEmpty());
		// Screen off during the call, then off-hook, does not lock; going idle restores the lock.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		started();
		assertTrue(windows().isEmpty());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		started();
		assertEquals(1, windows().size());

		// Once unlocked with the arrow, a ring and hang-up leave it unlocked.
		windows().get(0).findViewById(R.id.arrow).performClick();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		started();
		assertTrue(windows().isEmpty());
	}

	// 手电筒按钮移除锁屏并打开手电筒
	@Test
	public void torchButtonOpensTorch() {
		startService();
		// The torch button removes the lock and starts TorchActivity flagged as coming from the
		// lock screen.
		lockScreen().findViewById(R.id.btn_lockscreen_torch).performClick();
		assertTrue(windows().isEmpty());
		Intent torch = shadowOf(app).getNextStartedActivity();
		assertEquals(TorchActivity.class.getName(), torch.getComponent().getClassName());
		assertTrue(torch.getBooleanExtra(TorchActivity.EXTRA_SKIP_FROM_LOCKSCREEN, false));
	}

	// 关闭广播关闭锁屏并停止服务; 停止后不再监听
	@Test
	public void disableBroadcastStopsService() {
		startService();
		lockScreen();
		// The disable broadcast removes the window, turns the keyguard off and stops the service.
		app.sendBroadcast(new Intent(DISABLE));
		idle();
		assertTrue(windows().isEmpty());
		assertFalse(pref.isKeyguardEnable());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// After destroy, both receivers are gone and a ring starts nothing, even with the keyguard
		// enabled again.
		service.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DISABLE)).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
		pref.setKeyguardEnable(true);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(started().isEmpty());
	}
}
