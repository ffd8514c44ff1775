/*
 * Drives the flashlight by writing a brightness level to a sysfs LED file and, when a hardware
 * service method was found by reflection, also calling that method with the same level. The
 * constructor resolves the service and then lights the torch at once; turnOn and turnOff record
 * the outcome in the shared isOpenFlashlight flag.
 */
package com.velrito.light;

import android.os.IBinder;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LightHTC extends Light {

	private static LightHTC instance = null;

	private Method brightnessMethod = null;
	private Object service = null;
	private boolean powerOn = false;
	/**
	 * Brightness written by turnOn; it must parse as an int for the service call, while turnOff
	 * writes "0" instead.
	 */
	private String level = "127";

	public LightHTC() {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManager.getMethod("getService", String.class);
			IBinder binder = (IBinder) getServiceMethod.invoke(null, "htchardware");

			Class<?> hwServiceStub = Class.forName("android.os.IHtcHardwareService$Stub");
			Method asInterfaceMethod = hwServiceStub.getMethod("asInterface", IBinder.class);
			service = asInterfaceMethod.invoke(null, binder);
			brightnessMethod = service.getClass().getMethod("setFlashlightBrightness", int.class);
			Log.d("FlashlightControler", "setLedLevelByFramework");
		} catch (Exception e) {
			e.printStackTrace();
			// With a null method setBrightness reports false, so only the file write can light the
			// torch.
			brightnessMethod = null;
			Log.d("FlashlightControler", "setLedLevelByFile");
		}
		// Lights the torch as part of construction, so creating this object through Light's
		// factory turns the light on.
		turnOn();
	}

	public static LightHTC getInstance() {
		if (null == instance) {
			instance = new LightHTC();
		}
		return instance;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	@Override
	public void turnOn() {
		super.turnOn();
		// The flag reflects whether the write or the service call succeeded, replacing the true
		// set by the superclass.
		isOpenFlashlight = writeBrightness(level);
	}

	@Override
	public void turnOff() {
		super.turnOff();
		writeBrightness("0");
		isOpenFlashlight = false;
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

	private boolean setBrightness(String level) {
		boolean result = false;
		if (brightnessMethod != null) {
			try {
				// A non-numeric level, such as one set through setLevel, throws here and yields
				// false.
				int value = Integer.parseInt(level);
				brightnessMethod.invoke(service, value);
				result = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean writeBrightness(String level) {
		File brightnessFile = new File("/sys/class/leds/flashlight/brightness");

		// With no file the service is not tried either, so turnOn leaves the flag false.
		if (!brightnessFile.exists()) {
			return false;
		} else {
			BufferedWriter writer;
			boolean written = false;
			try {
				writer = new BufferedWriter(new FileWriter(brightnessFile));
				try {
					writer.write(level);
				} finally {
					writer.close();
				}
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When the file exists, either a written file or a successful service call counts;
			// the service is tried in both cases.
			return setBrightness(level) || written;
		}
	}
}
