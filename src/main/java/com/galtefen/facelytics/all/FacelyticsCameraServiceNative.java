package com.galtefen.facelytics.all;

import android.content.Context;
import android.widget.Toast;

import com.galtefen.facelytics.common.FacelyticsServiceNative;
import com.galtefen.noyau.capture.input.KInputCamId;
import com.galtefen.noyau.capture.input.impl.KCaptureCamera;

/**
 * Facelytics service fed with frames from the device camera.
 */
public class FacelyticsCameraServiceNative extends FacelyticsServiceNative<KCaptureCamera>
{

	private KCaptureCamera.OnCameraConnectError mError;
	private KInputCamId mId;

	private KCaptureCamera mCamera;

	@Override
	protected boolean isAllowNewLKManager()
	{
		return true;
	}
	
	public FacelyticsCameraServiceNative(Context ctx, String _configFileName,String _licenceKey)
	{
		super(ctx,_configFileName, _licenceKey);
	}
	
	public void load ()
	{
		load(KInputCamId.CAMERA_ID_ANY);
	}

	public void load (KInputCamId camId)
	{
		load(camId, buildOnCameraError(mCtxInit));
	}

	public void load (KInputCamId camId, KCaptureCamera.OnCameraConnectError onError)
	{
		mId = camId;
		mError = onError;
		implLoad();
	}

	public KCaptureCamera getCurrentCamera()
	{
		return mCamera;
	}

	public String LK()
	{
		return null;
	}

	@Override
	public KCaptureCamera initServiceInput()
	{
		mCamera = new KCaptureCamera();
		mCamera.setCameraIndex(mId);
		mCamera.setOnCameraConnectError(mError);
		return mCamera;
	}
	
	public static KCaptureCamera.OnCameraConnectError buildOnCameraError(final Context ctx)
	{
		return new KCaptureCamera.OnCameraConnectError() {
			@Override
			public void onError() {
				if(ctx != null)
					Toast.makeText(ctx,
						"Failed to connect to camera service. It seems that your device does not support camera (or it is locked by another app)",
						Toast.LENGTH_LONG).show();
			}
		};
	}
	
	/**
	 * Start recording the gender analyses.
	 *
	 * @return true if the recording has been correctly started, false if the native service is not available.
	 * @see #stopRecordGender()
	 */
	public boolean startRecordGender()
	{
		if (getServiceNative() != null)
		{
			return getServiceNative().startRecordGender();
		}
		return false;
	}

	/**
	 * Stop the recording of the gender analyses.
	 *
	 * @return true if the recording has been correctly stopped, false if the native service is not available.
	 * @see #startRecordGender()
	 */
	public boolean stopRecordGender()
	{
		if (getServiceNative() != null)
		{
			return getServiceNative().stopRecordGender();
		}
		return false;
	}

	/**
	 * Get the gender recorded between the calls of {@link #startRecordGender()} and {@link #stopRecordGender()}.
	 *
	 * @return the recorded gender values, or an empty array if the native service is not available.
	 */
	public int[] getRecordedGender()
	{
		if (getServiceNative() != null)
		{
			return getServiceNative().getRecordedGender();
		}
		return new int[0];
	}
}
