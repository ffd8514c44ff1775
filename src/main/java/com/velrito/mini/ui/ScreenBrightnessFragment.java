/*
 * Turns the screen into a coloured light: the background shows one of ten colours and a right
 * vertical bar sets brightness. applyFlashSpeed picks steady, flashing or SOS mode, and a
 * horizontal fling steps through the colours. onActivityCreated runs after the base fragment has
 * found brightnessBg and ivClose. It loads the saved brightness and colour index, builds the
 * indicator row, replaces the background touch listener and calls openScreenFlashLight to build
 * both bars. Flashing runs as flashTickRunnable on mHandler, and SOS runs as a ParallelTask job
 * plus sosMessageHandler. removeMessage stops both, and onDestroyView saves the settings through
 * closeScreenFlashLight.
 */
package com.velrito.mini.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.util.ParallelTask;
import com.velrito.mini.util.Utils;
import com.velrito.mini.torch.ui.widgets.VerticalSeekBar;

import java.util.concurrent.Future;

import unnamed.AutoOffRunnable;
import unnamed.BrightnessSeekListener;
import unnamed.ControlsTouchListener;
import unnamed.FlagClickListener;
import unnamed.FlashSpeedSeekListener;
import unnamed.FlashTickRunnable;
import unnamed.SosMessageHandler;
import unnamed.SosTask;

public class ScreenBrightnessFragment extends BaseBrightnessFragment {
	/**
	 * Indicator drawables, parallel to COLORS: the same index selectnum picks the background
	 * colour and the highlighted indicator, so both arrays must keep the same length and order.
	 */
	protected static final Integer[] IC_COLORS_BOTTOM = {
			R.drawable.led_white_on, R.drawable.led_yellow_on,
			R.drawable.led_pink_on, R.drawable.led_light_blue_on,
			R.drawable.led_dark_blue_on, R.drawable.led_blue_on,
			R.drawable.led_dark_pink_on, R.drawable.led_red_on,
			R.drawable.led_green_on, R.drawable.led_green2_on };
	public static final Integer[] COLORS = { R.color.led_white,
			R.color.led_yellow, R.color.led_pink, R.color.led_light_blue,
			R.color.led_dark_blue, R.color.led_blue, R.color.led_dark_pink,
			R.color.led_red, R.color.led_green, R.color.led_green2 };
	protected final static int COLOR_SIZE = COLORS.length;
	protected LinearLayout bottom_flag, left, right;
	protected static final int MAX_FLASHING = 1001;
	protected static final int MIN_FLASHING = 100;
	protected static final String SP_NAME_BRIGHTNESS = "screenfalshlight";
	protected static final String SP_CURRENT_COLOR = "currentColor";
	protected static final String SP_SWITCH_BRIGHTNESS = "switchBrightness";
	protected static final String SP_COLOR = "screencolor";
	protected SharedPreferences spScreenFlashlight;
	protected static final int MIN_BRIGHTNESS = 100;// 普通手电筒的亮度
	public GestureDetector gestureDetector;
	public int selectnum = 0; // 面板选择显示颜色的变量
	/**
	 * Private idle counter, reached from outside only through the static getIdleSeconds and
	 * setIdleSeconds.
	 */
	private int idleSeconds = 0;
	private boolean hidden = false;
	protected int currentColor = 1000;
	public int switchBrightness = 255;
	/**
	 * Delay in ms between flash ticks; it starts at MAX_FLASHING (1001), and applyFlashSpeed sets
	 * it to 1000 / speed.
	 */
	public int flashingValue = MAX_FLASHING; // 闪烁间隔(毫秒)
	/**
	 * Declares its own mHandler, hiding BaseBrightnessFragment's; this class and its subclasses
	 * post to and remove from this one.
	 */
	public Handler mHandler = new Handler();
	/**
	 * Stays zero until onActivityCreated reads the display density; openScreenFlashLight
	 * multiplies dp sizes by it, so it must run after that.
	 */
	protected float density = 0;
	/**
	 * Holds the running SOS task so removeMessage can cancel it; it is null again after that
	 * cancel.
	 */
	protected Future<?> future;

	private Runnable flashTickRunnable = new FlashTickRunnable(this);
	private Handler sosMessageHandler = new SosMessageHandler(this);
	private Runnable delayedRunnable = new AutoOffRunnable(this);


	/**
	 * Hides the two side panels and the close icon but leaves the bottom indicator row visible;
	 * hidden is set to match.
	 */
	public void hideControls() {
		hidden = true;
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		ivClose.setVisibility(View.INVISIBLE);
	}

	public void showControls() {
		hidden = false;
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		ivClose.setVisibility(View.VISIBLE);
	}

	/**
	 * Submits a new SosTask to the ParallelTask singleton and stores its future. It does not
	 * cancel an earlier task, so callers clear the old one first, as applyFlashSpeed does through
	 * removeMessage.
	 */
	public Future<?> timeSOSTask() {
		future = ParallelTask.getInstance()
				.commitTaskForResponse(new SosTask(this));
		return future;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_flashlight_brightness_screen,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		density = getResources().getDisplayMetrics().density;
		spScreenFlashlight = context.getSharedPreferences(
				SP_NAME_BRIGHTNESS, Activity.MODE_PRIVATE);
		gestureDetector = new GestureDetector(new ScreenGestureDetector(this));
		// Saved brightness defaults to 0 here, and openScreenFlashLight maps 0 to
		// DEFAULT_BRIGHTNESS, so a first run starts at 255.
		switchBrightness = spScreenFlashlight.getInt(SP_SWITCH_BRIGHTNESS, 0);
		selectnum = spScreenFlashlight.getInt(SP_COLOR, 0);
		bottom_flag = (LinearLayout) getActivity().findViewById(
				R.id.bottom_flag);
		left = (LinearLayout) getActivity().findViewById(R.id.left);

		right = (LinearLayout) getActivity().findViewById(R.id.right);
		createBottomFlags();
		// Replaces the BrightnessTouchListener that the base class installed on the same view.
		brightnessBg.setOnTouchListener(new ControlsTouchListener(this));
		openScreenFlashLight();
	}

	private void createBottomFlags() {
		// Adds one indicator per colour, each tagged with its index as an Integer;
		// refreshBottomIcons fills in the icons and alpha later.
		final int length = COLORS.length;
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(layoutParams);
			imageView.setTag(i);
			bottom_flag.addView(imageView);
			imageView.setOnClickListener(new FlagClickListener(this));
		}
	}

	public static void updateIndicators(ScreenBrightnessFragment fragment) {
		fragment.refreshBottomIcons();
	}

	private void refreshBottomIcons() {
		// Indexes IC_COLORS_BOTTOM by child position, so the row must hold no more children than
		// the array has entries; createBottomFlags adds exactly COLORS.length.
		final int childCount = bottom_flag.getChildCount();
		for (int i = 0; i < childCount; i++) {
			System.out.println(">>>" + i);
			ImageView imageView = (ImageView) bottom_flag.getChildAt(i);
			imageView.setImageResource(IC_COLORS_BOTTOM[i]);
			// The selected color's indicator is opaque, the others are dimmed.
			imageView.setAlpha(i == selectnum ? 1f : 0.4f);
		}
	}

	public static void applyFlashSpeed(ScreenBrightnessFragment fragment,
			int whichSeek) {

		// Speed 10 switches to SOS; timers are cleared first so the new SOS task does not overlap
		// an older tick or task.
		if (whichSeek == 10) {
			fragment.removeMessage();
			fragment.timeSOSTask();

		} else if (whichSeek == 0) {
			fragment.brightnessBg.setBackgroundColor(fragment.getResources()
					.getColor(COLORS[fragment.selectnum]));
			fragment.removeMessage();
		} else {
			// Integer division: speed 1 gives 1000 ms, 3 gives 333 ms and 9 gives 111 ms. The old
			// tick is removed before the new one is posted, so only one is pending.
			fragment.flashingValue = 1000 / whichSeek;
			fragment.brightnessBg.setBackgroundColor(fragment.getResources()
					.getColor(COLORS[fragment.selectnum]));
			fragment.removeMessage();
			fragment.handlerMessage();

		}
	}

	protected void openScreenFlashLight() {
		// A stored or missing value of 0 falls back to full brightness.
		switchBrightness = switchBrightness > 0 ? switchBrightness
				: DEFAULT_BRIGHTNESS;
		Utils.switchScreenBrightness(context, switchBrightness, false);
		refreshBottomIcons();
		// The left bar spans speeds 0 to 10 and always starts at 0, the steady mode, whatever
		// speed was used last.
		VerticalSeekBar seekBar = new VerticalSeekBar(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) (300 * density));
		lp.leftMargin = (int) (33 * density);

		TextView textView = new TextView(getActivity());
		textView.setText(R.string.nomal_tingshan);
		textView.setTextColor(getResources().getColor(R.color.text_hint));
		textView.setPadding((int) (30 * density), 0, (int) (25 * density), 0);
		left.addView(textView);
		seekBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.v_sb_vertical));
		seekBar.setThumb(getResources().getDrawable(
				R.drawable.sb_bottom_thumb_normal));
		seekBar.setMax(10);
		seekBar.setProgress(0);
		seekBar.setLayoutParams(lp);
		seekBar.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
		seekBar.setOnSeekBarChangeListener(new FlashSpeedSeekListener(this));
		left.addView(seekBar);

		textView = new TextView(getActivity());
		textView.setText(R.string.high_flash);
		textView.setTextColor(getResources().getColor(R.color.text_hint));
		textView.setPadding((int) (30 * density), 0, (int) (25 * density), 0);
		left.addView(textView);

		seekBar = new VerticalSeekBar(getActivity());
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (300 * density));
		lp.rightMargin = (int) (33 * density);
		textView = new TextView(getActivity());
		textView.setText(R.string.normal_brightness);
		textView.setTextColor(getResources().getColor(R.color.text_hint));
		textView.setGravity(Gravity.RIGHT);
		textView.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
		right.addView(textView);

		seekBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.v_sb_vertical));
		seekBar.setThumb(getResources().getDrawable(
				R.drawable.sb_bottom_thumb_normal));
		// The right bar covers the 0 to 255 brightness range. Levels at or below MIN_BRIGHTNESS
		// (100) show as 0, so 80 shows 0 and 200 shows 200.
		seekBar.setMax(255);
		if (switchBrightness <= MIN_BRIGHTNESS) {
			seekBar.setProgress(0);
		} else {
			seekBar.setProgress(switchBrightness);
		}
		seekBar.setLayoutParams(lp);
		seekBar.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		right.addView(seekBar);

		textView = new TextView(getActivity());
		textView.setText(R.string.high_brightness);
		textView.setTextColor(getResources().getColor(R.color.text_hint));
		textView.setGravity(Gravity.RIGHT);
		textView.setPadding((int) (25 * density), 0, (int) (30 * density), 0);
		right.addView(textView);

		brightnessBg.setBackgroundColor(getResources().getColor(
				COLORS[selectnum]));
		// delayedRunnable fires after one second; closeScreenFlashLight removes it if it is still
		// pending.
		mHandler.postDelayed(delayedRunnable, 1000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		closeScreenFlashLight();
	}

	public static int getIdleSeconds(ScreenBrightnessFragment fragment) {
		return fragment.idleSeconds;
	}

	public static void setIdleSeconds(ScreenBrightnessFragment fragment,
			int seconds) {
		fragment.idleSeconds = seconds;
	}

	public void closeScreenFlashLight() {
		// Writes brightness and colour index synchronously so the next onActivityCreated reads
		// them. spScreenFlashlight is set only in onActivityCreated, so this needs that method to
		// have run.
		spScreenFlashlight.edit().putInt(SP_SWITCH_BRIGHTNESS, switchBrightness)
				.commit();
		spScreenFlashlight.edit().putInt(SP_COLOR, selectnum).commit();
		mHandler.removeCallbacks(delayedRunnable);
		removeMessage();
	}

	protected void handlerMessage() {
		mHandler.postDelayed(flashTickRunnable, flashingValue);
	}

	public void handleropenSosMessage() {
		sosMessageHandler.obtainMessage(MSG_SOS_OPEN).sendToTarget();
	}

	public void handlercolseSosMessage() {
		sosMessageHandler.obtainMessage(MSG_SOS_CLOSE).sendToTarget();
	}

	/**
	 * Stops every timer: pending flash ticks, the SOS task (cancel(true) interrupts it if it is
	 * running) and any queued SOS messages.
	 */
	protected void removeMessage() {
		mHandler.removeCallbacks(flashTickRunnable);
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		sosMessageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * These static accessors expose the private runnables beyond this class.
	 */
	public static Runnable getFlashTickRunnable(
			ScreenBrightnessFragment fragment) {
		return fragment.flashTickRunnable;
	}

	public static Runnable getDelayedRunnable(ScreenBrightnessFragment fragment) {
		return fragment.delayedRunnable;
	}

	/**
	 * Codes sent to the SOS handlers: MSG_SOS_OPEN shows the colour, MSG_SOS_CLOSE black.
	 */
	public static final int MSG_SOS_OPEN = 0;
	public static final int MSG_SOS_CLOSE = 1;

	// 左右滑动切换屏幕颜色
	public static class ScreenGestureDetector extends
			GestureDetector.SimpleOnGestureListener {

		final ScreenBrightnessFragment fragment;

		public ScreenGestureDetector(ScreenBrightnessFragment f) {
			this.fragment = f;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A fling counts only when it moves more than 100 px horizontally and faster than 200
			// px/s. Right-to-left moves to the next colour, wrapping 9 to 0; left-to-right moves
			// to the previous one, wrapping 0 to 9.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {

				fragment.selectnum++;
				if (fragment.selectnum > ScreenBrightnessFragment.IC_COLORS_BOTTOM.length - 1)
					fragment.selectnum = 0;
				fragment.brightnessBg.setBackgroundColor(fragment.getResources()
						.getColor(
								ScreenBrightnessFragment.COLORS[fragment.selectnum]));
				ScreenBrightnessFragment.updateIndicators(fragment);

			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {

				fragment.selectnum--;
				if (fragment.selectnum < 0)
					fragment.selectnum = ScreenBrightnessFragment.IC_COLORS_BOTTOM.length - 1;
				fragment.brightnessBg.setBackgroundColor(fragment.getResources()
						.getColor(
								ScreenBrightnessFragment.COLORS[fragment.selectnum]));
				ScreenBrightnessFragment.updateIndicators(fragment);
			}
			// Returns false in every case, reporting the fling as unconsumed.
			return false;
		}

	}
}
