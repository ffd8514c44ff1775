/*
 * Holds app settings as mutable fields; ObjectFactory shares one instance, and SoundControl reads
 * systemvoice from it.
 */
package com.velrito.mini.util;

/**
 * 常量和设置
 * 
 */
public class TorchConstant {
	
	public static boolean isRunApp = false;
    
	
	public int flashlightType ;
	
	public boolean screen_ligth = false;//是否开启屏幕常亮

	/**
	 * 是否开启系统声音
	 */
	public boolean systemvoice = true;
	
	/**
	 * 自动打开
	 */
	public boolean autoopen = true;
}
