/*
 * Shows a full-screen color light with two side seekbars: the left one picks steady light, a timed
 * flash or an SOS pattern, and the right one sets screen brightness. The color index mSelector is
 * shared by the dots, swipe gestures and every flash routine, which read it at each step, so a new
 * color shows at the next toggle. Timed flashing is a runnable reposting itself on mHandler; SOS
 * runs on a background thread that posts lighten and quench messages. Controls hide after about
 * five idle seconds, and leaving the view restores brightness, stops both routines and saves the
 * color.
 */
package com.velrito.mini.torch.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.preferences.TorchPreference;
import com.velrito.mini.torch.ui.widgets.VerticalSeekBar;
import com.velrito.mini.utils.BrightnessUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 亮屏手电筒界面
 * 
 */
public class ScreenBrightnessFragment extends BaseScreenFragment {
    private static final String TAG = ScreenBrightnessFragment.class
            .getSimpleName();

    /**
     * Screen colors indexed by mSelector. IC_COLORS_BOTTOM holds the dot icon for the same index,
     * so the two arrays must keep the same order and length (ten each).
     */
    protected static final Integer[] COLORS = { R.color.white, R.color.red,
            R.color.yellow, R.color.blue, R.color.green, R.color.orange,
            R.color.light_yellow, R.color.purple, R.color.pink,
            R.color.light_blue };
    protected static final Integer[] IC_COLORS_BOTTOM = { R.drawable.ic_torch_dot_white, R.drawable.ic_torch_dot_red,
            R.drawable.ic_torch_dot_yellow, R.drawable.ic_torch_dot_blue,
            R.drawable.ic_torch_dot_green, R.drawable.ic_torch_dot_orange,
            R.drawable.ic_torch_dot_light_yellow,
            R.drawable.ic_torch_dot_purple, R.drawable.ic_torch_dot_pink,
            R.drawable.ic_torch_dot_light_blue };
    protected static final int COLOR_SIZE = COLORS.length;

    /**
     * One static worker thread shared by every instance. A submitted SOS task starts only after
     * any earlier one ends, so the previous future must be cancelled first.
     */
    private static final ExecutorService es = Executors.newFixedThreadPool(1);

    protected GestureDetector mGestureDetector;

    // 下方layout指示view
    protected LinearLayout mLayoutDots;
    // 左方layout频闪seekbar
    protected LinearLayout mLayoutLeft;
    // 右方layout亮度seekbar
    protected LinearLayout mLayoutRight;

    private int mBrightnessMode;// 记录当前屏幕亮度模式（手动还是自动）
    private int mBrightnessRecord;// 记录当前屏幕亮度
    private int mBrightness;// 当前屏幕亮度
    protected Future<?> mSosFuture;// sos的异步框

    private int mTouchTime = 0;// 用于几秒内不接触屏幕的计数

    /**
     * Index into COLORS, from 0 to COLOR_SIZE - 1. It is loaded from preferences in init and saved
     * back in onDestroyView.
     */
    protected int mSelector = 0;;// 默认颜色

    /**
     * Delay in ms between flash toggles. It starts at MAX_FLASH_DELAY and changeFlashFrequency
     * sets it to 1000 / progress.
     */
    protected int mFlashFrequency = MAX_FLASH_DELAY;

    /**
     * Display density, set in init; the sizes below are written as dp values times this factor to
     * get pixels.
     */
    protected float density = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_brightness, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Needs the activity's views and mLayoutScreen, so it runs from onActivityCreated. The
     * seekbars read density and mBrightness, so both must be set before the bars are built.
     */
    private void init() {
        mGestureDetector = new GestureDetector(mContext,
                new ScreenGestureDetector());
        // 当前颜色(默认白色)
        mSelector = TorchPreference.getInstance(mContext).getScreenColor();
        // 当前亮度模式
        mBrightnessMode = BrightnessUtils.getBrightnessMode(mContext);
        // 当前屏幕亮度
        mBrightnessRecord = BrightnessUtils.getBrightness(mContext);
        // The working value starts equal to the record; only the record is used to restore
        // brightness on exit.
        mBrightness = mBrightnessRecord;

        density = getResources().getDisplayMetrics().density;// 获取屏幕的密度

        mLayoutDots = (LinearLayout) getActivity().findViewById(
                R.id.layout_dots);
        mLayoutLeft = (LinearLayout) getActivity()
                .findViewById(R.id.layout_left);
        mLayoutRight = (LinearLayout) getActivity().findViewById(
                R.id.layout_right);

        // 初始化底部View
        initBottomDots();
        // 初始化频闪设置
        initSeekBarFlash();
        // 初始化亮度设置
        initSeekBarBrightness();

        // Starts the idle countdown, so the controls hide about five seconds after the view opens
        // if the screen is never touched.
        mHandler.postDelayed(mTouchRunnable, 1000);

        mLayoutScreen.setBackgroundColor(getResources().getColor(
                COLORS[mSelector]));

        mLayoutScreen.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so flings can change color. Returning true
                // below claims the whole touch stream for this listener.
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {

                // A press shows the controls and halts the countdown while the finger is down.
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeCallbacks(mTouchRunnable);
                    mTouchTime = 0;
                    visible();
                    break;
                // Release restarts the countdown from zero.
                case MotionEvent.ACTION_UP:
                    mHandler.removeCallbacks(mTouchRunnable);
                    mTouchTime = 0;
                    mHandler.postDelayed(mTouchRunnable, 1000);
                    break;

                }
                return true;
            }

        });

    }

    /**
     * 初始化下方圆点
     */
    private void initBottomDots() {

        // 底部指示dot
        for (int i = 0; i < COLOR_SIZE; i++) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not scaled by density.
            layoutParam.setMargins(5, 5, 5, 5);
            dot.setLayoutParams(layoutParam);
            // The tag carries the color index that the click handler reads back.
            dot.setTag(i);
            dot.setImageResource(IC_COLORS_BOTTOM[i]);

            mLayoutDots.addView(dot);

            dot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击切换颜色
                    mSelector = (Integer) v.getTag();
                    // Only the background changes here; a running flash or SOS loop picks up the
                    // new index at its next lighten step.
                    mLayoutScreen.setBackgroundColor(getResources().getColor(
                            COLORS[mSelector]));
                }
            });

        }

    }

    /**
     * 隐藏界面以及按钮
     */
    public void invisible() {
        // The dot row stays visible; only the side seekbars and the switch button hide.
        mLayoutLeft.setVisibility(View.INVISIBLE);
        mLayoutRight.setVisibility(View.INVISIBLE);

        mBtnTorchSwitchScreen.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示界面以及按钮
     */
    public void visible() {
        mLayoutLeft.setVisibility(View.VISIBLE);
        mLayoutRight.setVisibility(View.VISIBLE);
        mBtnTorchSwitchScreen.setVisibility(View.VISIBLE);
    }

    /**
     * 对频闪seekbar操作进行设置
     * 
     * @param progress
     */
    private void changeFlashFrequency(int progress) {

        // Progress 0 means steady light, 10 means SOS, and 1 to 9 a flash whose delay is 1000 /
        // progress ms by integer division. For example, 3 gives 333 ms per toggle, about 1.5 full
        // cycles a second.
        switch (progress) {
        case 0:
            mLayoutScreen.setBackgroundColor(getResources().getColor(COLORS[mSelector]));
            // Cancels both the flash runnable and any SOS task, leaving the color set just above.
            removeFlashTask();
            break;
        case 10:
            removeFlashTask();
            // The flash delay is left unchanged; SOS timing is fixed inside the task.
            excuteSosTask();
            break;
        default:
            // 根据当前的progress计算delay时间
            mFlashFrequency = 1000 / progress;
            // 刷新背景颜色
            mLayoutScreen.setBackgroundColor(getResources().getColor(
                    COLORS[mSelector]));
            // Removing first keeps a single chain of the runnable. Without it, each move of the
            // thumb would add another self-reposting chain.
            removeFlashTask();
            excuteFlashTask();
            break;

        }
    }

    /**
     * 初始化频闪设置
     */
    private void initSeekBarFlash() {

        // sos字符显示
        TextView tvSos = new TextView(mContext);
        tvSos.setText(R.string.text_torch_screen_sos);
        tvSos.setTextColor(getResources()
                .getColor(R.color.screen_brightness_text_color));
        tvSos.setPadding((int) (30 * density), 0, (int) (25 * density), 0);

        mLayoutLeft.addView(tvSos);

        VerticalSeekBar seekBar = new VerticalSeekBar(mContext);
        seekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.seekbar_torch_screen_progress)); // 设置整个拖动条颜色
        seekBar.setThumb(getResources().getDrawable(
                R.drawable.seekbar_torch_screen_thmub)); // 设置拖动点
        // Eleven steps: 0 steady, 1 to 9 flash, 10 SOS.
        seekBar.setMax(10); // 设置最大值

        // Set before the listener is attached, so building the bar does not call
        // changeFlashFrequency.
        seekBar.setProgress(0);// 默认progress=0
        seekBar.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging shows the controls and pauses the countdown. Each progress change
                // restarts it, so they hide about five seconds after the last move.
                mHandler.removeCallbacks(mTouchRunnable);
                mTouchTime = 0;
                visible();

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                mHandler.removeCallbacks(mTouchRunnable);
                mTouchTime = 0;
                mHandler.postDelayed(mTouchRunnable, 1000);
                // Runs for programmatic changes too, since fromUser is not checked.
                changeFlashFrequency(progress);
            }
        });

        // The bar is 300 dp tall and sits between the SOS and flash labels in the order they are
        // added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,(int)( 300 * density));
        params.leftMargin = (int) (33 * density);
        mLayoutLeft.addView(seekBar, params);

        TextView tvFlash = new TextView(mContext);
        tvFlash.setText(R.string.text_torch_screen_flash);
        tvFlash.setTextColor(getResources()
                .getColor(R.color.screen_brightness_text_color));
        tvFlash.setPadding((int) (30 * density), 0, (int) (25 * density), 0);
        mLayoutLeft.addView(tvFlash);
    }

    private void initSeekBarBrightness() {

        TextView tv100 = new TextView(mContext);
        tv100.setText(R.string.text_torch_screen_100);
        tv100.setTextColor(getResources()
                .getColor(R.color.screen_brightness_text_color));
        tv100.setGravity(Gravity.RIGHT);
        tv100.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
        mLayoutRight.addView(tv100); 

        VerticalSeekBar seekBar = new VerticalSeekBar(mContext);
        seekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.seekbar_torch_screen_progress)); // 设置整个拖动条颜色
        seekBar.setThumb(getResources().getDrawable(
                R.drawable.seekbar_torch_screen_thmub)); // 设置拖动点
        // 255 is the top of the range passed to BrightnessUtils.setBrightness.
        seekBar.setMax(255); // 设置最大值
        // 设置seekbar的progress
        if (mBrightness <= 0) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(mBrightness);
        }
        seekBar.setPadding((int) (25 * density), 0, (int) (25 * density), 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mTouchRunnable);
                mTouchTime = 0;
                visible();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Each move writes the value at once, so the screen tracks the thumb; on exit only
                // the value recorded in init is restored.
                mBrightness = progress;
                mHandler.removeCallbacks(mTouchRunnable);
                mTouchTime = 0;
                mHandler.postDelayed(mTouchRunnable, 1000);
                // 设置亮度
                BrightnessUtils.setBrightness(mContext, mBrightness);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int)(300 * density));
        params.rightMargin = (int) (33 * density);
        mLayoutRight.addView(seekBar, params);

        TextView tvBrightness = new TextView(mContext);
        tvBrightness.setText(R.string.text_torch_screen_brightness);
        tvBrightness.setTextColor(getResources().getColor(
                R.color.screen_brightness_text_color));
        tvBrightness.setGravity(Gravity.RIGHT);
        tvBrightness.setPadding((int) (25 * density), 0, (int) (30 * density),
                0);
        mLayoutRight.addView(tvBrightness);
    }

    /*
     * 闪屏方法
     */
    protected void excuteFlashTask() {

        // The first toggle runs after one delay, not at once.
        mHandler.postDelayed(mFlashRunnable, mFlashFrequency);
    }

    /**
     * Alternates black and the selected color every mFlashFrequency ms, starting with black. It
     * reposts without end, so only removeFlashTask stops it.
     */
    private Runnable mFlashRunnable = new Runnable() {

        private boolean flag = false;

        @Override
        public void run() {
            flag = !flag;
            if (flag) {
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        R.color.black));
            } else {
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
            }
            mHandler.postDelayed(mFlashRunnable, mFlashFrequency);
        }
    };
    /**
     * One more than the longest flash delay the seekbar gives (1000 / 1 = 1000 ms), so it never
     * equals any delay the seekbar sets.
     */
    protected static final int MAX_FLASH_DELAY = 1001;

    /*
     * sos闪屏方法
     */
    protected Future<?> excuteSosTask() {
        // The task runs on the shared worker thread and only posts messages; all view changes
        // happen in the handler.
        mSosFuture = es.submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                try {
                    // One cycle is three short flashes (300 ms on and off), three long ones (800
                    // ms), then three short, with 500 ms gaps between groups and 1500 ms before
                    // repeating: 2000 + 4500 + 3000 = 9500 ms per cycle.
                    while (true) {

                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(300);// 灭灯300毫秒
                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(300);// 灭灯300毫秒
                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(500);// 灭灯500毫秒

                        sendLightenSosMessage();
                        Thread.sleep(800);// 亮灯800毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(800);// 灭灯800毫秒
                        sendLightenSosMessage();
                        Thread.sleep(800);// 亮灯800毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(800);// 灭灯800毫秒
                        sendLightenSosMessage();
                        Thread.sleep(800);// 亮灯800毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(500);// 灭灯500毫秒

                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(300);// 灭灯300毫秒
                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(300);// 灭灯300毫秒
                        sendLightenSosMessage();
                        Thread.sleep(300);// 亮灯300毫秒
                        sendQuenchSosMessage();
                        Thread.sleep(1500);// 灭灯1500毫秒
                    }
                } catch (InterruptedException e) {
                }
                // cancel(true) interrupts a sleep, which throws and ends the loop here;
                // removeFlashTask then clears any messages already posted.
                return null;
            }

        });
        // Also kept in mSosFuture so removeFlashTask can cancel it.
        return mSosFuture;
    }

    protected static final int MSG_SOS_LIGHTEN = 0;// 灯亮

    protected static final int MSG_SOS_QUENCH = 1;// 灯灭

    /**
     * Built on the looper of the thread that creates the fragment, so the worker's messages update
     * the view there and not on the worker thread.
     */
    private Handler mSosHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SOS_LIGHTEN:
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
                break;
            case MSG_SOS_QUENCH:
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        R.color.black));
                break;
            default:
                break;
            }
        }
    };

    /**
     * 移除闪屏task
     */
    protected void removeFlashTask() {
        // Order: drop pending flash toggles, interrupt the SOS task, then discard its queued
        // messages so none repaint after the stop.
        mHandler.removeCallbacks(mFlashRunnable);
        if (mSosFuture != null) {
            // Setting the field to null makes repeated calls do nothing beyond removing the flash
            // callback and queued SOS messages.
            mSosFuture.cancel(true);// 停止sos
            mSosFuture = null;
        }
        mSosHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置屏幕长亮样式
     */
    protected void sendLightenSosMessage() {
        // Protected so a subclass can route the message to its own handler; this version sends it
        // to the base mSosHandler.
        mSosHandler.obtainMessage(MSG_SOS_LIGHTEN).sendToTarget();
    }

    /**
     * 设置屏幕熄灭样式
     */
    protected void sendQuenchSosMessage() {
        mSosHandler.obtainMessage(MSG_SOS_QUENCH).sendToTarget();
    }

    /**
     * Ticks once a second while posted, and the fifth tick after a reset (about five seconds)
     * hides the controls and stops. Every touch or seekbar move resets mTouchTime and reposts,
     * which restarts the count.
     */
    private Runnable mTouchRunnable = new Runnable() {

        @Override
        public void run() {
            mTouchTime++;
            if (mTouchTime == 5) {
                invisible();
                mHandler.removeCallbacks(mTouchRunnable);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 恢复屏幕亮度
     */
    private void restoreBrightness() {
        // A recorded mode of 1 is restored as the mode only; any other mode gets the brightness
        // value recorded in init written back.
        if (mBrightnessMode == 1) {
            BrightnessUtils.setBrightnessMode(mContext, mBrightnessMode);
        } else {
            BrightnessUtils.setBrightness(mContext, mBrightnessRecord);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        restoreBrightness();
        // Calls the subclass override when there is one, so its torch and handler are cleared too.
        removeFlashTask();
        // Stops the idle countdown so it does not call invisible after the view is gone.
        mHandler.removeCallbacks(mTouchRunnable);
        // 存储sp颜色
        TorchPreference.getInstance(mContext).setScreenColor(mSelector);
    }

    /**
     * 手势检测
     * 
     */
    public class ScreenGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * A horizontal fling of more than 100 px at a speed above 200 px/s steps the color: left
         * to the next index, right to the previous, wrapping at both ends. For example, index 9
         * swiped left becomes 0. The touch listener ignores the false returned here.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
                // left
                mSelector++;
                // 循环查找
                if (mSelector > IC_COLORS_BOTTOM.length - 1) {
                    mSelector = 0;
                }
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
            } else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 200) {
                // right
                mSelector--;
                // 循环查找
                if (mSelector < 0) {
                    mSelector = IC_COLORS_BOTTOM.length - 1;
                }
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
            }
            return false;
        }

    }
}
