/*
 * Makes the camera torch follow the screen light: whenever the screen shows the selected color the
 * torch is switched on, and whenever it goes black the torch is switched off. This class has its
 * own flash runnable and SOS handler. They share names with private members of the base class but
 * are separate objects, so the overrides here both send work to them and clear them. The base
 * seekbar logic still drives timing: it calls removeFlashTask and then excuteFlashTask or
 * excuteSosTask.
 */
package com.velrito.mini.torch.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrito.mini.R;
import com.velrito.light.Light;

import java.util.concurrent.Future;

public class ScreenBrightnessFlashlightFragment extends ScreenBrightnessFragment {

    /**
     * Each run flips between lit and dark. The first run lights the screen and the torch, the next
     * darkens both, and so on, mFlashFrequency ms apart. For example, a delay of 250 gives 250 ms
     * on and 250 ms off.
     */
    Runnable mFlashRunnable = new Runnable() {

        private boolean flag = false;

        @Override
        public void run() {
            flag = !flag;
            if (flag) {
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
                Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(true);
            } else {
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        R.color.black));
                Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(false);
            }

            // A delay at or above MAX_FLASH_DELAY ends the loop on the selected color instead of
            // reposting.
            if (mFlashFrequency >= MAX_FLASH_DELAY) {
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
                mHandler.removeCallbacks(mFlashRunnable);
            } else {
                mHandler.postDelayed(mFlashRunnable, mFlashFrequency);
            }
        }
    };

    /**
     * Receives the lighten and quench messages from the base class's SOS worker thread and applies
     * them on this handler's looper, switching the torch together with the screen color.
     */
    Handler mSosHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SOS_LIGHTEN:
                Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(true);
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        COLORS[mSelector]));
                break;
            case MSG_SOS_QUENCH:
                Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(false);
                mLayoutScreen.setBackgroundColor(getResources().getColor(
                        R.color.black));
                break;
            default:
                break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_brightness, container, false);
    }

    @Override
    protected void excuteFlashTask() {
        // Posts this class's runnable, not the base one, so only the removeFlashTask override
        // below can cancel it.
        mHandler.postDelayed(mFlashRunnable, mFlashFrequency);
    }

    @Override
    public Future<?> excuteSosTask() {
        return super.excuteSosTask();
    }

    @Override
    protected void removeFlashTask() {
        // The base call cancels any SOS task, whose queued messages are dropped. The torch is then
        // turned off, since either task may have left it on.
        super.removeFlashTask();
        // This handler and the runnable below belong to this class, so the base call cannot clear
        // them.
        mSosHandler.removeCallbacksAndMessages(null);
        Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(false);
        mHandler.removeCallbacks(mFlashRunnable);
    }

    @Override
    protected void sendLightenSosMessage() {
        mSosHandler.obtainMessage(MSG_SOS_LIGHTEN).sendToTarget();
    }

    @Override
    protected void sendQuenchSosMessage() {
        mSosHandler.obtainMessage(MSG_SOS_QUENCH).sendToTarget();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Switches the torch off after the base teardown, so it is not left lit once the view is
        // gone.
        Light.getIstance(getActivity().getApplicationContext()).switchFlashlight(false);
    }

}
