package com.galtefen.facelytics.wrapper;

import android.util.Log;
import android.util.SparseArray;

import com.galtefen.facelytics.events.OnEventListener;
import com.galtefen.noyau.debug.KLog;
import com.galtefen.noyau.wrapper.KWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.opencv.core.Mat;

/**
 * Facelytics Main wrapper.
 * 
 */
public class WData extends KWrapper {

	/**
	 * Internal data drawing quality.
	 *
	 */
	public enum DrawingQuality {
		/**
		 * No drawing
		 */
		POOR(-1),
		/**
		 * Minor drawing
		 */
		LOW(0),
		/**
		 * Basic drawing
		 */
		MEDIUM(10),
		/**
		 * Average drawing
		 */
		HIGH(20),
		/**
		 * Maximum drawing
		 */
		ULTRA(30)
		;
		public int code;
		DrawingQuality(int _code){ this.code = _code; }
	}
	
	// event listener
	private List<OnEventListener<?>> listenersOnEvent = new ArrayList<OnEventListener<?>>();
	
	/**
	 * Add event listener.
	 * @param _onEvent
	 */
	public void addListenerOnEvent(OnEventListener<?> _onEvent) { listenersOnEvent.add(_onEvent);}
	/**
	 * Remove event listener.
	 * @param _onEvent
	 */
	public void rmvListenerOnEvent(OnEventListener<?> _onEvent) { listenersOnEvent.remove(_onEvent);}
	
	
	public interface OnSessionLock {
		public void sessionLocked();
	}
	
	// session lock listener
	private List<OnSessionLock> listenerSessionLock = new ArrayList<OnSessionLock>();
	
	/**
	 * Add session lock event listener.
	 * @param _onSessionLock
	 */
	public void addListenerSessionLock(OnSessionLock _onSessionLock) { listenerSessionLock.add(_onSessionLock);}
	/**
	 * Remove session lock event listener.
	 * @param _onSessionLock
	 */
	public void rmvListenerSessionLock(OnSessionLock _onSessionLock) { listenerSessionLock.remove(_onSessionLock);}
	
	
	/**
	 * Data wrapper register key for native access
	 */
	protected static final int KEY_DATA = 0;
	
	/**
	 * Service native wrapper register key for native access
	 */
	protected static final int KEY_SERVICE_NATIF = 20;
	
	/**
	 * Licence manager wrapper register key for native access
	 */
	protected static final int KEY_LICENCE_NATIF = 25;
	
	/**
	 * Native data allocation.
	 * @param assetspath
	 * @return
	 */
	private native long createData(String assetspath);
	
	/**
	 * Native custom data allocation.
	 * @param assetspath
	 * @return
	 */
	private native long createDataCustom(String assetspath, String customFileName);

	/**
	 * Shared engine lock.
	 * @param dataPointer
	 * @return
	 */
	private native boolean lock(long dataPointer);

	/**
	 * Shared engine unlock.
	 * @param dataPointer
	 * @return
	 */
	private native boolean unlock(long dataPointer);
	/**
	 * Drawing request void
	 * @param dataPointer
	 * @see com.galtefen.facelytics.wrapper.WData.drawFaces
	 */
	private native void drawFaces(long dataPointer, Object image, long imageNativePointer, int sWidth, int sHeight, int quality);

	/**
	 * Service notification getter.
	 * @param dataPointer
	 * @return
	 */
	private native long getLastNotify(long dataPointer);

	/**
	 * Facelytics process infos getter.
	 * @param dataPointer
	 * @return
	 */
	private native int[] getProcessInfos(long dataPointer);
	/**
	 * Event to JSON formated data poll request.
	 * @param dataPointer
	 */
	private native void requestDataJSON(long dataPointer);

	/**
	 * Void released engine memory.
	 * @see com.galtefen.facelytics.wrapper.WData.impliciteNativeRelease
	 */
	private native void releaseData(long dataPointer);

	/**
	 * Session lock event reception.
	 * @param _msg
	 */
	public void submitSessionLock(String _msg) {
		if(this.listenerSessionLock != null && this.listenerSessionLock.size()>0) {
			for(OnSessionLock listener : this.listenerSessionLock) {
				listener.sessionLocked();
			}
		}
		if(KLog.IF()) {
			KLog.d("stdout", "Session locked");
		}
	}
	
	/**
	 * Event notification distribution.
	 * @param _rawEvent
	 */
	public void submitEvent(final String _rawEvent) {
		if(this.listenersOnEvent != null && this.listenersOnEvent.size()>0) {
			for(final OnEventListener<?> listener : this.listenersOnEvent) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							if(KLog.IF()){
								Log.d("stdout", "Event income: " + _rawEvent);
							}
							listener.onEvent(_rawEvent);
						} catch (JSONException e) {
							Log.e("stdout", "Error parsing event. Raw: " + _rawEvent, e);
						}
					}
				};
				t.start();
			}
		} else {
			Log.d("stdout", "Event dispatched: " + _rawEvent);
		}
	}

	/**
	 * Constructor.
	 * @param _assetsPath
	 * @param _configFileName
	 */
	public WData(String _assetsPath, String _configFileName) {
		super(_assetsPath, _configFileName);
	}
	
	@Override
	public SparseArray<Long> impliciteNativeInstance() {
		SparseArray<Long> newNativesTab = new SparseArray<Long>();
		final String path = getAssetsPath();
		String configFileName = getConfigFileName();
		newNativesTab.put(KEY_DATA, (configFileName!=null)?createDataCustom(path, configFileName):createData(path)); // main data
		return newNativesTab;
	}

	@Override
	public void impliciteNativeRelease() {
		final long pointeur = getNativePointer().get(KEY_DATA);
		new Thread() {
			public void run() {
				// data release
				WData.this.releaseData(pointeur);
			};
		}.start();
	}
	
	/**
	 * Data native wrapper pointer address.
	 * @return
	 */
	public long getMainNativePointer() {
		return getNativePointer().get(KEY_DATA);
	}

	/**
	 * Data colect trigger.
	 * @see com.galtefen.facelytics.wrapper.WData.requestDataJSON
	 */
	public synchronized void collectData() {
		if(isAlive()) {
			if(this.listenersOnEvent.size()>0) {
				this.requestDataJSON(getMainNativePointer());
			}
		}
	}
	
	/**
	 * Screen drawing method.
	 * @param rgba
	 * @param screen_width
	 * @param screen_height
	 * @param drawing_quality
	 * @see com.galtefen.facelytics.wrapper.WData.drawFaces(long, Object, long, int, int, int)
	 */
	public void drawFaces(Mat rgba, int screen_width, int screen_height, int drawing_quality) {
		this.drawFaces(getMainNativePointer(), rgba, rgba.getNativeObjAddr(), screen_width, screen_height, drawing_quality);
	}
}
