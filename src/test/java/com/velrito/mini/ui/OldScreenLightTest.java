/*
 * Robolectric tests for the screen light fragments, ScreenBrightnessFragment and its flashlight
 * subclass, hosted in a bare activity, plus BitmapUtil. open() seeds the brightness preferences,
 * adds the fragment to the host and idles. The tests then drive the flag row, the two side
 * SeekBars, touch swipes and the close button. They read the background colour, the window
 * brightness and Light's static torch flag.
 */
package com.velrito.mini.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velrito.light.Light;
import com.velrito.mini.R;
import com.velrito.mini.util.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OldScreenLightTest {

	/**
	 * Bare host that counts fragmentDestoryView calls, so the close test can check the callback
	 * ran exactly once.
	 */
	public static class Host extends FragmentActivity implements BaseBrightnessFragment.OnFragmentDestoryView {
		int closed;

		@Override
		public void fragmentDestoryView() {
			closed++;
		}
	}

	private Host host;

	@Before
	public void resetLight() throws Exception {
		// Light's static instance and torch flag are reset before each test, so no test sees
		// another's torch state.
		Field f = Light.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Light.isOpenFlashlight = false;
	}

	private SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ScreenBrightnessFragment.SP_NAME_BRIGHTNESS, 0);
	}

	private <T extends ScreenBrightnessFragment> T open(T f, int brightness, int colour) {
		// commit writes synchronously, so the fragment reads these values when it sets itself up.
		sp().edit().putInt(ScreenBrightnessFragment.SP_SWITCH_BRIGHTNESS, brightness)
				.putInt(ScreenBrightnessFragment.SP_COLOR, colour).commit();
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the pending fragment transaction, so the fragment's views exist on return.
		idle(0);
		return f;
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private int colour(int i) {
		return host.getResources().getColor(ScreenBrightnessFragment.COLORS[i]);
	}

	private static int bg(ScreenBrightnessFragment f) {
		return ((ColorDrawable) f.brightnessBg.getBackground()).getColor();
	}

	private static SeekBar bar(LinearLayout side) {
		// The SeekBar is the second child of each side layout.
		return (SeekBar) side.getChildAt(1);
	}

	private float brightness() {
		return host.getWindow().getAttributes().screenBrightness;
	}

	/** A touch in the middle of the light, moving dx px. */
	private static void swipe(ScreenBrightnessFragment f, int dx) {
		// Touches down at the light's centre, moves in two steps and lifts; a negative dx swipes
		// left, which selects the next colour.
		View v = f.brightnessBg;
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void screenLightFollowsFlagsBarsTouchAndClose() {
		ScreenBrightnessFragment f = open(new ScreenBrightnessFragment(), 180, 3);
		// A stored brightness of 180 becomes the window value 180/255.
		assertEquals(180 / 255f, brightness(), 1e-3);
		assertEquals(10, f.bottom_flag.getChildCount());
		assertEquals(colour(3), bg(f));
		f.bottom_flag.getChildAt(5).performClick();
		assertEquals(colour(5), bg(f));
		// A left swipe of 150 px moves from colour 5 to colour 6.
		swipe(f, -150);
		assertEquals(colour(6), bg(f));

		// Left bar progress 4 makes the background flash: black after 250 ms, then the colour
		// again after another 250 ms.
		bar(f.left).setProgress(4);
		idle(250);
		assertEquals(Color.BLACK, bg(f));
		idle(250);
		assertEquals(colour(6), bg(f));
		// Progress 0 stops flashing, leaving the colour on.
		bar(f.left).setProgress(0);
		idle(1000);
		assertEquals(colour(6), bg(f));

		bar(f.right).setProgress(200);
		assertEquals(200 / 255f, brightness(), 1e-3);
		assertEquals(View.VISIBLE, f.left.getVisibility());
		// After 6 seconds without touch the side bars and close button hide, and a zero-length
		// touch shows them again.
		idle(6000);
		assertEquals(View.INVISIBLE, f.left.getVisibility());
		assertEquals(View.INVISIBLE, f.ivClose.getVisibility());
		swipe(f, 0);
		assertEquals(View.VISIBLE, f.right.getVisibility());

		// Closing calls the host callback once, removes the fragment, hands brightness back to the
		// system, and saves brightness 200 and colour 6.
		f.ivClose.performClick();
		idle(0);
		assertEquals(1, host.closed);
		assertFalse(f.isAdded());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0);
		assertEquals(200, sp().getInt(ScreenBrightnessFragment.SP_SWITCH_BRIGHTNESS, 0));
		assertEquals(6, sp().getInt(ScreenBrightnessFragment.SP_COLOR, 0));
	}

	@Test
	public void flashlightTorchFollowsFlashingAndSos() throws Exception {
		ScreenBrightnessFlashlightFragment f = open(new ScreenBrightnessFlashlightFragment(), 0, 0);
		// On the flashlight fragment, progress 5 switches the torch on at 800 ms, off with a black
		// background 200 ms later, then on again.
		bar(f.left).setProgress(5);
		idle(800);
		assertTrue(Light.isOpenFlashlight);
		idle(200);
		assertEquals(Color.BLACK, bg(f));
		assertFalse(Light.isOpenFlashlight);
		idle(200);
		assertTrue(Light.isOpenFlashlight);
		bar(f.left).setProgress(0);
		assertFalse(Light.isOpenFlashlight);

		// Progress 10 runs SOS through a Future, so the loop polls with real sleeps until it has
		// seen both the torch on with colour 0 and then off with black.
		bar(f.left).setProgress(10);
		boolean on = false, off = false;
		for (int i = 0; i < 100 && !(on && off); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			on |= Light.isOpenFlashlight && bg(f) == colour(0);
			off |= on && !Light.isOpenFlashlight && bg(f) == Color.BLACK;
		}
		assertTrue(on && off);
		f.ivClose.performClick();
		idle(0);
		assertFalse(Light.isOpenFlashlight);
		// Closing turns the torch off and clears the SOS future.
		assertNull(f.future);
	}

	@Test
	public void flashSpeedSteadyFlashAndSos() {
		ScreenBrightnessFragment f = open(new ScreenBrightnessFragment(), 0, 2);
		// Speed 9 sets a 111 ms interval, so the background is black one interval later.
		ScreenBrightnessFragment.applyFlashSpeed(f, 9);
		assertEquals(111, f.flashingValue);
		idle(111);
		assertEquals(Color.BLACK, bg(f));
		// Speed 10 starts the SOS future, and speed 0 cancels it and clears the field, leaving a
		// steady colour.
		ScreenBrightnessFragment.applyFlashSpeed(f, 10);
		Future<?> sos = f.future;
		assertNotNull(sos);
		ScreenBrightnessFragment.applyFlashSpeed(f, 0);
		assertTrue(sos.isCancelled());
		assertNull(f.future);
		idle(1000);
		assertEquals(colour(2), bg(f));
	}

	@Test
	public void flingWrapsColours() {
		ScreenBrightnessFragment f = open(new ScreenBrightnessFragment(), 0, 9);
		// Swiping left from the last colour, 9, wraps to 0, and swiping right wraps back to 9.
		swipe(f, -150);
		assertEquals(0, f.selectnum);
		assertEquals(colour(0), bg(f));
		swipe(f, 150);
		assertEquals(9, f.selectnum);
		assertEquals(colour(9), bg(f));
	}

	@Test
	public void storedBrightnessAtOrUnder100PutsBarAtZero() {
		// A stored brightness of 100 puts the bar at 0 but still sets the window to 100/255; a
		// stored 0 puts the bar at 255 with full brightness.
		ScreenBrightnessFragment f = open(new ScreenBrightnessFragment(), 100, 0);
		assertEquals(0, bar(f.right).getProgress());
		assertEquals(100 / 255f, brightness(), 1e-3);
		f = open(new ScreenBrightnessFragment(), 0, 0);
		assertEquals(255, bar(f.right).getProgress());
		assertEquals(1f, brightness(), 1e-3);
	}

	@Test
	public void bitmapUtilDecodesScalesAndRecycles() throws Exception {
		Bitmap raw = BitmapUtil.readBitMap(RuntimeEnvironment.getApplication().getResources(), R.drawable.led_red_on);
		assertEquals(24, raw.getWidth());
		// scaleSize is static, so it is restored in the finally block, keeping the 0.5 scale from
		// leaking into other tests.
		BitmapUtil.scaleSize = 0.5f;
		try {
			Bitmap half = BitmapUtil.parsingBitmap(RuntimeEnvironment.getApplication(), R.drawable.led_red_on);
			assertEquals(12, half.getWidth());
			assertEquals(12, half.getHeight());
		} finally {
			BitmapUtil.scaleSize = 0f;
		}
		BitmapUtil.recycleBitmap(raw);
		// Polls up to 100 times with 20 ms sleeps, so recycling that happens later than the call
		// is still seen.
		for (int i = 0; i < 100 && !raw.isRecycled(); i++) {
			Thread.sleep(20);
		}
		assertTrue(raw.isRecycled());
	}
}
