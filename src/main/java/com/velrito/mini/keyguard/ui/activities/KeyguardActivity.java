/*
 * Shows a lock screen inside this activity's root layout and reports the outcome to the caller as
 * the activity result. initData reads the lock mode, display mode and change flag from the intent,
 * builds a KeyguardView with them and adds it to the layout that initViews found. initListeners
 * then listens for the view's finish event, which sets the result and either sends a broadcast,
 * opens SettingPasswordActivity, or just closes.
 */
package com.velrito.mini.keyguard.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrito.mini.R;
import com.velrito.mini.base.BaseWallpaperActivity;
import com.velrito.mini.keyguard.ui.widgets.KeyguardView;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.utils.ToastUtils;

/**
 * 解锁界面
 */
public class KeyguardActivity extends BaseWallpaperActivity {

    /**
     * Intent extra keys, read only in initData; callers must use these same strings.
     */
    public static final String EXTRA_KEYGUARD_MODE = "keyguard_mode";
    public static final String EXTRA_DISPLAY_MODE = "display_mode";
    public static final String EXTRA_KEYGUARD_CHANGE = "keyguard_change";

    private KeyguardPreference.KeyguardMode mKeyguardMode;// 锁定模式
    private int mDisplayMode;// 显示模式
    private boolean mKeyguardChange;
    private KeyguardView mKeyguardView;

    private LinearLayout mLayoutRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyguard);
    }

    @Override
    protected void initViews() {
        mLayoutRoot = (LinearLayout) findViewById(R.id.layout_root);
    }

    @Override
    protected void initData() {
        // This extra has no default, so when it is absent a null mode is passed on to the
        // KeyguardView as is.
        mKeyguardMode = (KeyguardPreference.KeyguardMode) getIntent().getSerializableExtra(EXTRA_KEYGUARD_MODE);
        // Falls back to DISPLAY_MODE_UNLOCK when the extra is absent.
        mDisplayMode = getIntent().getIntExtra(EXTRA_DISPLAY_MODE, KeyguardView.DISPLAY_MODE_UNLOCK);
        // When false (also the default), onFinish takes the lock-triggered branch instead of the
        // lock-change branch.
        mKeyguardChange = getIntent().getBooleanExtra(EXTRA_KEYGUARD_CHANGE, false);
        // Needs mLayoutRoot from initViews to be set already, and initListeners needs this view to
        // exist.
        mKeyguardView = new KeyguardView(this, mDisplayMode, mKeyguardMode);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutRoot.addView(mKeyguardView, params);
    }

    @Override
    protected void initListeners() {
        mKeyguardView.setOnLockFinishListener(new KeyguardView.OnLockFinishListener() {
            @Override
            public void onToastMessage(String message) {
                ToastUtils.alertMessage(KeyguardActivity.this, message);
            }

            @Override
            public void onFinish(boolean unlocked, boolean endorstart) {
                if (unlocked) {// 解锁成功
                    setResult(RESULT_OK);
                }else{// 解锁失败
                    setResult(RESULT_CANCELED);
                }
                if (mKeyguardChange) {// 锁变更
                    sendBroadcast(new Intent("com.velrito.mini.keyguard.disable"));
                    finish();
                } else {// 锁触发
                    if (endorstart) {
                        startActivity(new Intent(KeyguardActivity.this, SettingPasswordActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
        // Stops the view's timer through its cancelTimer call; this assumes initData has created
        // mKeyguardView.
        mKeyguardView.cancelTimer();
    }

}
