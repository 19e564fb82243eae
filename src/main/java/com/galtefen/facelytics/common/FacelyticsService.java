package com.galtefen.facelytics.common;

import android.app.Application;
import android.content.Context;

import com.galtefen.facelytics.wrapper.WData;
import com.galtefen.noyau.capture.input.KCaptureInput;
import com.galtefen.noyau.capture.input.KCaptureInputConfig;
import com.galtefen.noyau.capture.input.KFrameRender;
import com.galtefen.noyau.capture.manager.KCaptureManager;
import com.galtefen.noyau.tools.KUtils;

import java.io.File;

/**
 * Base Main interface for the module to give it some common methods.
 *
 */
public abstract class FacelyticsService<I extends KCaptureInput>
{
	public static final String ASSET_FOLDER = "galtefen";

	public static void initFiles(Application application) 
	{
		KUtils.copyDataAssets(application, ASSET_FOLDER);
	}

	private KCaptureInputConfig mInputConfig;
	/**
	 * Return the capture input config. Never null.
	 * @return
	 */
	public KCaptureInputConfig getInputConfig() {
		return mInputConfig; 
	}

	protected KCaptureManager<?,I> mCaptureManager;
	protected boolean mFirstInit;

	protected KCaptureManager<?,I> getCaptureManager() {
		return mCaptureManager;
	}

	protected WData mData;

	/**
	 * Check if the capture input has a renderer.
	 * @return
	 */
	public boolean withRenderer()
	{
		if(getCaptureManager() != null
				&& getCaptureManager().getInput()!= null
				&& getCaptureManager().getInput().getRender() !=null)
		{
			return true;
		}
		return false;
	}

	/**
	 *  Filename containing the config.
	 */
	private final String mConfigFileName;

	protected String getConfigFileName() {
		return mConfigFileName;
	}

	protected final Context mCtxInit;

	/**
	 * Base folder containing all configuration files.
	 * @return
	 */
	protected String getAssetsPath() {
		return mCtxInit.getFilesDir().getAbsolutePath() + File.separator+ASSET_FOLDER + File.separator;
	}

	public FacelyticsService(Context ctx, String _configFileName) {
		super();
		this.mCtxInit = ctx;
		mConfigFileName = _configFileName;
		mInputConfig = new KCaptureInputConfig();
		
		mFirstInit = true;
	}

	protected long lastResultTriggered;
	private long lastResultRequested; 

	/**
	 * @return the lastResultTriggered
	 */
	public long getLastResultTriggered() {
		return lastResultTriggered;
	}

	/**
	 * @return the lastResultRequested
	 */
	public long getLastResultRequested() {
		return lastResultRequested;
	} 

	public int getFrameWidth() {
		return mCaptureManager.getInput().getRealWidth();
	}

	public int getFrameHeight() {
		return mCaptureManager.getInput().getRealHeight();
	}

	/**
	 * Load the data configuration file and start the capture manager service.
	 * <br>
	 * Can be called again after a stop.
	 */
	public void implLoad()
	{
		onImplLoad();
	}
	/**
	 * Load data configuration file and the manager parameters.
	 */
	public abstract void onImplLoad();
	
	/**
	 * Load data configuration
	 * @return
	 */
	public abstract WData initData();

	/**
	 * Init capture input.
	 * @return
	 */
	public abstract I initServiceInput();

	/**
	 * Start Recording.
	 * @param ctx 
	 * @param withStartCapture
	 * @param withStartProcess
	 */
	public void record(Context ctx, boolean withStartCapture, boolean withStartProcess) {
		onRecord(ctx, null, withStartCapture, withStartProcess);
	}

	/**
	 * Start Recording and overriding the renderer.
	 * @param ctx 
	 * @param render
	 * @param withStartCapture
	 * @param withStartProcess
	 */
	public void record(Context ctx, KFrameRender render, boolean withStartCapture, boolean withStartProcess){
		onRecord(ctx, render, withStartCapture, withStartProcess);
	}

	private void onRecord(Context ctx, KFrameRender render, boolean withStartCapture, boolean withStartProcess)
	{
		if(mFirstInit)
		{
			mCaptureManager.start(ctx, render, withStartCapture, withStartProcess);			
		}
		else
		{
			mCaptureManager.update(ctx, render, withStartCapture, withStartProcess);
		}
		mFirstInit = false;
	}

	/**
	 * Stop the recording and pause the capture manager.
	 */
	public void pause()
	{
		mCaptureManager.pause();

		if(getInputConfig().autoGC)
		{
			System.gc();
		}
	}
	
	/**
	 * Destroy all capture manager threads and manager context.
	 */
	public void stop()
	{
		mCaptureManager.stop();
		mFirstInit = true;
		
		if(getInputConfig().autoGC)
		{
			System.gc();
		}
	}
	
}
