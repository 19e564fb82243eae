package com.galtefen.facelytics.all;

import android.app.Application;

import com.galtefen.facelytics.common.FacelyticsService;
import com.galtefen.noyau.debug.KLog;

/**
 * <p>This class holds a static instance of the FacelyticsService and gives access to it
 * from anywhere. The instance has to be created with createInstance() and released
 * with destroyInstance().</p>
 */
public class FacelyticsUtils 
{
	private static FacelyticsService<?> STATIC_SERVICE = null;
	
	/**
	 * Check if the instance was created or not. If the instance was never created
	 * before, calling getInstance will throws an InstanceNotInitException. You can
	 * prevent that by checking before isInit().
	 * @return true if the instance was already create or not.
	 */
	public static boolean isInit()
	{
		return (STATIC_SERVICE != null)?true:false;
	}
	
	/**
	 * Get the instance of the FacelyticsService or throws an InstanceNotInitException if it
	 * was not already created. To create it, you can use createInstance(). If you don't know if it
	 * was already created, you can use isInit() to prevent the exception.
	 * @return The static instance of the service.
	 * @see #isInit()
	 */
	public static FacelyticsService<?> getInstance()
	{
		if(STATIC_SERVICE == null)
			throw new InstanceNotInitException();
		
		return STATIC_SERVICE;
	}
	
	/**
	 * <p>Throws when the getInstance() method is call when the instance was not already created.
	 * You can use isInit() before to prevent that. 
	 * @see #isInit()
	 */
	public static class InstanceNotInitException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		public InstanceNotInitException() 
		{
			super("Instance not initialized !");
		}	
	}
	
	/**
	 * This method will create the static instance of the FacelyticsService if it was not
	 * already done. If the instance was already created, this method will do nothing and only
	 * return the static instance.
	 * @param service - The FacelyticsService to affect as static instance
	 * @return The static instance of the service.
	 */
	public static FacelyticsService<?> createInstance(FacelyticsService<?> service)
	{
		if(STATIC_SERVICE == null)
		{
			if(KLog.IF()) KLog.d("stdout","WTFUtils::initInstance(...)");
			STATIC_SERVICE = service;
		}
		
		return STATIC_SERVICE;
	}
	
	/**
	 * Pause the static instance of the FacelyticsService. This method will only work if the
	 * instance was created before.
	 */
	public static void pauseInstance()
	{
		if(STATIC_SERVICE != null)
		{
			if(KLog.IF()) KLog.d("stdout","WTFUtils::pauseInstance()");
			STATIC_SERVICE.pause();
		}
	}
	
	/**
	 * Destroy the static instance of the FacelyticsService. This method will only work if the
	 * instance was created before.
	 */
	public static void destroyInstance()
	{
		if(STATIC_SERVICE != null)
		{
			if(KLog.IF()) KLog.d("stdout","WTFUtils::destroyInstance()");
			STATIC_SERVICE.stop();
			STATIC_SERVICE = null;
		}
	}
	
	
	
	private static boolean pluginLoaded = false;

	/**
	 * Return true if the plugin has been loaded by loadPlugin().
	 */
	public static boolean isPluginLoaded()
	{
		return pluginLoaded;
	}

	/**
	 * Load the native libraries and initialize the service files, only once.
	 * 
	 * @param application the application context who would use the plugin
	 */
	public static void loadPlugin(final Application application)
	{
		if(!pluginLoaded)
		{
			System.loadLibrary("opencv_java");
			System.loadLibrary("facelytics");
			
			FacelyticsService.initFiles(application);
			pluginLoaded = true;
		}
	}
}
