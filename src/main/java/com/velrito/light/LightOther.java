/*
 * Lights the torch through the camera of a 1x1 PreviewSurface placed in an overlay window. Adding
 * the view starts the surface callbacks that open the camera, and cameraReady then turns the torch
 * on; turnOn and turnOff forward to the surface's torch methods until release removes the view and
 * drops it.
 */
package com.velrito.light;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class LightOther extends Light{
  
  PreviewSurface preview = null;
  WindowManager windowManager = null;
  
  public LightOther(Context context){
    if(preview == null) {
      preview = new PreviewSurface(context);
      preview.setCameraCallback(this);
      windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
      LayoutParams viewParams = new LayoutParams();
      viewParams.width = 1;
      viewParams.height = 1;
      // The 1x1 overlay window hosts the preview; the flags keep it from taking focus or touch
      // input.
      viewParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
      viewParams.gravity = Gravity.TOP | Gravity.LEFT;
      viewParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE
          | LayoutParams.FLAG_NOT_TOUCH_MODAL;
      viewParams.x = 0;
      viewParams.y = 0;
      viewParams.format = PixelFormat.RGBA_8888;
      viewParams.alpha = 1;
      windowManager.addView(preview, viewParams);
    }
  }

  @Override
  public void release() {
    super.release();    
  	try {
		windowManager.removeView(preview);
	} catch (Exception e) {
	}
    if(preview != null){ preview.closeCamera();  }
    // After this, turnOn and turnOff only change the shared flag.
    preview = null;
    windowManager = null;
  }
  
  @Override
  public void turnOn() {
    super.turnOn();
    if(preview != null) {
      preview.turnOnTorch();
    }
  }
  
  @Override
  public void turnOff() {
    super.turnOff();
    if(this.preview != null) this.preview.turnOffTorch();
  }
  
  @Override
  public boolean switchFlashlight(boolean state) {
    if(state) {
      turnOn();
    }else {
      turnOff();
    }
    return this.isOpenFlashlight;
  }
}
