package com.galtefen.facelytics.all;

import android.content.Context;

import com.galtefen.facelytics.captchaface.CaptchaOnFailed;
import com.galtefen.facelytics.captchaface.CaptchaOnFinished;
import com.galtefen.facelytics.common.FacelyticsServiceNative;
import com.galtefen.facelytics.wrapper.KMotionEvent;

public class FacelyticsCaptchaService extends FacelyticsCameraServiceNative
{

	public void setOnFailed(CaptchaOnFailed onFailed)
	{
		this.onFailed = onFailed;
	}

	public void setOnFinished(CaptchaOnFinished onFinished)
	{
		this.onFinished = onFinished;
	}
	
	private CaptchaOnFailed onFailed;
	private CaptchaOnFinished onFinished;

	public FacelyticsCaptchaService(Context _ctx, String _licenceKey)
	{
		this(_ctx, null, _licenceKey);
	}
	
	public FacelyticsCaptchaService(Context _ctx, String _configFileName, String _licenceKey)
	{
		super(_ctx,_configFileName, _licenceKey);
		setRenderToMat(true);
		addSubProcessListener(new FacelyticsServiceNative.SubProcessListener()
		{
			
			@Override
			public void onSubProcess()
			{
				// report each recorded motion to the finished listener
				if (onFinished != null)
				{
					int[][] result = getServiceNative().getRecordedMotion();
					for(int i=0;i<result.length;i++)
					{
						onFinished.onFinished(result[i][0],result[i][1],result[i][2]);
					}
				}
			}
		});
	}

	/**
	 * @return true if the native service is available.
	 */
	public boolean startScenario ()
	{
		if (getServiceNative() != null)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Submit a scenario of motion events to the native service.<br>
	 * @param event_array Event array to pass in.
	 * @param max_event_time max time before triggering event
	 * @param wait_time max time before we consider result are bad
	 */
	public boolean submitScenario(KMotionEvent[] event_array, long max_event_time, long wait_time)
	{
		boolean result = false;
		
		if (getServiceNative() != null)
		{
			result = onResult(getServiceNative().submitScenario(event_array, max_event_time, wait_time));
		}
		return result;
	}
	
	/**
	 * Submit a random scenario to the native service.
	 */
	public boolean submitScenario (int min_ran, int max_ran, long max_event_time, long wait_time)
	{
		boolean result = false;
		
		if (getServiceNative() != null)
		{
			result = onResult(getServiceNative().randomScenario(min_ran, max_ran, max_event_time, wait_time));
		}
		return result;
	}
	
	private boolean onResult (boolean _value)
	{
		if (!_value && onFailed != null)
		{
			onFailed.onFailed(getServiceNative().getLicenceAuthErrorCode());
		}
		return _value;
	}
	
}
