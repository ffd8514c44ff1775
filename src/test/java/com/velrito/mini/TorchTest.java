/*
 * Robolectric tests drive the splash and torch screens through lifecycle steps, taps, touch events
 * and broadcasts. They then check the flash mode, the switch drawable, the brightness fragment,
 * stored preferences, toasts and started activities. Each test resets the Light, ObjectFactory and
 * TorchDBHelper singletons by reflection. The reply file at STUB is saved before each test and
 * written back after it, because several tests overwrite it. open builds the torch screen the way
 * the launcher icon reaches it and waits for a finished request, so list effects have settled
 * before assertions. Camera state is read by reflection through Light's preview and its camera
 * field.
 */
package com.velrito.mini;

import static com.velrito.mini.preferences.TorchPreference.TorchMode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings.System;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.velrito.light.Light;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.keyguard.ui.activities.SettingActivity;
import com.velrito.mini.model.MessageType;
import com.velrito.mini.model.Recommend;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.preferences.TorchPreference;
import com.velrito.mini.torch.ui.activities.SplashActivity;
import com.velrito.mini.torch.ui.activities.TorchActivity;
import com.velrito.mini.torch.ui.widgets.TorchSwitchButton;
import com.velrito.mini.util.ObjectFactory;
import com.velrito.mini.util.TorchDBHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {

	/**
	 * Tests write the list reply into this file; reset keeps its content and restore writes it
	 * back, so one test's reply does not carry into the next.
	 */
	static final Path STUB = Path.of("stubs/data/recommend.json");
	App app;
	String stub;
	/**
	 * Tag of the torch icon captured by open right after create, before start and resume; null
	 * means no entry was shown at that point.
	 */
	Recommend atOnce;
	/**
	 * Controller of the last torch screen built by open; tests step its lifecycle directly.
	 */
	ActivityController<TorchActivity> torch;

	@Before
	public void reset() throws Exception {
		app = App.getInstance();
		stub = Files.readString(STUB);
		// Static instances are set to null so each test builds a new Light, factory and database
		// helper instead of reusing one from an earlier test.
		fd(Light.class, "instance").set(null, null);
		// isOpenFlashlight is a static flag too, so it is cleared alongside the instance.
		Light.isOpenFlashlight = false;
		fd(ObjectFactory.class, "instance").set(null, null);
		fd(TorchDBHelper.class, "torchDBHelper").set(null, null);
		// Empties the started-services queue so service assertions see only what this test starts.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void restore() throws IOException {
		Files.writeString(STUB, stub);
	}

	@Test
	public void launchShowsSplashOnceWhileKeyguardEnabled() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		// The first launch sets the splash flag and shows the jump button.
		SplashActivity s = splash(launcher);
		assertTrue(pref().isSplash());
		s.findViewById(R.id.tv_jump).performClick();
		assertStarted(s, TorchActivity.class);
		assertTrue(s.isFinishing());
		assertEquals(R.anim.slide_right_in, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_left_out, shadowOf(s).getPendingTransitionExitAnimationResourceId());
		// With the splash flag set, a second launch has no jump button and starts the torch at
		// once.
		s = splash(launcher);
		assertNull(s.findViewById(R.id.tv_jump));
		assertStarted(s, TorchActivity.class);
		// With the keyguard off the splash waits for a gesture: the loop sends DOWN, MOVE, UP
		// (actions 0, 2, 1) at x 300, 200, 100, 10 ms apart, a 200-pixel leftward swipe.
		KeyguardPreference.getInstance(app).setKeyguardEnable(false);
		s = splash(launcher);
		View root = s.findViewById(R.id.layout_root);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, new int[] { 0, 2, 1 }[i], 300 - 100 * i, 100, 0));
		}
		assertStarted(s, TorchActivity.class);
		s = splash(launcher);
		s.findViewById(R.id.btn_splash).performClick();
		assertStarted(s, SettingActivity.class);
	}

	@Test
	public void torchScreenModesSwitchBroadcastsAndDoubleBack() throws Exception {
		TorchActivity a = open(null, null);
		assertTrue(((RadioButton) a.findViewById(R.id.rb_mode_flashlight)).isChecked());
		// The flash mode is only read after surface() has played the preview surface callbacks.
		surface();
		assertEquals("torch", flash());
		assertOn(a, true);
		// Screen mode turns the camera flash off and shows the brightness fragment; the switch
		// then hides and reshows it.
		a.findViewById(R.id.rb_mode_screen).performClick();
		idle();
		assertEquals(SCREEN, pref().getMode());
		assertNotNull(fragment(a));
		assertEquals("off", flash());
		sw(a).performClick();
		idle();
		assertOn(a, false);
		assertNull(fragment(a));
		sw(a).performClick();
		idle();
		assertOn(a, true);
		assertNotNull(fragment(a));
		// A phone-state broadcast removes the screen light fragment.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertNull(fragment(a));
		// ACTION_LIGHT_ON and ACTION_LIGHT_OFF broadcasts set the switch state directly.
		app.sendBroadcast(new Intent(TorchActivity.ACTION_LIGHT_ON));
		idle();
		assertOn(a, true);
		app.sendBroadcast(new Intent(TorchActivity.ACTION_LIGHT_OFF));
		idle();
		assertOn(a, false);
		// Back needs two presses close together: after 2.1 s the next press only shows a second
		// toast, and an immediate third press finishes the activity and releases Light.
		a.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		a.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertNull(light());
	}

	@Test
	public void callWhileStoppedLeavesScreenLightAndReceiverIsRegisteredOnce() throws Exception {
		pref().setMode(SCREEN);
		TorchActivity a = open(null, null);
		idle();
		// The phone-state broadcast arrives while the activity is stopped, and the fragment must
		// still be there afterwards.
		torch.pause().stop();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		// Extra pause/resume steps check that resuming again does not register mReceiver a second
		// time.
		torch.start().resume().pause().resume();
		Object receiver = get(a, TorchActivity.class, "mReceiver");
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == receiver).count());
		assertNotNull(fragment(a));
		// Once running, the same broadcast does remove the fragment.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertNull(fragment(a));
	}

	@Test
	public void screenLightColoursControlsAndClose() throws Exception {
		pref().setMode(SCREEN);
		// Colour index 9 shows light_blue; brightness starts manual at 80, the value expected back
		// after close.
		pref().setScreenColor(9);
		brightness(0, 80);
		TorchActivity a = open(null, null);
		View s = a.findViewById(R.id.layout_screen);
		assertColour(s, R.color.light_blue);
		// A leftward fling of 200 pixels moves to white, and a rightward one returns to
		// light_blue.
		fling(s, -200);
		assertColour(s, R.color.white);
		fling(s, 200);
		assertColour(s, R.color.light_blue);
		((ViewGroup) a.findViewById(R.id.layout_dots)).getChildAt(5).performClick();
		// The dot at index 5 selects orange, and 5 is the colour index saved on close.
		assertColour(s, R.color.orange);
		// The right-hand bar writes its progress straight into the system brightness.
		bar(a, R.id.layout_right).setProgress(200);
		assertEquals(200, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS));
		View left = a.findViewById(R.id.layout_left);
		// The left controls hide 5 s after the last touch: still visible at 4.9 s, invisible at
		// 5.1 s, and a touch on the screen shows them again.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, left.getVisibility());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, left.getVisibility());
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 5, 0));
		assertEquals(View.VISIBLE, left.getVisibility());
		// Closing with the screen switch removes the fragment, restores brightness 80 and keeps
		// colour index 5.
		a.findViewById(R.id.btn_torch_switch_screen).performClick();
		idle();
		assertNull(fragment(a));
		assertOn(a, false);
		assertEquals(80, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS));
		assertEquals(5, pref().getScreenColor());
	}

	@Test
	public void automaticBrightnessIsRestoredAsModeOnly() throws Exception {
		pref().setMode(SCREEN);
		// Mode 1 is automatic; moving the bar sets mode 0, and closing restores mode 1 but leaves
		// the value at 200.
		brightness(1, 80);
		TorchActivity a = open(null, null);
		bar(a, R.id.layout_right).setProgress(200);
		assertEquals(0, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS_MODE));
		a.onBackPressed();
		idle();
		assertNull(fragment(a));
		assertEquals(1, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(200, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void doubleModeTorchFollowsFlashBar() throws Exception {
		// In double mode the flash is on as soon as the camera surface exists, and the left bar
		// sets a blink pattern.
		pref().setMode(DOUBLE);
		TorchActivity a = open(null, null);
		surface();
		assertEquals("torch", flash());
		View s = a.findViewById(R.id.layout_screen);
		SeekBar bar = bar(a, R.id.layout_left);
		// Progress 4 starts a blink driven by the looper clock: flash off at once, lit after 250
		// ms, dark after another 250 ms.
		bar.setProgress(4);
		assertEquals("off", flash());
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertLit(s, true);
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertLit(s, false);
		// Progress 0 stops the blink with a white screen and the flash off.
		bar.setProgress(0);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertColour(s, R.color.white);
		assertEquals("off", flash());
		// Progress 10 runs in real time, so await polls instead of advancing the looper clock.
		bar.setProgress(10);
		await(() -> lit(s, true));
		await(() -> lit(s, false));
		// Going 0, 10, then 0 again before the loop's first step has run must still leave the
		// flash off.
		bar.setProgress(0);
		bar.setProgress(10);
		Thread.sleep(100);// the SOS loop's first lighten message waits in the queue
		bar.setProgress(0);
		idle();
		assertEquals("off", flash());
	}

	@Test
	public void renewedLightIsTheSharedOne() throws Exception {
		// getIstanceFlashlight after getIstance must hand back the shared Light, so stopping the
		// service light clears that instance's preview.
		Light.getIstance(app);
		Light renewed = Light.getIstanceFlashlight(app);
		Light.stopForServiceLight(app);
		assertNull(get(renewed, renewed.getClass(), "preview"));
	}

	@Test
	public void fromLockScreenLocksOnceWhenTorchGoesOff() throws Exception {
		// Opened from the lock screen, the torch starts no service until it goes off; then it
		// starts the lock-screen action once, and a second off starts nothing.
		TorchActivity a = open(null, new Intent(app, TorchActivity.class)
				.putExtra(TorchActivity.EXTRA_SKIP_FROM_LOCKSCREEN, true));
		assertNull(shadowOf(app).getNextStartedService());
		sw(a).performClick();
		idle();
		assertEquals("com.velrito.mini.start.lockscreen", shadowOf(app).getNextStartedService().getAction());
		sw(a).performClick();
		sw(a).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void fetchStoresListAndShowsFirstEntry() throws Exception {
		// First run: nothing stored, so no tag at create; the first entry shows without a badge
		// and both entries are stored.
		TorchActivity a = open(list("alpha", "beta"), null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_find).getVisibility());
		assertNull(atOnce);
		assertShown(a, "alpha", false);
		assertEquals(2, stored().size());
		// Second run: the stored list is shown at create; the changed reply replaces the store,
		// shows its first entry and raises the new-find badge.
		a = open(list("gamma", "alpha"), null);
		assertEquals("alpha", atOnce.appname);
		assertShown(a, "gamma", true);
		assertEquals("gamma", stored().get(0).appname);
	}

	@Test
	public void onlyAChangedListReplacesAndBadges() throws Exception {
		open(list("alpha", "beta"), null);
		// A repeated list, an empty list, JSON without Appinfo, and unparsable text each keep the
		// two stored entries and show the first without a badge.
		for (String reply : new String[] { list("alpha", "beta"), list(), "{\"x\":[]}", "bad" }) {
			TorchActivity a = open(reply, null);
			assertShown(a, "alpha", false);
			assertEquals(2, stored().size());
		}
	}

	@Test
	public void iconOpensInstalledAppOrOffersIt() throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		TorchActivity a = open(list("alpha"), null);
		// checkActivities(true) makes startActivity fail when nothing resolves, so an offer with
		// no browser or market ends in a toast.
		shadowOf(app).checkActivities(true);
		// The icon click turns the torch off and releases Light before the dialog names the app
		// and its company.
		offer(a);
		assertOn(a, false);
		assertNull(light());
		assertEquals("alpha", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("alpha Ltd.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("你的手机没有安装浏览器", ShadowToast.getTextOfLatestToast());
		// The click is logged under the MobclickAgent tag with the app name.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.contains("alpha"));
		// With only a browser installed the offer opens an http link; once a market app exists it
		// opens a market details link for the applink package.
		activity(pm, "browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
		offer(a);
		assertEquals("http", shadowOf(a).getNextStartedActivity().getData().getScheme());
		activity(pm, "market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		offer(a);
		assertEquals("market://details?id=com.example.alpha", shadowOf(a).getNextStartedActivity().getDataString());
		// Once the offered package has a launcher activity, the icon starts that package.
		activity(pm, "com.example.alpha", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		a.findViewById(R.id.iv_torch).performClick();
		assertEquals("com.example.alpha", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void findButtonClearsBadgeAndOpensSettings() throws Exception {
		pref().setNewFind(true);
		TorchActivity a = open(null, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_new).getVisibility());
		// The find button clears the badge and its flag, turns the torch off, releases Light and
		// opens settings.
		a.findViewById(R.id.btn_find).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.iv_new).getVisibility());
		assertFalse(pref().getNewFind());
		assertOn(a, false);
		assertNull(light());
		assertStarted(a, SettingActivity.class);
		// After focus returns a new Light exists, since surface() reads it, yet the flash stays
		// off until the switch is pressed.
		a.onWindowFocusChanged(true);
		surface();
		assertNotEquals("torch", flash());
		sw(a).performClick();
		assertEquals("torch", flash());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void fetchTaskSendsListOrErrorMessages() throws Exception {
		// With no proxy the task's reply comes from STUB, and entries keep their order.
		Files.writeString(STUB, list("alpha", "beta"));
		List<Recommend> list = (List<Recommend>) fetchTask(MessageType.MESSAGE_TYPE_FETCH_RECOMMEND, 0);
		assertEquals("beta", list.get(1).appname);
		String name = "Q" + "手".repeat(200);// a character across the 500-byte read
		Files.writeString(STUB, list(name));
		assertEquals(name, ((List<Recommend>) fetchTask(MessageType.MESSAGE_TYPE_FETCH_RECOMMEND, 0)).get(0).appname);
		// A port closed right after binding refuses connections, reported as network disabled.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		fetchTask(MessageType.MESSAGE_TYPE_NETWORK_DISABLED, closed.getLocalPort());
		// Through a proxy, HTTP 500 gives an IO exception, and 200 with a non-JSON body gives a
		// JSON exception.
		fetchTask(MessageType.MESSAGE_TYPE_IO_EXCEPTION, serve("HTTP/1.0 500 Error\r\n\r\n"));
		fetchTask(MessageType.MESSAGE_TYPE_JSON_EXCEPTION, serve("HTTP/1.0 200 OK\r\n\r\nbad"));
	}

	// ---- helpers ----

	static Field fd(Class<?> c, String name) throws NoSuchFieldException {
		// Makes a private field accessible; callers pass null as the target for static fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * The class is passed apart from o because o may be null for statics.
	 */
	static Object get(Object o, Class<?> c, String name) throws Exception {
		return fd(c, name).get(o);
	}

	static void idle() {
		// Runs main-looper tasks that are due now, without moving the clock.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Polls up to 500 times at 20 ms, about 10 s, running the looper between checks so messages
	 * posted from other threads are handled; the final assert fails if done never became true.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	TorchPreference pref() {
		return TorchPreference.getInstance(app);
	}

	SplashActivity splash(Intent launcher) {
		// setup runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/**
	 * Takes the next started activity from the queue, so each call consumes one entry.
	 */
	static void assertStarted(android.app.Activity from, Class<?> to) {
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the torch screen with the stub answering reply (unchanged when null), until the list request is done;
	 * with no intent, from the app's icon, the splash seen before.
	 */
	TorchActivity open(String reply, Intent intent) throws Exception {
		if (reply != null) {
			Files.writeString(STUB, reply);
		}
		if (intent == null) {
			// With the splash flag set, the splash starts the torch at once, and that started
			// intent is what the icon launch produces.
			pref().setSplash(true);
			intent = shadowOf(splash(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())))
					.getNextStartedActivity();
		}
		// A one-element array lets the lambda count; any finished request, success or error, ends
		// the wait.
		int[] done = { 0 };
		app.getRequestQueue().addRequestFinishedListener(r -> done[0]++);
		torch = Robolectric.buildActivity(TorchActivity.class, intent).create();
		// Read between create and start, the tag shows what was displayed before the later
		// lifecycle steps.
		atOnce = (Recommend) torch.get().findViewById(R.id.iv_torch).getTag();
		torch.start().postCreate(null).resume().visible();
		await(() -> done[0] > 0);
		return torch.get();
	}

	/**
	 * The static Light instance, or null after it has been released.
	 */
	static Light light() throws Exception {
		return (Light) get(null, Light.class, "instance");
	}

	/** The device's part: the preview surface is created and sized. */
	static void surface() throws Exception {
		// The preview SurfaceView is Light's private field; each holder callback gets
		// surfaceCreated, then a surfaceChanged with all values 1.
		SurfaceView preview = (SurfaceView) get(light(), light().getClass(), "preview");
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
		}
		h.emitSurfaceChanged(1, 1, 1);
	}

	static String flash() throws Exception {
		// Reads the live camera parameters through the preview's private camera field; the tests
		// expect "torch" or "off".
		Object preview = get(light(), light().getClass(), "preview");
		return ((Camera) get(preview, preview.getClass(), "camera")).getParameters().getFlashMode();
	}

	static TorchSwitchButton sw(TorchActivity a) {
		return (TorchSwitchButton) a.findViewById(R.id.btn_torch_switch);
	}

	static void assertOn(TorchActivity a, boolean on) {
		// Checks both the switch state and the resource the circle background was made from.
		assertEquals(on, sw(a).isOpen());
		assertEquals(on ? R.drawable.btn_torch_switch_on_circle : R.drawable.btn_torch_switch_off_circle,
				shadowOf(a.findViewById(R.id.layout_circle).getBackground()).getCreatedFromResId());
	}

	/**
	 * The fragment in the brightness container, present only while the screen light shows.
	 */
	static Object fragment(TorchActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.brightness);
	}

	static SeekBar bar(TorchActivity a, int layout) {
		// Child 1 of each control layout is its seek bar, so this depends on the layout's child
		// order.
		return (SeekBar) ((ViewGroup) a.findViewById(layout)).getChildAt(1);
	}

	void brightness(int mode, int value) {
		// Mode 0 is manual brightness and 1 is automatic.
		System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS_MODE, mode);
		System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, value);
	}

	void assertColour(View v, int colour) {
		assertEquals(app.getResources().getColor(colour), ((ColorDrawable) v.getBackground()).getColor());
	}

	/**
	 * True only when flash and screen colour agree: torch with white, or off with black.
	 * Exceptions become AssertionError so it fits a BooleanSupplier.
	 */
	boolean lit(View s, boolean on) {
		try {
			return flash().equals(on ? "torch" : "off") && ((ColorDrawable) s.getBackground()).getColor()
					== app.getResources().getColor(on ? R.color.white : R.color.black);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void assertLit(View s, boolean on) {
		assertTrue(lit(s, on));
	}

	/**
	 * Sends DOWN, MOVE, UP at x 150 - dx/2, 150, 150 + dx/2 with y 5, 10 ms apart; dx -200 gives
	 * 250, 150, 50, a leftward fling.
	 */
	static void fling(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, new int[] { 0, 2, 1 }[i], 150 - dx / 2 + dx * i / 2, 5, 0));
		}
	}

	/**
	 * Builds an Appinfo reply: ids "01", "02" by position, appname and bt set to the name, company
	 * "<name> Ltd." and applink "com.example.<name>"; no names gives an empty array. Names are
	 * inserted unescaped, so they must not contain quotes.
	 */
	static String list(String... names) {
		StringBuilder b = new StringBuilder("{\"Appinfo\":[");
		for (int i = 0; i < names.length; i++) {
			b.append(i > 0 ? "," : "").append("{\"id\":\"0" + (i + 1) + "\",\"sort\":\"\",\"appname\":\"" + names[i]
					+ "\",\"bt\":\"" + names[i] + "\",\"appcompany\":\"" + names[i] + " Ltd.\",\"applink\":\"com.example."
					+ names[i] + "\"}");
		}
		return b + "]}";
	}

	static List<Recommend> stored() {
		return DatabaseProvider.getInstance().queryRecommendations();
	}

	/**
	 * The icon tag, its visibility, the badge view and the stored new-find flag must all agree.
	 */
	void assertShown(TorchActivity a, String name, boolean badge) {
		assertEquals(name, ((Recommend) a.findViewById(R.id.iv_torch).getTag()).appname);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_torch).getVisibility());
		assertEquals(badge ? View.VISIBLE : View.GONE, a.findViewById(R.id.iv_new).getVisibility());
		assertEquals(badge, pref().getNewFind());
	}

	/**
	 * Registers pkg.Main with a filter on action, category and an optional scheme so matching
	 * intents resolve to it.
	 */
	static void activity(ShadowPackageManager pm, String pkg, String action, String category, String scheme) {
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		if (scheme != null) {
			f.addDataScheme(scheme);
		}
		pm.addIntentFilterForActivity(cn, f);
	}

	/**
	 * Taps the icon, accepts the dialog, then runs the looper so any queued work runs.
	 */
	static void offer(TorchActivity a) {
		a.findViewById(R.id.iv_torch).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	Object fetchTask(int what, int proxy) throws Exception {
		// The default selector is kept and restored in finally so later requests are not routed
		// through this proxy.
		ProxySelector def = ProxySelector.getDefault();
		if (proxy != 0) {
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy)));
		}
		Message[] got = { null };
		try {
			ObjectFactory.getInstance().getTorchTask(app).fetchRecommend(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					// A copy is kept because the looper recycles m once handleMessage returns.
					got[0] = Message.obtain(m);
				}
			});
			await(() -> got[0] != null);
		} finally {
			ProxySelector.setDefault(def);
		}
		// Asserts the message kind, then hands back its payload.
		assertEquals(what, got[0].what);
		return got[0].obj;
	}

	/** A server that answers every connection with the raw reply. */
	static int serve(String reply) throws IOException {
		// Port 0 binds any free port.
		ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket so = ss.accept()) {
						// One read of up to 8192 bytes takes the request before the reply; closing
						// the socket ends the response.
						so.getInputStream().read(new byte[8192]);
						so.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					}
				}
			} catch (IOException e) {
			}
		});
		// Daemon, so the endless accept loop does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}
}
