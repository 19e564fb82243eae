package com.galtefen.facelytics.all;

import android.content.Context;
import android.graphics.Bitmap;

import com.galtefen.facelytics.common.FacelyticsServiceNative;
import com.galtefen.noyau.capture.input.impl.KCaptureBitmap;

/**
 * Facelytics service fed with bitmaps submitted by the caller.
 */
public class FacelyticsBitmapServiceNative extends FacelyticsServiceNative<KCaptureBitmap>
{

	public FacelyticsBitmapServiceNative(Context ctx, String _configFileName, String _licenceKey)
	{
		super(ctx,_configFileName, _licenceKey);
	}

	@Override
	protected boolean isAllowNewLKManager()
	{
		return true;
	}
	
	public void load()
	{
		implLoad();
	}

	public String LK()
	{
		return null;
	}

	/**
	 * @return a new bitmap input for the service.
	 */
	@Override
	public KCaptureBitmap initServiceInput()
	{
		return new KCaptureBitmap();
	}

	/**
	 * @see KCaptureBitmap#submit(Bitmap)
	 */
	public void submit(Bitmap frame) 
	{
		getCaptureManager().getInput().submit(frame);
	}

}
