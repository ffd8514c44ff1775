/*
 * Reacts to call state changes by asking MonitorService to dismiss the lockscreen when a call
 * rings, and to show it again when the call ends if it was showing at the start. Either request is
 * sent only while the keyguard setting is enabled. Static fields track whether a call is ringing
 * or active and the lockscreen state taken at its start, and the public isIgnoreScreenOff flag
 * stays set for the whole call.
 */
package com.velrito.mini.keyguard.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velrito.mini.keyguard.services.MonitorService;
import com.velrito.mini.preferences.KeyguardPreference;

public class IncomingPhoneStateListener extends PhoneStateListener {

    public static boolean isIgnoreScreenOff;

    private static boolean isInCalling;
    private static boolean isStart;
    private static boolean isLockScreenWhenCalling;

    private Context mContext;
    private Intent mIntent;

    public static final String EXTRA_IS_IN_CALL = "com.velrito.mini.is_in_call";

    public IncomingPhoneStateListener(Context context) {
        this.mContext = context;
        this.mIntent = new Intent(context, MonitorService.class);
        // Static, so each new instance again skips the first callback.
        isStart = true;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // 忽略注册后的首次回调
        if (isStart) {
            isStart = false;
            return;
        }
        switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                isIgnoreScreenOff = false;
                isInCalling = false;
                // Without a lockscreen at call start, the end of the call sends nothing.
                if (!isLockScreenWhenCalling) {
                    return;
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                isInCalling = true;
                isIgnoreScreenOff = true;
                isLockScreenWhenCalling = MonitorService.isLockScreen();
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                isIgnoreScreenOff = true;
                // An outgoing call reaches OFFHOOK without RINGING, so the lock state is taken
                // here; OFFHOOK itself never sends a request.
                if (!isInCalling) {
                    isLockScreenWhenCalling = MonitorService.isLockScreen();
                }
                return;
        }

        if (KeyguardPreference.getInstance(mContext).isKeyguardEnable()) {
            if (isInCalling) {
                mIntent.setAction("com.velrito.mini.dismiss.lockscreen");
                mIntent.putExtra(EXTRA_IS_IN_CALL, true);
            } else {
                mIntent.setAction("com.velrito.mini.start.lockscreen");
                mIntent.putExtra(EXTRA_IS_IN_CALL, false);
            }
            mContext.startService(mIntent);
        }
    }
}
