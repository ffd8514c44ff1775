package com.velrito.light;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public abstract class Light implements ICameraInit{
  
	/**
	 * 闪光灯是否打开
	 */
	public static boolean isOpenFlashlight = false;
	/**
	 * The shared instance. getIstance creates it lazily, and clearMemory or cameraNotAvailable set
	 * it back to null.
	 */
	private static Light instance = null;
	
	/**
	 * real device OS version
	 */
	private static int cachedOsVersion = 0;

	/**
	 * real device product manufacturer
	 */
	private static String cachedManufacturer = null;
	
	/**
	 * 设备生产厂家
	 */
	public static String getManufacturer() {
		try {
			Class<?> deviceInformationClass = Build.class;
			Field manufacturer = deviceInformationClass.getField("MANUFACTURER");
			// Read through reflection. A null value becomes "", and on any exception the previous
			// cached value is returned, which is null on the first call.
			cachedManufacturer = (String) manufacturer.get(null);
			if (cachedManufacturer == null) {
				cachedManufacturer = "";
			}
		} catch (Exception e) {
		}
		return cachedManufacturer;
	}

	/**
	 * 获取设备OS version
	 */
	public static int getOSVersion() {
		try {
			Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
			cachedOsVersion = field.getInt(null);
		} catch (final Exception e) {
			// fall back to API level 3
			cachedOsVersion = 3;
		}
		return cachedOsVersion;
	}
	
	/**
	 * 获取设备硬件信息
	 */
	public static String getDeviceInfo() {
		StringBuilder info = new StringBuilder();
		info.append("OS: ").append(getOSVersion()).append("\nManufacturer: ").append(getManufacturer());
		info.append("\nProduct: ").append(Build.PRODUCT).append("\nModel: ").append(Build.MODEL).append("\nDevice: ").append(Build.DEVICE);
		info.append("\nBoard: ").append(Build.BOARD).append("\n");
		return info.toString();
	}
	
	/**
	 * 根据设备型号选择闪光方法实例
	 */
	private static Light createLight(Context context, String manufacturer){
	  Light instance = null;
	  // Only an "HTC" manufacturer, in any case, gets LightHTC. Every other value, including ""
	  // and null, gets LightOther.
	  if("HTC".equalsIgnoreCase(manufacturer)) {
	    instance = new LightHTC();
	  }else {
	    instance = new LightOther(context);
	  }
		return instance;
	}
	
	/**
	 * 开启关闭服务调用的对象实例化，因为不知道调用的哪个对象，所以只校验有无便可
	 */
	public static void turnOnForServiceLight(Context context){
	  if(isExistInstance()) {
	    instance.switchFlashlight(true);	    
	  }else {
	    // The first call creates the instance and asks for the light. LightHTC lights at once,
	    // while LightOther lights later through cameraReady once the preview has started.
	    getIstance(context).switchFlashlight(true);
	  }
	}
	
	/**
	 * 关闭服务中引用 
	 */
	public static void turnOffForServiceLight(Context context){
	  // Does nothing unless the static flag says the light is on.
	  if(isOpenFlashlight) {
        if(isExistInstance()) {
          instance.switchFlashlight(false);
        }
      }
	}
	
	/**
	 * 停止服务时调用，异常情况处理
	 */
	public static void stopForServiceLight(Context context) {
	  System.out.println("do stopForServiceLight");
	  if(isExistInstance()) {
	    instance.clearMemory();
	  }
	}
	
	/**
	 * 开启关闭服务调用的对象实例化，因为不知道调用的哪个对象，所以只校验有无便可
	 */
	public static void switchForServiceLight(Context context,boolean isOpen){
	  if(isOpen) {
	    turnOnForServiceLight(context);
	  }else {
	    turnOffForServiceLight(context);
	  }
	}
	
	/**
	 * 单一实例
	 */
	public static Light getIstance(Context context){
	  if(instance != null) {
	    return instance;
	  }else {
	    instance = createLight(context,getManufacturer());
	    return instance;
	  }
	}
	
	/**
	 * 判断 对象是否存在
	 */
	public static boolean isExistInstance(){
	  if(instance != null) {
	    return true;
	  }
	  return false;
	}
	
	/**
	 * 重新获取实例
	 */
	public static Light getIstanceFlashlight(Context context) {
	  if(instance != null) {
	    instance.release();
	  }
	  // The new object replaces the released one as the shared instance.
	  instance = createLight(context,getManufacturer());
	  return instance;
	}
	
	/**
	 * turn off, release and drop the shared instance
	 */
	public void clearMemory() {
	  System.out.println("clearMemory");
    // Turn off before release, because LightOther's torch calls need the preview that release
    // drops.
    this.turnOff();
    this.release();
    instance = null;
	}

	
	/**
	 * open flashlight
	 */
	public void turnOn() {
	  System.out.println("open************");
		// The flag is static, so writing it through this changes it for every instance.
		this.isOpenFlashlight = true;
	}

	/**
	 * close flashlight
	 */
	public void turnOff() {
	  System.out.println("close************");
		this.isOpenFlashlight = false;
	}

	public void release(){}
	
	/**
	 * switch flashlight on or off
	 * @param state
	 */
	public abstract boolean switchFlashlight(boolean state);

  @Override
  public void cameraReady() {
	   // Callbacks arriving after the shared instance was cleared are ignored, and the torch is
	   // lit only when it was asked for (a new instance alone does not light it).
	   if(instance != null && isOpenFlashlight) {
		   this.switchFlashlight(true);
	   }
  }

  @Override
  public void cameraNotAvailable() {
	  if(instance != null) {
		  instance.clearMemory();
		  instance = null;
	  }
  }
}
