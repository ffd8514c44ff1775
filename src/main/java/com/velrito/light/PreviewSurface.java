/*
 * Holds a camera preview on a SurfaceView so that the camera's torch mode can be used. The holder
 * callbacks drive the sequence: surfaceCreated opens the camera and binds the holder, and
 * surfaceChanged picks a preview size and orientation, starts the preview and calls cameraReady;
 * surfaceDestroyed closes the camera. The torch methods change the flash mode on the parameters
 * cached by configurePreview, with cameraOpened and previewStarted gating each step.
 */
package com.velrito.light;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrito.mini.util.L;

import java.util.List;

@SuppressLint("NewApi")
class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {

  int previewWidth;
  int previewHeight;

  Camera camera;
  Parameters cameraParameters;
  SurfaceHolder holder;
  ICameraInit cameraCallback;
  Context context;
  boolean cameraOpened = false;
  boolean previewStarted = false;
  boolean enabled = true;

  public static boolean apiAvailable = false;
  static {
    try {
      // whether Camera.CameraInfo can be used to compute the display orientation
      apiAvailable = true;
    } catch(NoClassDefFoundError e) {
      apiAvailable = false;
    }
  }


  public PreviewSurface(Context context) {
    // Only this constructor stores context; the others leave it null, yet configurePreview's
    // orientation step and openCamera's fallback both read it.
    super(context);
    this.context = context;
    setupHolder();
  }

  public PreviewSurface(Context context, AttributeSet set) {
    super(context, set);
    setupHolder();
  }

  public PreviewSurface(Context context, AttributeSet set, int defStyle) {
    super(context, set, defStyle);
    setupHolder();
  }
  
  @Override
  protected void onAttachedToWindow() {  
	    try {
	    	super.onAttachedToWindow();
	    } catch (Exception e) {
	    	if(camera != null) {
	    		closeCamera();
	    	}
			L.e("lishm", "onAttachedToWindow is error " + e.getMessage());
		}
  }

  private void setupHolder() {
    holder = this.getHolder();
    holder.addCallback(this);
    // Older Android versions need push buffers for a camera preview surface; newer ones set this
    // type themselves.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.holder = holder;
    openCamera();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) { 
    closeCamera();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
  {
	  try {
	      if(cameraOpened) {
	          this.previewWidth = width;
	          this.previewHeight = height;
	          // Width and height are stored first because configurePreview reads them.
	          configurePreview(); 
	          camera.startPreview();
	          // notify the callback that the camera is ready
	          cameraCallback.cameraReady();
	          previewStarted = true;
	        }
		} catch (Exception e) {
			L.e("lishm", "error surfaceChanged " + e.getMessage());
		}
  }

  private void configurePreview() {
    cameraParameters = camera.getParameters();
    Size previewSize = null;
    try {
	    List<Size> allSizes = cameraParameters.getSupportedPreviewSizes();
	
	    if (allSizes != null) {
	      // take the one closest to the surface dimensions (observing the aspect ratio);
	      // preview sizes are landscape, so the surface's width is matched against their height
	      double searchHeight = previewWidth;
	      // For the 1x1 surface made by LightOther, searchHeight is 1 and searchRatio is 1.0, so a
	      // 640x480 size (ratio 1.33) is skipped as more than 0.05 away.
	      double searchRatio = (double) previewHeight / previewWidth;
	      double dh = Double.MAX_VALUE;
	      double dr = Double.MAX_VALUE;
	      for (Size size : allSizes) {
	        if (Math.abs((double) size.width / (double)size.height - searchRatio) > 0.05) {
	          continue;
	        }
	        if (Math.abs(size.height - searchHeight) < dh) {
	          previewSize = size;
	          dh = Math.abs(size.height - searchHeight);
	        }
	      }
	      // if no preview size is close to the aspect ratio, take the best match in general
	      if (previewSize == null) {
	        // Example: with sizes 1280x720, 640x480 and 320x240, the heights differ from 1 by 719,
	        // 479 and 239, so 320x240 is chosen; ties keep the earlier size.
	        for (Size size : allSizes) {
	          if (Math.abs(size.height - searchHeight) < dr) {
	            previewSize = size;
	            dr = Math.abs(size.height - searchHeight);
	          }
	        }
	      }
	    }
      // If no size list was returned, previewSize is null here and the throw is swallowed, leaving
      // the preview size unchanged; cameraParameters stays cached.
      cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
      camera.setParameters(cameraParameters);
    } catch (Exception e) {
	}

    try {
			if (apiAvailable){
				// Code that will be executed if the API is available
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
			  WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			  int rotation = wm.getDefaultDisplay().getRotation();
			  int degree = 0;
			  switch (rotation) {
				  case Surface.ROTATION_0: degree = 0; break;
				  case Surface.ROTATION_90: degree = 90; break;
				  case Surface.ROTATION_180: degree = 180; break;
				  case Surface.ROTATION_270: degree = 270; break;
			  }
			  // Example: a sensor orientation of 90 with display rotation 90 gives (90 - 90 + 360)
			  // % 360 = 0, and rotation 0 gives 90.
			  int orientation = (info.orientation - degree + 360) % 360;
	        camera.setDisplayOrientation(orientation);
			} else // not available
			{
	        camera.setDisplayOrientation(90);
			}
		}
		catch(Exception e) {
			L.e("lishm", e.getMessage());
		}
		 
  }

  private void openCamera() {
    if (!cameraOpened) {
      try {
        // Camera.open() with no argument returns null when the device has no back-facing camera,
        // which leads to the search below.
        camera = Camera.open();
        if(camera == null) 
        {
        	try {
        		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		    	        // No camera on this device
        			Toast.makeText(context, "No camera on this device", Toast.LENGTH_LONG).show();
        			L.e("lishm","No camera on this device");
		    	    } else {
		    	        int cameraId = -1;

		    	        // Find the first back facing camera
		    	        int numberOfCameras = Camera.getNumberOfCameras();
		    	        for (int i = 0; i < numberOfCameras; i++) {
		    	            Camera.CameraInfo info = new Camera.CameraInfo();
		    	            Camera.getCameraInfo(i, info);
		    	            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
		    	                cameraId = i;
		    	                L.e("lishm","Camera found");
		    	                break;
		    	            }
		    	        }

		    	        if (cameraId < 0) {
		    	            Toast.makeText(context, "No front facing camera found.", Toast.LENGTH_LONG).show();
		    	            L.e("lishm","No front facing camera found.");
		    	        } else {
		    	        	camera  = Camera.open(cameraId);
		    	        }
		    	    }
				} catch (Exception e) {
				}
        }               
        // This is set even if camera is still null; setPreviewDisplay then throws and the catch
        // below resets it to false.
        cameraOpened = true;
      } catch (RuntimeException e) {
        Log.e("PreviewSurface", "Could not open Camera " + e);
        cameraOpened = false;
        // In Light this callback turns off, releases and drops the shared instance, if one exists.
        cameraCallback.cameraNotAvailable();
        return;
      }
      
      try {
        camera.setPreviewDisplay(holder);

      } catch(Exception e) {
        Log.e("PreviewSurface", "Could not set preview surface");
        if(camera!=null) camera.release();
        camera = null;
        cameraOpened = false;
      }
    }
  }

  public final void setCameraCallback(ICameraInit cameraCallback) {
    this.cameraCallback = cameraCallback;
  }

  public final void closeCamera() {
	  try {
		  // Only an opened camera is stopped and released; if a step throws, the rest, including
		  // the flag reset, is skipped.
		  if(cameraOpened) {
		        camera.setPreviewCallback(null);
		        camera.stopPreview();
		        camera.release();
		        camera = null;
		        cameraOpened = false;
		      }
	} catch (Exception e) {
	}
  }

  public final boolean turnOffTorch() {
	  boolean result = false;
	  try {
	      // Before the preview has started nothing is changed, yet the result is still true; false
	      // comes only from a failed parameter update.
	      if(previewStarted && cameraOpened) {
	          cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	          this.camera.setParameters(cameraParameters);
	      }
	      result = true;
	} catch (Exception e) {
		  L.e("lishm","PreviewSurface lightOff is error");
	}
      return result;
    } 

  public final boolean turnOnTorch() {
	  try {
	      if(this.isShown() && cameraOpened) {
	          // Parameters are fetched and configured only once; after that the cached object,
	          // with its preview size, carries the flash mode.
	          if(cameraParameters == null)
	            configurePreview();

	          cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
	          camera.setParameters(cameraParameters);
	      } else {
	        // When the view is not shown or the camera is closed, this call only tries to open the
	        // camera and does not set the torch.
	        openCamera();
	      }
	} catch (Exception e) {
		  L.e("lishm","PreviewSurface lightOn is error" + e.getMessage());
	}
	// The result is false on every path.
	return false;
  }


}
