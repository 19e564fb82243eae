package com.galtefen.noyau.capture.input.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;

import com.galtefen.noyau.capture.input.KBaseRotation;
import com.galtefen.noyau.capture.input.KCameraFrame;
import com.galtefen.noyau.capture.input.KCaptureInput;
import com.galtefen.noyau.capture.input.KCaptureWorker;
import com.galtefen.noyau.capture.input.KInputCamId;
import com.galtefen.noyau.capture.input.KInputFrame;
import com.galtefen.noyau.debug.KLog;

import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * The Class KCaptureCamera.
 * Open camera input (front / back camera) 
 */
@SuppressWarnings("deprecation")
public class KCaptureCamera extends KCaptureInput implements PreviewCallback { 
	
	/**
	 * Reads width and height from a camera size.
	 */
	public static class KCameraSizeAccessor implements KListItemAccessor {
		
		@Override
		public int getWidth(Object obj) {
			// Any item that is not a Camera.Size throws ClassCastException.
			Camera.Size size = (Camera.Size) obj;
			return size.width;
		}
		
		@Override
		public int getHeight(Object obj) {
			Camera.Size size = (Camera.Size) obj;
			return size.height;
		}
	}
	
	/**
	 * Reads width and height from a list item.
	 */
	public interface KListItemAccessor {
		
		int getWidth(Object obj);
		
		int getHeight(Object obj);
	}
	
	/**
	 * The Interface OnCameraConnectError.
	 */
	public static interface OnCameraConnectError {
		
		/**
		 * On error.
		 */
		void onError();
	}

	/** The m camera. */
	protected Camera mCamera;
	
	/** The m camera index. */
	protected KInputCamId mCameraIndex = KInputCamId.CAMERA_ID_ANY;
	
	/** The m preview format. */
	protected int mPreviewFormat;
		
	/** The m frame. */
	private  Mat[] mFrameChain;
	
	/** The m camera frame. */
	protected KInputFrame[] mCameraFrame;
	
	/** The m thread. */
	private Thread mThread;
	
	/** The _buffer. */
	private byte _buffer[];
	
	/** The m surface texture. */
	protected SurfaceTexture mSurfaceTexture;
    
    /** The m focal len. */
    protected float mFocalLen;
    
    /**
     * Current frame rotation of the device.
     * 
     * @return zero if no rotation source is set
     */
    @Override
    public int getCurrentFrameRotation() {
    	// The rotation depends on which camera is open, since front and back sensors are mounted
    	// differently.
    	if(mRotation != null)
    		return mRotation.getRotation(mCameraIndex);
    	return 0;
    }


	/**
	 * Instantiates a new kcapture camera.
	 */
	public KCaptureCamera() {
		super();
		mCameraIndex = KInputCamId.CAMERA_ID_ANY;
	}	

	

	/**
	 * Sets the camera index. CAMERA_ID_ANY for automatic; CAMERA_ID_BACK for
	 * back camera; CAMERA_ID_FRONT for front camera<br/>
	 *
	 * @param camIndex the new camera index
	 */
	public void setCameraIndex(KInputCamId camIndex) {
		 mCameraIndex = camIndex;	 
	}
	
	/**
	 * Gets the focal len. Return the focal length of the current camera 
	 *
	 * @return the focal len
	 */
	public float getFocalLen() {
		return mFocalLen;
	}
	
	public Camera getCamera() {
		return mCamera;
	}
	
	/**
	 * Gets the camera index.
	 *
	 * @return the camera index
	 */
	public KInputCamId getCameraIndex() {
		return mCameraIndex;
	}
	
	/** The on camera connect error. */
	private OnCameraConnectError onCameraConnectError;
	
	
	public void setOnCameraConnectError(OnCameraConnectError onCamererror) {
		onCameraConnectError = onCamererror;
	}
		
	/**
	 * Camera: initialisation fails. Print an error message.
	 */
	@Override
	public void onConnectError() {
		if (onCameraConnectError != null)
			onCameraConnectError.onError();
		else if (mContext != null) {
			// On OK, mContext is cast to Activity, so this dialog needs an Activity context.
			AlertDialog ad = new AlertDialog.Builder(mContext).create();
			ad.setCancelable(false); // This blocks the 'BACK' button
			ad.setMessage("It seems that you device does not support camera (or it is locked). Application will be closed.");
			ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity) mContext).finish();
				}
			});
			ad.show();
		}
	}

	
	/**
	 * Calculate camera frame size from the configured maximum size.
	 *
	 * @param supportedSizes the supported sizes
	 * @param surfaceWidth ignored, replaced by the configured max width
	 * @param surfaceHeight ignored, replaced by the configured max height
	 * @return the size
	 */
	private Size calculateCameraFrameSize(List<Size> supportedSizes, int surfaceWidth, int surfaceHeight) {		

		// The surface size arguments are overwritten; only the configured maximum drives the
		// choice.
		surfaceWidth = mConfig.maxWidth;
		surfaceHeight = mConfig.maxHeight;
		
		
		return getOptimalPreviewSize_methode_1(supportedSizes, surfaceWidth, surfaceHeight);
	}
	
	/**
	 * Gets the optimal preview size_methode_1.
	 *
	 * @param pSizes the p sizes
	 * @param reqWidth the req width
	 * @param reqHeight the req height
	 * @return the optimal preview size_methode_1
	 */
	private Size getOptimalPreviewSize_methode_1(List<Camera.Size> pSizes, int reqWidth, int reqHeight) {

	    final double ASPECT_TOLERANCE = 0.05;
	    // This is computed before the null check; a zero height gives Infinity or NaN rather than
	    // an exception.
	    double targetRatio = (double) reqWidth / reqHeight;
	    if (pSizes == null) return null;

	    Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;

	    int targetHeight = reqHeight;

	    // Try to find an size match aspect ratio and size
	    for (Size size : pSizes) {
	        double ratio = (double) size.width / size.height;
	        // Example with 1280x720 requested: target 1.778; 1920x1080 (1.778) passes, 640x480
	        // (1.333) is skipped.
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	        // Among ratio matches the closest height wins; on a tie the size listed first is kept.
	        if (Math.abs(size.height - targetHeight) < minDiff) {
	            optimalSize = size;
	            minDiff = Math.abs(size.height - targetHeight);
	        }
	    }

	    // Cannot find the one match the aspect ratio, ignore the requirement
	    if (optimalSize == null) {
	        minDiff = Double.MAX_VALUE;
	        for (Size size : pSizes) {
	            if (Math.abs(size.height - targetHeight) < minDiff) {
	                optimalSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	    }
	    return optimalSize;
	}
	
	/**
	 * Gets the optimal preview size_methode_2.
	 *
	 * @param reqWidth the req width
	 * @param reqHeight the req height
	 * @param pSizes the p sizes
	 * @return the optimal preview size_methode_2
	 */
	Size getOptimalPreviewSize_methode_2(int reqWidth, int reqHeight, List<Camera.Size> pSizes) {
        // Only sizes within reqWidth x reqHeight qualify, so null is returned when every size is
        // larger.
        Size result = null;
        float dr = Float.MAX_VALUE;
        final float idealr = (float) reqWidth / (float) reqHeight;
        for (Size size : pSizes) {
                float r = (float) size.width / size.height;
                if (Math.abs(r - idealr) < dr) { // keep track of ratio
                        if (size.width <= reqWidth && size.height <= reqHeight) { // is bigger than requires ?
                                dr = Math.abs(r - idealr);
                                result = size;
                        }
                }
        }
        return result;
	}
	
	/**
	 * Initialize camera.
	 *
	 * @param width the width
	 * @param height the height
	 * @param forceAny the force any
	 * @return true, if successful
	 */
	@SuppressLint("NewApi")
	private boolean initializeCamera(int width, int height, boolean forceAny) {
        
		if(KLog.IF()) KLog.d("stdout", "Initialize java camera");
    	boolean result = true;
        boolean modeDebug = false;
        
    	synchronized (this) {
    		mCamera = null;

    		// retry after a failure: fall back to automatic selection
    		if (forceAny) {
    			// The retry path forces automatic selection, so the retry can itself recurse no
    			// further.
    			mCameraIndex = KInputCamId.CAMERA_ID_ANY;
    		}

    		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    		if (mCameraIndex == KInputCamId.CAMERA_ID_ANY) { 
    			if(KLog.IF()) KLog.v("stdout", "Camera mode auto select detected");
    			
    			boolean connected = false;

    			// Auto mode keeps the first camera that opens and replaces CAMERA_ID_ANY with its
    			// facing.
    			for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
    				
    				if(KLog.IF()) KLog.d("stdout", "Trying to open camera with new open[" + camIdx + "]");

    				try {
    					Camera.getCameraInfo(camIdx, cameraInfo);
    					mCamera = openCam(camIdx);
    					mCameraIndex = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? KInputCamId.CAMERA_ID_FRONT : KInputCamId.CAMERA_ID_BACK;
    					if(KLog.IF()) KLog.d("stdout", "New camera index <= "+mCameraIndex);
    					connected=true;
    				} 
    				catch (RuntimeException e) {
    					Log.e("stdout", "Camera #" + camIdx + "failed to open: " + e.getLocalizedMessage());
    					modeDebug = true;
    				}
    				
    				if (connected) {
    					// An earlier index that failed is forgiven once a later one opens.
    					modeDebug = false;
    					break;
    				}
    			}
    		} else {
    			if(KLog.IF()) KLog.v("stdout", "Camera mode custom detected: " + mCameraIndex);

    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    				// This starts at the enum's own id. The loops overwrite it only on a facing
    				// match, and a value still equal to that id is treated as not found.
    				int localCameraIndex = mCameraIndex.getCamId();

    				if (mCameraIndex == KInputCamId.CAMERA_ID_BACK) {
    					if(KLog.IF()) KLog.d("stdout", "Trying to open back camera");

    					for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
    						Camera.getCameraInfo(camIdx, cameraInfo);
    						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
    							localCameraIndex = camIdx;
    							break;
    						}
    					}
    				} else if (mCameraIndex == KInputCamId.CAMERA_ID_FRONT) {
    					if(KLog.IF()) KLog.d("stdout", "Trying to open front camera");

    					for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
    						Camera.getCameraInfo(camIdx, cameraInfo);
    						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    							localCameraIndex = camIdx;
    							break;
    						}
    					}
    				}
    				
    				if (localCameraIndex == KInputCamId.CAMERA_ID_BACK.getCamId()) {
						Log.w("stdout", "Back camera not found!");
					} else if (localCameraIndex == KInputCamId.CAMERA_ID_FRONT.getCamId()) {
						Log.w("stdout", "Front camera not found!");
					} else {
						
						if (KLog.IF()) KLog.d("stdout", "Trying to open camera with new open[" + localCameraIndex + "]");
						
						try {
							Camera.getCameraInfo(localCameraIndex, cameraInfo);
							mCamera = openCam(localCameraIndex);
						} catch (RuntimeException e) {
							Log.w("stdout", "Camera [index: " + localCameraIndex + "] failed to open: ", e);
		 					modeDebug = true;
						}
					}
				}
    		}

    		// A failed open of a chosen camera retries once in auto mode. "Not found" sets no
    		// flag, so it returns false without a retry.
    		if(mCameraIndex != KInputCamId.CAMERA_ID_ANY && modeDebug) {
    			Log.w("stdout", "Camera ERROR: force mode any");
    			return initializeCamera(width, height, true);
    		}
    
    		if (mCamera == null) {
    			return false;
    			
    		} else if(modeDebug){
    			if(KLog.IF()) {KLog.w("stdout", "Camera openned but can't be resolved !");}
    		} 
    		else {
    			if(KLog.IF()) KLog.v("stdout", "Camera open !");
    		}
    		
    		try {
    			
    			// All callbacks are cleared so no frame arrives before the frame chain exists; the
    			// buffered callback is registered again once it does.
    			mCamera.setPreviewCallback(null);
    			mCamera.setPreviewCallbackWithBuffer(null);
    			mCamera.setOneShotPreviewCallback(null);
    			mCamera.lock();
    			Camera.Parameters params = null;
    			    			
				params = mCamera.getParameters();

				List<Size> FrameSizes = null;
				Size frameSize = null;

				if(KLog.IF()) KLog.d("stdout", "getSupportedPreviewSizes()");
					
				FrameSizes = params.getSupportedPreviewSizes();

				if (FrameSizes != null) 
				{
					frameSize = calculateCameraFrameSize(FrameSizes, width, height);

					params.setPreviewFormat(ImageFormat.NV21);

					if(KLog.IF()) KLog.d("stdout", "Set preview size to " + frameSize.width + "x" + frameSize.height);
					params.setPreviewSize(frameSize.width, frameSize.height);
				
	    			params.setRecordingHint(true);
	    			mFocalLen =  params.getFocalLength();

	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !Build.MODEL.equals("GT-I9100"))
	    			    params.setRecordingHint(true);

	    			// Add focus vidéo
	    			List<String> FocusModes = params.getSupportedFocusModes();
	    			if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	    			    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	    			}

	    			// Lock frame WB
	    			if (params.isAutoWhiteBalanceLockSupported()) {
	    			    params.setAutoWhiteBalanceLock(true);
	    			}

	    			// Stabilise la video
	    			if (params.isVideoStabilizationSupported()) {
	    			    params.setVideoStabilization(true);
	    			}

	    			// Apply custom parameters
	    			if (mConfig.cameraParam != null) {
	    				mConfig.cameraParam.customSet(mCamera, params);
	    			}
	    				
	    			// Apply modification
	    			mCamera.setParameters(params);

    				// The parameters are read back after setParameters, so format and size follow
    				// what the camera holds rather than what was requested.
    				params = mCamera.getParameters();
    				mPreviewFormat = params.getPreviewFormat();
    				// Real w et h
					mFrameWidth = params.getPreviewSize().width;
					mFrameHeight = params.getPreviewSize().height;
					
					// setup frame chain
	                mFrameChain = new Mat[2];
	                // The NV21 layout is a full Y plane plus interleaved VU at quarter size,
	                // giving height*3/2 rows. For example, 640x480 gives 720 rows of 640 bytes,
	                // 460800 bytes.
	                mFrameChain[0] = new Mat(mFrameHeight + (mFrameHeight/2), mFrameWidth, CvType.CV_8UC1);
	                mFrameChain[1] = new Mat(mFrameHeight + (mFrameHeight/2), mFrameWidth, CvType.CV_8UC1);
	                
	                mCameraFrame = new KCameraFrame[2];
					mCameraFrame[0] = new KCameraFrame(mFrameChain[0]);
					mCameraFrame[1] = new KCameraFrame(mFrameChain[1]);
					
					// update render map
					if (mRender != null) {
						mRender.update(getRealWidth(), getRealHeight(), KBaseRotation.parse(getConfig().baseRotate).isRotated90());
		    		}
					
					// create surface
					if (mSurfaceTexture != null) {
						mSurfaceTexture.release();
						mSurfaceTexture = null;
					}
					
					// A preview target must be set before startPreview even though frames are read
					// through the callback.
					mSurfaceTexture = new SurfaceTexture(10);

					// preview callback feeder
					mCamera.addCallbackBuffer(generateBuffer());
					mCamera.setPreviewCallbackWithBuffer(this);
					mCamera.setPreviewTexture(mSurfaceTexture);
    				
    			} else {
    				result = false;
    				Log.e("stdout", "err: no available camera size");
    				disconnectCam();
    			}

    		} catch (Exception e) {
    			result = false;
    			Log.e("stdout", "err: init camera params", e);
    			disconnectCam();
    		}
    	}//end synchronise
    	return result;
	}

	
	/**
	 * Open cam.
	 *
	 * @param camId the camera id
	 * @return the camera
	 * @throws RuntimeException the runtime exception
	 */
	private Camera openCam(Integer camId) throws RuntimeException {
		
		if(KLog.IF()) KLog.d("stdout", "New camera called !");
		
		Camera c;
		// Camera.open() without an id opens the first back-facing camera.
		if (camId == null) {
			c = Camera.open();
		} 
		else {
			c = Camera.open(camId);
		}
		
		return c;
	}
	
	/**
	 * Disconnect cam.
	 */
	@SuppressLint("NewApi")
	private void disconnectCam(){
	
		try {
            // mCamera must be non-null. Stop and texture-clear failures are logged so release is
            // still reached.
            mCamera.stopPreview();
        } catch (Exception exc) {
            Log.w("stdout", "Can't stop preview ! may be no preview to stop..", exc);
        }

        mCamera.setPreviewCallbackWithBuffer(null);                    
        mCamera.setPreviewCallback(null);

        // clear surface
        try {
            mCamera.setPreviewTexture(null);
        } catch (Exception exc) {
            Log.w("stdout", "Can't clear textview ! may be no preview to clear..", exc);
        }
        mCamera.lock();
		mCamera.release();
		mCamera = null;
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		
		if(KLog.IF()) KLog.d("stdout", "Camera disconnected !");
		
	}
	
	/**
	 * Release camera.
	 */
	private void releaseCamera() {
		
		synchronized (this) {
			
			
			if (mCamera != null) {
				disconnectCam();
				if(KLog.IF()) KLog.d("stdout", "Camera release !");
			}
			
			// free buffers
			if(mFrameChain != null) {
				for (int i = 0; i < mFrameChain.length; i++) {
					mFrameChain[i].release();
					mFrameChain[i] = null;
				}
				mFrameChain = null;
			}
			
			// free buffers
			if(mCameraFrame != null) {
				for (int i = 0; i < mCameraFrame.length; i++) {
					mCameraFrame[i].release();
					mCameraFrame[i] = null;
				}
				mCameraFrame = null;
			}
			
			_buffer = null;
		}
	}
	
	/**
	 * Release worker.
	 */
	private void releaseWorker(){
    	if(mWorker!=null){
    		mWorker.stopThread();
    		if(KLog.IF()) KLog.d("stdout", "Cam Worker released !");
    		mWorker=null;
    	}
    }

	/**
	 * La classe KCaptureWorker reçoit les frames d'une camera puis les envois au
	 * renderer.
	 */
	private KCaptureWorker<KCaptureCamera> mWorker;
	
	
	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#isReadyToDraw()
	 */
	@Override
	public boolean isReadyToDraw() {
		if(mWorker != null) return true;
		return false;
	}
	

	/**
	 * Opens the camera, starts the preview and the processing thread.
	 *
	 * @return true, if successful
	 */
	@Override
	protected boolean onConnectInput(int callerWidth, int callerHeigth) {
		
		// -------------------
		// INIT CAMERA 
		// ---------------------
		
		if(KLog.IF()) KLog.d("stdout", "Connecting to Camera...");
		
		// The preview is started only after initialisation succeeds.
		if(initializeCamera(callerWidth, callerHeigth, false) && startRecord()){
			
			// ---------------
			// INIT WORKER
			// ----------------------------------------------
			releaseWorker();
			
			mWorker = new KCaptureWorker<KCaptureCamera>(this, true, mConfig.timer) {
		         
				@Override
				public void onProcess(int mChainIdx) {
					if (!mFrameChain[mChainIdx].empty()) {
						// Mirroring applies only when configured and the front camera is open;
						// rotation is zero unless autoRotate is set.
						mCameraFrame[mChainIdx].pushOrientation(mConfig.mirror ? (mCameraIndex == KInputCamId.CAMERA_ID_FRONT) : false, mConfig.autoRotate ? getCurrentFrameRotation() : 0);
			        	deliverAndDrawFrame(mCameraFrame[mChainIdx]);
					}
				}
			};

			mThread = new Thread(mWorker);
			if(KLog.IF()) KLog.d("stdout", "Starting processing thread");
			mThread.start();
			return true;
			
		} else {
			Log.v("stdout", "Camera wrong init !");
			 return false;
		}
		
	}
	
	/**
	 * Start record.
	 *
	 * @return true, if successful
	 */
	protected boolean startRecord(){
        try {
        	if(KLog.IF()) KLog.v("stdout", "start PREVIEW !");
            mCamera.startPreview();
            return true;
        } catch (Exception exc) {
            Log.v("stdout", "Can't start preview!", exc);
            return false;
        }
	}
	
	/**
	 * Stop record.
	 *
	 * @return true, if successful
	 */
	protected boolean stopRecord(){
        try {
        	Log.v("stdout","stop PREVIEW !");
        	mCamera.stopPreview();
            return true;
        } catch (Exception exc) {
        	Log.v("stdout", "Can't stop preview!", exc);
            return false;
        }
	}
	
	
	/**
	 * on Stop. 
	 * Stops the processing thread and releases the camera.
	 */
	@Override
	protected void onDisconnectInput() {
		
		if(KLog.IF()) KLog.d("stdout", "Disconnecting from camera");

		// ---------------
		// STOP THREAD
		// ----------------

        try {
        	// The worker is stopped before the notify, and the thread is joined before
        	// releaseCamera, so no frame is delivered from buffers being freed.
        	releaseWorker();
        	if(KLog.IF()) KLog.d("stdout", "Notify thread");
            synchronized (this) {
            	notify();	
            }
            
            if(KLog.IF()) KLog.d("stdout", "Wating for thread");
           if (mThread != null)
                mThread.join();

        } 
        catch (InterruptedException e) 
        {
        	if(KLog.IF()) KLog.e("stdout", "Err: onDisconnectInput", e);
        	else e.printStackTrace();
        	
        } 
        finally 
        {
            mThread = null;
        }

        // ---------------
		// KILL CAMERA
		// --------------
        
		releaseCamera();
		
	}


	/* (non-Javadoc)
	 * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[], android.hardware.Camera)
	 */
	@Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
		
		try {
			
			synchronized (this) {
				
				// The camera writes into the slot the worker is not on, so the worker reads one
				// Mat while the other is filled. put copies the bytes, so the buffer can be
				// re-queued at once.
				mFrameChain[1 - mWorker.getChainIdx()].put(0, 0, frame);
				
                this.notify();
            }
			
			 if (mCamera != null) {
		            // After disconnect mCamera is null, so the buffer is not re-queued.
		            mCamera.addCallbackBuffer(generateBuffer());
		     }
			 
			
			
		} catch (Exception exc) {
			// Exceptions are logged and dropped so that nothing is thrown back into the camera
			// callback.
			KLog.e("stdout", "error", exc);
		}
		
		
	}
	

	/**
	 * Generate buffer.
	 *
	 * @return the byte[]
	 */
	private byte[] generateBuffer(){
		
    	 
		if (_buffer == null || _buffer.length <= 0) {
			int size = mFrameWidth * mFrameHeight;
			// Example: 640x480 NV21 at 12 bits per pixel gives 307200*12/8 = 460800 bytes,
			// matching the Mat size. The buffer is reused until releaseCamera clears it.
			size  = (int)(size * (double)ImageFormat.getBitsPerPixel(mPreviewFormat)/8);
			
			_buffer = new byte[size];
            if(KLog.IF()) KLog.d("stdout", "camera buffer alloc: "+ _buffer.length+" / size: "+ mFrameWidth+","+mFrameHeight);
		}
		return _buffer;
	}
}
