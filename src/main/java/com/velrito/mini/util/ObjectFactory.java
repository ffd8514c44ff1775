/*
 * Lazily creates one shared ObjectFactory through getInstance. Each getter builds its object on
 * the first call and returns that same object afterwards. The Context matters only when TorchDAO
 * or SoundEffect is first built, and later contexts are ignored.
 */
package com.velrito.mini.util;

import android.content.Context;

import com.google.gson.Gson;

public class ObjectFactory {

	private Gson gson;

	private TorchTask torchTask;
	private TorchConstant torchConstant;
	private TorchDAO torchDAO;
	private SoundEffect soundEffect;

	public Gson getGson() {
		if (gson == null)
			gson = new Gson();
		
		return gson;
		
	}	
	public TorchTask getTorchTask(Context context) {
		if (torchTask == null)
		
			torchTask = new TorchTask();
		
		return torchTask;
		
	}
	
	public TorchConstant getConstantUtil() {
		
				if (torchConstant == null)
					torchConstant = new TorchConstant();
				
				return torchConstant;
				
	}
	public TorchDAO getTorchDAO(Context context) {
		if (torchDAO == null)
			torchDAO = new TorchDAO(context);
		return torchDAO;
		
	}
	public SoundEffect getSoundEffect(Context context) {
		
		if (soundEffect == null)
			soundEffect = new SoundEffect(context);
		return soundEffect;
		
	}	
	
	private ObjectFactory() {
	}

	private static ObjectFactory instance;

	public static ObjectFactory getInstance() {
		if (instance == null)
			instance = new ObjectFactory();

		return instance;
	}

	/**
	 * Drops only gson and torchTask, so their getters rebuild them on the next call. getInstance
	 * must have run first, or instance is null here.
	 */
	public static void clearMemory() {
		instance.gson = null;
		instance.torchTask = null;
	}

}
