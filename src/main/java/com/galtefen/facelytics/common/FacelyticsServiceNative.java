/*
 * Wraps a native face-analysis service in the capture pipeline. Construction can check the licence
 * key, and onImplLoad builds the data object, starts the native service and creates a capture
 * manager whose executors are bound to that service. Each captured frame goes to process
 * listeners, then to the native service, then into the data object, is optionally drawn on, and
 * finally sub-process listeners are notified. onImplLoad must run before record, stop or the
 * event-listener methods, because they use the service and data it creates.
 */
package com.galtefen.facelytics.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galtefen.facelytics.events.OnEventListener;
import com.galtefen.facelytics.wrapper.WData;
import com.galtefen.facelytics.wrapper.WServiceNative;
import com.galtefen.noyau.capture.input.KCaptureInput;
import com.galtefen.noyau.capture.manager.KCaptureManager;
import com.galtefen.noyau.debug.KLog;
import com.galtefen.noyau.multiThread.KThreadExecutor;
import com.galtefen.noyau.multiThread.KThreadManager;
import com.galtefen.noyau.wrapper.KWrapperThreadExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.opencv.core.Mat;

public abstract class FacelyticsServiceNative<I extends KCaptureInput> extends FacelyticsService<I> {
	
	/**
	 * License key used by this instance.
	 *  
	 */ 
	private String licenceKey;
	
	//BEGIN PROCESS LISTENER
	protected List<ProcessListener> processListener = new ArrayList<ProcessListener>();
	
	/**
	 * Listeners are kept in insertion order and called in that order for every non-empty frame;
	 * duplicates are called once per registration.
	 */
	public void addProcessListener(ProcessListener listener){
		this.processListener.add(listener);
	}
	//END PROCESS LISTENER
	
	protected List<SubProcessListener> subProcesListener = new ArrayList<SubProcessListener>();

	protected void addSubProcessListener(SubProcessListener _subProcessListener){
		this.subProcesListener.add(_subProcessListener);
	}

	//BEGIN RENDER TO MAT feature
	private boolean mRenderToMat = false;
	/**
	 * Tells if the internal renderer must use render to mat render.
	 * @return
	 */
	public boolean isRenderToMat() {
		return mRenderToMat;
	}
	/**
	 * Sets whether the internal renderer draws the faces on the mat.
	 * @param isRenderToMat
	 */
	public void setRenderToMat(boolean isRenderToMat) {
		this.mRenderToMat = isRenderToMat;
	}
	//END RENDER TO MAT feature
	//BEGIN WTF DrawingQuality
	private WData.DrawingQuality mDrawingQuality;
	/**
	 * Falls back to LOW when no quality has been set, so passing null to the setter makes the next
	 * read return LOW again.
	 */
	public WData.DrawingQuality getDrawingQuality() {
		if(mDrawingQuality == null)
		{
			this.mDrawingQuality = WData.DrawingQuality.LOW;	
		}		
		return this.mDrawingQuality;
	}
	public void setDrawingQuality(WData.DrawingQuality _drawingQuality) {
		this.mDrawingQuality = _drawingQuality;
	}
	//END WTF DrawingQuality
	
	//BEGIN NATIVE 
	private WServiceNative mServiceNative;
	public WServiceNative getServiceNative() {
		return mServiceNative;
	}
	//END NATIVE
	
	private List<SessionEndedListener> mSessionEndedListener = new ArrayList<FacelyticsServiceNative.SessionEndedListener>();
	public void addSessionEndedListener(SessionEndedListener _onSessionEndedListener)
	{
		mSessionEndedListener.add(_onSessionEndedListener);
	}
	
	public FacelyticsServiceNative(Context ctx, String _configFileName, String _licenceKey)
	{
		this(ctx, _configFileName, _licenceKey, null, false);
	}
	public FacelyticsServiceNative(Context ctx, String _configFileName, String _licenceKey, SessionEndedListener _onSessionEnded) 
	{
		this(ctx, _configFileName, _licenceKey, _onSessionEnded, false);
	}
	public FacelyticsServiceNative(Context ctx, String _configFileName, String _licenceKey, boolean _isRenderToMat) 
	{
		this(ctx, _configFileName, _licenceKey, null, _isRenderToMat);
	}
	/**
	 * The other constructors delegate here with a null listener and/or false. The listener is
	 * added even when null, which is why the session-lock callback skips null entries.
	 */
	public FacelyticsServiceNative(Context ctx, String _configFileName, String _licenceKey, SessionEndedListener _onSessionEnded, boolean _isRenderToMat)
	{
		super(ctx, _configFileName);
		licenceKey = _licenceKey;
		
		mSessionEndedListener.add(_onSessionEnded);
		
		mRenderToMat = _isRenderToMat;
		// Called from the constructor, so an implementation runs before the subclass's own fields
		// are initialized and must not depend on them.
		if(isAllowNewLKManager())
		{
			// Only whether the key is null is logged, never its value.
			if(KLog.IF()) KLog.d("stdout", "LICENCE AUTH : key = "+(licenceKey == null ? "null" : "<hidden>"));
			WServiceNative.LicenceResult l = WServiceNative.requestAuth(licenceKey);
			if(KLog.IF()) KLog.d("stdout", "LICENCE AUTH : Success = "+ l.success);
			if(KLog.IF()) KLog.d("stdout", "LICENCE AUTH : errorCode = "+l.errorCode);	
			if(KLog.IF()) KLog.d("stdout", "LICENCE AUTH : errorMessage = "+l.errorMessage);
			// Authentication runs synchronously during construction; a failed result throws, so no
			// instance is returned.
			if(!l.success)
			{
				throw new NotAllowedException(l);
			}
		}
	}
	
	/**
	 * Whether licence authentication and the session lock listener are enabled.
	 */
	protected abstract boolean isAllowNewLKManager();
	
	public static class NotAllowedException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		private WServiceNative.LicenceResult lr;

		public NotAllowedException(WServiceNative.LicenceResult l)
		{
			this.lr = l;
		}

		/**
		 * @return the lr
		 */
		public WServiceNative.LicenceResult getLicenceResult() {
			return lr;
		}

		/* (non-Javadoc)
		 * @see java.lang.Throwable#getMessage()
		 */
		@Override
		public String getMessage() 
		{
			// The message embeds the licence result's string form.
			return "Not allowed to start service. o= "+getLicenceResult();
		}
	}

	/**
	 * Unlike the base stop, this also shuts down the native service; the capture manager is
	 * stopped first because frame processing calls into that service.
	 */
	@Override
	public void stop() {
		if(KLog.IF()) KLog.d("stdout", "WTFService::stop()");
		/**
		 * Capture manager stop
		 */
		mCaptureManager.stop();
		/**
		 * Kill the native service
		 */
		int safeTime = 10000;
		// The return value only controls the log line; release always follows, whatever
		// killService returns.
		if(mServiceNative.killService(safeTime))
		{
			if(KLog.IF()) KLog.d("stdout", "### Waited for kill *"+safeTime+"ms* ###");
		}
		/**
		 * Clean all native resources
		 */
		if(KLog.IF()) KLog.d("stdout", "###  Release native objetcs ###");
		mServiceNative.release();
		// Resetting the flag makes the next record call start the capture manager instead of
		// updating it.
		mFirstInit = true;

		if(getInputConfig().autoGC)
		{
			System.gc();
		}
	}

	public interface SubProcessListener
	{
		void onSubProcess();
	}
	public interface SessionEndedListener
	{
		void ended();
	}

	@Override
	public WData initData()
	{
		WData data = new WData(getAssetsPath(), getConfigFileName());
		
		if(isAllowNewLKManager())
		{
			// Registered only when the licence manager is enabled; when a session locks, each
			// non-null SessionEndedListener has ended called in registration order.
			data.addListenerSessionLock(new WData.OnSessionLock() {
				
				@Override
				public void sessionLocked() {
					
					if(mSessionEndedListener != null && mSessionEndedListener.size() >0)
					{
						for(SessionEndedListener o : mSessionEndedListener)
						{
							if(o!=null)
							{
								o.ended();
							}
						}
					}
				}
			});
		}
		
		return data;
	}
	
	/**
	 * Creates the data, starts the native service and builds the capture manager.
	 */
	@Override
	public void onImplLoad()
	{
		// Must be assigned before the native service is built, since that service's initData
		// override returns this field.
		mData = initData();
		
		// The anonymous subclass gives the native layer the shared data object and a licence
		// wrapper that reports device, locale and app details.
		mServiceNative = new WServiceNative(getAssetsPath()) 
		{
			@Override
			public  WData initData() 
			{
				return mData;
			}
			
			@Override
			public LicenceWrapper getLicenceWrapper() 
			{
				return new LicenceWrapper()
				{
					@Override
					public String getWritablePathKey()
					{
						// The app's private files directory with a trailing separator.
						return mCtxInit.getFilesDir().toString()+File.separator;
					}
					
					@Override
					public String getUUid()
					{
						return android.os.Build.SERIAL;
					}
					
					@Override
					public String getTimezone()
					{
						return TimeZone.getDefault().getID();
					}
					
					@Override
					public String getOs() 
					{
						return "ANDROID_API_"+Build.VERSION.SDK_INT;
					}
					
					@Override
					public String getOperator() {
						
						// Builds a bracketed phone-type prefix followed by the network operator
						// name, e.g. a GSM phone yields "[GSM]" then the name; a type not in the
						// switch adds no prefix.
						String result = "";
						
						TelephonyManager manager =
								(TelephonyManager) mCtxInit.getSystemService(Context.TELEPHONY_SERVICE);

						int type = manager.getPhoneType();
				        switch (type) {
				            case TelephonyManager.PHONE_TYPE_NONE:
				            	result+="[none]";
				                break;
				            case TelephonyManager.PHONE_TYPE_GSM:
				            	result+="[GSM]";
				                break;
				            case TelephonyManager.PHONE_TYPE_CDMA:
				            	result+="[CDMA]";
				                break;
				            case TelephonyManager.PHONE_TYPE_SIP:
				            	result+="[SIP]";
				                break;
				           
				        }

						result+=manager.getNetworkOperatorName();
	
						return result;
					}
					
					@Override
					public String getModel()
					{
						return android.os.Build.MODEL;
					}
					
					@Override
					public String getManufacturer()
					{
						return android.os.Build.MANUFACTURER;
					}
					
					@Override
					public String getLicenceKey()
					{
						return licenceKey;
					}
					
					@Override
					public String getAppPackage()
					{
						return mCtxInit.getPackageName();
					}
				};
			}
		};
		
		// The service is started before the capture manager exists, so it is running once frames
		// can arrive.
		mServiceNative.startService();
		
		// Init
		mCaptureManager= new WTFCaptureManager() 
		{
					
			@Override
			public I initInput() 
			{
				// Applying the shared config here makes settings changed through getInputConfig
				// reach the input created by the subclass.
				I t = initServiceInput();
				t.setConfig(getInputConfig());
				return t;
			}
			
			@Override
			protected boolean preProcessMat(Mat _mat) {
				return false;
			}
			
			@Override
			public FakeThreadManager initManager() 
			{
				return new FakeThreadManager();
			}
		};
		
		// The cast holds because initExecutor only ever creates FakeThreadExecutor; each executor
		// is given the native service.
		for(KThreadExecutor e : mCaptureManager.getManager().getExecutor())
		{
			((FakeThreadExecutor)e).setWrapper(mServiceNative);
		}
	}
	
	private class FakeThreadExecutor extends KWrapperThreadExecutor<WServiceNative>
	{

		public FakeThreadExecutor(long executorId) {
			super(executorId);
		}
	}
	
	private class FakeThreadManager extends KThreadManager<FakeThreadExecutor>
	{

		public FakeThreadManager() {
			super(1);
		}

		@Override
		public FakeThreadExecutor initExecutor(long executorId) {
			return new FakeThreadExecutor(executorId);
		}
	}
	
	protected abstract class WTFCaptureManager extends KCaptureManager<FakeThreadManager, I>
	{
		
		@Override
		public void onCaptureToProcess(Mat mRgba) 
		{
			// Null or empty frames are ignored entirely, with no listener or native call.
			if(mRgba != null && !mRgba.empty())
			{			
				if(processListener!=null && processListener.size()>0)	
				{
					for(ProcessListener l : processListener)
					{
						l.process(mRgba);
					}
				}
				
				//Drawing on camera frame if render Mat is set
				mServiceNative.process(mRgba);
				// Collected after native processing so the data reflects the current frame's
				// results.
				mData.collectData();
				if(mRenderToMat)
				{
					// Width and height stay 0 unless a renderer exists and is center-cropped, in
					// which case its dimensions are passed to drawFaces.
					int w = 0;
					int h = 0;

					if(withRenderer()){
						if(getCaptureManager().getInput().getRender().isCenterCropped())
						{
							w = getCaptureManager().getInput().getRender().getWidth();
							h = getCaptureManager().getInput().getRender().getHeight();
						}
					}				

					// The quality code comes from getDrawingQuality, so it is LOW's code when none
					// was set.
					mData.drawFaces(mRgba, 
							w,
							h,
							getDrawingQuality().code);
				}
				
				// Sub-process listeners run last, after native processing, data collection and any
				// drawing for this frame.
				if(subProcesListener!=null && subProcesListener.size()>0)
				{
					for(SubProcessListener sl : subProcesListener)
					{
						sl.onSubProcess();
					}
				}
			}
		}
	}
	
	public void addOnEventListener(OnEventListener<?> _onEventListener)
	{
		// Depends on the service created by onImplLoad; before that call getServiceNative returns
		// null.
		getServiceNative().getData().addListenerOnEvent(_onEventListener);
	}
	
	public void rmvOnEventListener(OnEventListener<?> _onEventListener)
	{
		getServiceNative().getData().rmvListenerOnEvent(_onEventListener);
	}

}
