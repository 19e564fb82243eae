package com.galtefen.facelytics.wrapper;

import android.util.SparseArray;

import com.galtefen.noyau.debug.KLog;
import com.galtefen.noyau.wrapper.KWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.opencv.core.Mat;

/**
 * Facelytics Service wrapper.
 *
 */
public abstract class WServiceNative extends KWrapper {
	
	/**
	 * Licence manager authorisation storage. 
	 */
	private static long lastKnownLicence = -1l;
    
    /**
     * Licence manager authorisation datas. 
     */
	public static class LicenceResult {
		/**
		 * Licence manager allocation success or fail.
		 */
		public final boolean success;
		/**
		 * Licence manager Licence error code case allocation failure.
		 */
		public final int errorCode;
		/**
		 * Licence manager authorisation error message.
		 */
		public final String errorMessage;
		public LicenceResult(boolean success, int errorCode, String errorMessage){
			this.success = success;
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}
		public String toString() {
			return "Success: "+success+", errorCode: "+errorCode+", errorMessage: "+errorMessage;
		}
	}
	
	/**
	 * Licence device information provider definition.
	 */
	public interface LicenceWrapper {
		public String getAppPackage();
		public String getManufacturer();
		public String getModel();
		public String getOperator();
		public String getOs();
		public String getTimezone();
		public String getUUid();
		public String getWritablePathKey();
		public String getLicenceKey();
	}
	
	/**
	 * <code> WSContainer </code> is a basic container for asynchronous Web Service requests.
	 */
	static class WSContainer {
		/**
		 * Volatile so the polling loop sees the worker's write; code and result are written before
		 * this flag is cleared, so they are visible once the loop exits.
		 */
		volatile boolean isWait = true;
		int code;
		String result;
	}
	
	/**
	 * Native licence manager allocation.
	 * @param appPackage
	 * @param manufacturer
	 * @param model
	 * @param os
	 * @param timezone
	 * @param uuid
	 * @param writablePathKey
	 * @return
	 */
	private static native long createLicenceManager(WData data, boolean easylog, String appPackage, String manufacturer, String model, String operator, String os, String timezone, String uuid, String writablePathKey, String licenceKey);
	
	/**
	 * Licence authorisation request.
	 * @param licenceKey
	 * @return
	 */
	private static native String requestLicenceAuthorisation(String licenceKey);
	
	/**
	 * Authorisation data injection.
	 * @param dataPointer
	 * @param licenceManagerPointer
	 * @param servicePointer
	 * @return
	 */
	private static native boolean requestAuth(WData data, long dataPointer, long licenceManagerPointer, long servicePointer);
	
	/**
	 * Authorisation error code value getter.
	 * @param licenceManagerPointer
	 * @return
	 */
	private native int getLicenceAuthErrorCode(WData data, long licenceManagerPointer);
	
	/**
	 * Flip mirror image request.
	 * @param matNativePointer
	 * @param baseRotation
	 */
	private static native void flip(long matNativePointer, int baseRotation);
	
	/**
	 * Native user defined service instantiation API call.
	 * @param dataPointer
	 * @return
	 */
	private native long createService(WData data, long dataPointer, boolean easylog);
	
	/**
	 * Image buffer to reference address.
	 * @param matNativePointer
	 */
	private native boolean submitRGBA(WData data, long dataPointer, long servicePointer, Object image, long matNativePointer);

	/**
	 * Facelytics start request.
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native boolean startService(WData data, long dataPointer, long servicePointer);
	
	/**
	 * Facelytics pause request.
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native boolean pauseService(WData data, long dataPointer, long servicePointer);
	
	/**
	 * Facelytics stooping request.
	 * @param dataPointer
	 * @param servicePointer
	 * @param timeout
	 * @return
	 */
	private native boolean killService(WData data, long dataPointer, long servicePointer, int timeout);

	/**
	 * Service memory release request.
	 * @param dataPointer
	 * @param servicePointer
	 */
	private native void releaseService(WData data, long dataPointer, long servicePointer);
	
	/**
	 * Process mode allocation.
	 * @param dataPointer
	 * @param servicePointer
	 * @param _processingArray
	 * @return
	 */
	private native boolean switchState(WData data, long dataPointer, long servicePointer, int _processingArray[]);
	
	/**
	 * Native collected data reset.
	 * @param dataPointer
	 * @param servicePointer
	 */
	private native void resetCollectedData(WData data, long dataPointer, long servicePointer);
	
	/**
	 * Random scenario motion allocation.
	 * @param licenceManagerPointer
	 * @param dataPointer
	 * @param servicePointer
	 * @param min
	 * @param max
	 * @param max_event_time
	 * @param max_wait_time
	 * @return
	 */
	private native boolean randomScenario(WData data, long licenceManagerPointer, long dataPointer, long servicePointer, int min, int max, long max_event_time, long max_wait_time);

	/**
	 * Scenario allocation.
	 * @param licenceManagerPointer
	 * @param dataPointer
	 * @param servicePointer
	 * @param scenario_array
	 * @param max_event_time
	 * @param max_wait_time
	 * @return
	 */
	private native boolean submitScenario(WData data, long licenceManagerPointer, long dataPointer, long servicePointer, int[] scenario_array, long max_event_time, long max_wait_time);

	/**
	 * Reccorded user motion getter call.
	 * @param licenceManagerPointer
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native int[] getRecordedMotion(WData data, long licenceManagerPointer, long dataPointer, long servicePointer);
	
	/**
	 * Recording start gender call.
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native boolean startRecordGender(WData data, long dataPointer, long servicePointer);
	/**
	 * Recording stop gender call.
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native boolean stopRecordGender(WData data, long dataPointer, long servicePointer);
	/**
	 * Reccorded user gender getter call.
	 * @param dataPointer
	 * @param servicePointer
	 * @return
	 */
	private native int[] getRecordedGender(WData data, long dataPointer, long servicePointer);

	/*  WEB SERVICE INTEGRATION */
	
	/**
	 * Internal user defined GET WebService request.
	 * @param _url
	 * @return
	 */
    public static Object wsGet(final String _url, final String _header){
    	KLog.d("stdout", "Internal REST :: CALL --> GET at "+_url+" headers: " + _header);
    	// Blocks the caller until the worker thread finishes, polling every 10 ms. The result is
    	// "code;body", for example "200;{...}".
    	final WSContainer container = new WSContainer();
    	if(_url != null && _url.trim().length()!=0) {
            Thread t = new Thread() {
                public void run() {
                    try {
                    	String[] splited = new String[0];
    					if(_header != null && _header.trim().length()>0) {
    						// Headers are '#'-separated "key;value" pairs, for example
    						// "Accept;text/plain#X-Id;42". Pairs with fewer than two parts are
    						// skipped and parts after the second are ignored.
    						splited = _header.split("#");
    					}
                        HttpClient client = new DefaultHttpClient();  
                        HttpGet request = new HttpGet(_url);  
    					if(null != splited && splited.length > 0) {
    						KLog.d("stdout", "Internal REST :: HEADER found "+splited.length+" key/value to set");
    						for(String kv : splited) {
    							if(kv != null) {
    								KLog.d("stdout", "Internal REST :: HEADER row = "+kv);
    								String[] va = kv.split(";");
    								if(null != va && va.length >= 2) {
    									KLog.d("stdout", "Internal REST :: HEADER Key="+va[0]+" value="+va[1]);
    									request.setHeader(va[0], va[1]);
    								}
    							}
    						}
    					}
                        HttpResponse response = client.execute(request);
                        // The status is stored before the body is read, so a failure while reading
                        // keeps the real code with a null body.
                        container.code = response.getStatusLine().getStatusCode();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String line = ""; String buffer = "";
                        // Lines are joined without separators, so line breaks in the body are
                        // lost.
                        while ((line = rd.readLine()) != null) { buffer += line; }
                        container.result = buffer;
                        rd.close();
                        client.getConnectionManager().shutdown();
            	    	KLog.d("stdout", "Internal REST :: Result -> "+ container.result);
                    } catch (Exception exc) {
                    	// On any failure the code stays 0 unless it was already set, and the
                    	// result stays null, giving "0;null".
                    	KLog.e("stdout", "Internal REST :: request error", exc);
                    }
                    // Cleared even after an exception so the waiting caller always returns.
                    container.isWait = false;
                };
            };
            t.start();
            // wait for the request thread to complete
            while(container.isWait) {
            	try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt restores the flag and returns at once with whatever the worker
					// has set so far, usually "0;null".
					Thread.currentThread().interrupt();
					break;
				}
            }
    	} else {
    		// A null or blank URL returns this marker without starting a thread.
    		return "0;empty";
    	}
        return container.code+";"+container.result;
    }
    
	/**
	 * Internal user defined POST WebService request.
	 * @param _url
	 * @param _data
	 * @param _header
	 * @param _ctype
	 * @return
	 */
    public static Object wsPost(final String _url, final String _data, final String _header, final String _ctype){
    	KLog.d("stdout", "Internal REST :: CALL --> POST at "+_url+" headers: " + _header);
    	final WSContainer container = new WSContainer();
    	if(_url != null && _url.trim().length()!=0) {
            Thread t = new Thread() {
                public void run() {
                    try {
                    	String[] splited = new String[0];
    					if(_header != null && _header.trim().length()>0) {
    						splited = _header.split("#");
    					}
                        HttpClient client = new DefaultHttpClient();  
                        HttpPost request = new HttpPost(_url);
                        // The body must be valid JSON; invalid data throws here and the call
                        // returns "0;null". The text is sent in JSON form, UTF-8 encoded.
                        JSONObject json_obj = new JSONObject(_data);  
                        StringEntity se = new StringEntity(json_obj.toString(), "UTF-8");
        				request.setEntity(se);
        				request.setHeader("Accept", _ctype);
        				request.setHeader("Content-type", _ctype);
    					// Custom headers are set after Accept and Content-type, so a pair with
    					// either name replaces the _ctype value.
    					if(null != splited && splited.length > 0) {
    						KLog.d("stdout", "Internal REST :: HEADER found "+splited.length+" key/value to set");
    						for(String kv : splited) {
    							if(kv != null) {
    								KLog.d("stdout", "Internal REST :: HEADER row = "+kv);
    								String[] va = kv.split(";");
    								if(null != va && va.length >= 2) {
    									KLog.d("stdout", "Internal REST :: HEADER Key="+va[0]+" value="+va[1]);
    									request.setHeader(va[0], va[1]);
    								}
    							}
    						}
    					}
                        HttpResponse response = client.execute(request);
                        container.code = response.getStatusLine().getStatusCode();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String line = ""; String buffer = "";
                        while ((line = rd.readLine()) != null) { buffer += line; }
                        container.result = buffer;
                        rd.close();
                        client.getConnectionManager().shutdown();
            	    	KLog.d("stdout", "Internal REST :: Result -> "+ container.result);
                    } catch (Exception exc) {
                    	KLog.e("stdout", "Internal REST :: request error", exc);
                    }
                    container.isWait = false;
                };
            };
            t.start();
            // wait for the request thread to complete
            while(container.isWait) {
            	try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
            }
    	} else {
    		return "0;empty";
    	}
        return container.code+";"+container.result;
    }
    
	/**
	 * Launch a quick service request.
	 * @param licence_key
	 * @return
	 */
    public static LicenceResult requestAuth(String licence_key) {
    	KLog.d("stdout", "Request call");
        String row = requestLicenceAuthorisation(licence_key);
        KLog.d("stdout", "Request result: " + row);
        // Expected row layout is "errorCode;errorMessage;success;debug", for example "0;ok;1;0"
        // gives success true, code 0, message "ok". Fewer than four fields or a non-numeric flag
        // throws, and the message cannot contain ';'.
        String[] tab = row.split(";");
        // A debug flag of 1 only logs; it does not change the returned result.
        if(Integer.parseInt(tab[3])==1) { KLog.d("stdout", "Debug mode actif !"); }
        int errorCode = Integer.parseInt(tab[0]);
        // Success is true only when the third field is exactly 1.
        return new LicenceResult(Integer.parseInt(tab[2])==1, errorCode, tab[1]);
    }
	/**
	 * Default Data allocation. Used if no Data implementation are called specificaly.
	 */
	private WData mData;
	
	/**
	 * Data getter.
	 * @return
	 */
	public WData getData() {
		// initData runs only on first access; later calls return the same instance.
		if(this.mData==null) {
			this.mData = initData();
		}
		return this.mData;
	}

	/**
	 * Specific Data allocation.
	 * @return
	 */
	public abstract WData initData();
	
	/**
	 * Constructor.
	 * @param _assetsPath: OpenCV file assets path.
	 */
    public WServiceNative(String _assetsPath){
    	super(_assetsPath, null);
    }

	@Override
	public SparseArray<Long> impliciteNativeInstance() {
		// A live instance keeps its existing pointers; new native objects are created only when
		// not alive.
		if(this.isAlive()) {
			return getNativePointer();
		}
		SparseArray<Long> newNativesTab = new SparseArray<Long>();
		// The licence manager is created before the service, and both are stored under the WData
		// keys that the pointer getters read.
		newNativesTab.put(WData.KEY_LICENCE_NATIF, this.createLicenceManager());
		newNativesTab.put(WData.KEY_SERVICE_NATIF, this.createService(this.getData(), this.getData().getMainNativePointer(), KLog.EASY_LOG)); // service
		return newNativesTab;
	}

	public abstract LicenceWrapper getLicenceWrapper();
    
    /**
     * LicenceManager instanciation call.
     * @return
     */
	public long createLicenceManager() {
		KLog.d("stdout", "LM_info: request INFO");
		// The licence manager is created once per process and shared by all instances through this
		// static field; a negative value means not created yet.
		if(WServiceNative.lastKnownLicence < 0l) {
	        LicenceWrapper lw = this.getLicenceWrapper();
	        if(lw == null) {
	        	// A missing wrapper returns -1 without caching it, so the next call tries again.
	        	return -1l;
	        }
	        KLog.d("stdout", "LM_info: appPackage: " + lw.getAppPackage() + 
	        		" manufacturer: " + lw.getManufacturer() + 
	        		" model: " + lw.getModel() + 
	        		" operator: " + lw.getOperator() + 
	        		" os: " + lw.getOs() + 
	        		" timezone: " + lw.getTimezone() + 
	        		" uuid: " + lw.getUUid() + 
	        		" writablePath: " + lw.getWritablePathKey()
	        		);
	        // If the native call returns a negative value, the next call also tries again.
	        WServiceNative.lastKnownLicence = WServiceNative.createLicenceManager(this.getData(), KLog.EASY_LOG, lw.getAppPackage(), lw.getManufacturer(), lw.getModel(), lw.getOperator(), lw.getOs(), lw.getTimezone(), lw.getUUid(), lw.getWritablePathKey(), lw.getLicenceKey());
        	KLog.d("stdout", "LM_info: Licence init OK");
        	return WServiceNative.lastKnownLicence;
		} else {
			return WServiceNative.lastKnownLicence;
		}
	}

	/**
	 * Service native reference getter.
	 * @return
	 */
	protected long getServiceNativePointer() {
		return getNativePointer().get(WData.KEY_SERVICE_NATIF);
	}
	/**
	 * Licence manager native reference getter.
	 * @return
	 */
	protected long getLicenceManagerNative() {
		return getNativePointer().get(WData.KEY_LICENCE_NATIF);
	}
	
	@Override
	public void impliciteNativeRelease() {
		if(isAlive()) {
			// Only the service is released here; the licence manager stays in the static cache.
			this.releaseService(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF)); // service release
		}
	}
	
	/**
	 * Service starting call.
	 * @return
	 */
	public boolean startService() {
		return this.startService(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF));
	}
	/**
	 * Service Pause call.
	 * @return
	 */
	public boolean pauseService() {
		return this.pauseService(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF));
	}
	/**
	 * Service Killing call.
	 * @param timeout
	 * @return
	 */
	public boolean killService(int timeout) {
		return this.killService(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF), timeout);
	}

	/**
	 * Collected data reset call.
	 * @see com.galtefen.facelytics.wrapper.WData.collectData
	 */
	public void resetCollectedData() {
		this.resetCollectedData(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF));
	}
	
	public boolean process(Mat matRgba) {
		// Both the Mat object and its native address are passed to the native side.
		return this.submitRGBA(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF), matRgba, matRgba.getNativeObjAddr());
	}
	
	public boolean switchState(int _processingArray[]) {
		return this.switchState(this.getData(), this.getData().getMainNativePointer(), getNativePointer().get(WData.KEY_SERVICE_NATIF), _processingArray);
	}

	public boolean randomScenario(int min, int max, long max_event_time, long max_wait_time) {
		return this.randomScenario(this.getData(), getLicenceManagerNative(), this.getData().getMainNativePointer(), getServiceNativePointer(), min, max, max_event_time, max_wait_time);
	}
	
	public int getLicenceAuthErrorCode() {
		return this.getLicenceAuthErrorCode(this.getData(), getLicenceManagerNative());
	}
	
	public boolean submitScenario(KMotionEvent[] event_array, long max_event_time, long max_wait_time) {
		// A null or empty scenario returns false without any native call.
		if(event_array == null || event_array.length == 0) {
			return false;
		}
		int[] codes = new int[event_array.length];
		// Codes keep the order of the events.
		for(int i=0; i<event_array.length; i++) {
			codes[i] = event_array[i].getCode();
		}
		return this.submitScenario(this.getData(), getLicenceManagerNative(), this.getData().getMainNativePointer(), getServiceNativePointer(), codes, max_event_time, max_wait_time);
	}
	
	public int[][] getRecordedMotion() {
		int[] result = this.getRecordedMotion(this.getData(), getLicenceManagerNative(), this.getData().getMainNativePointer(), getServiceNativePointer());
		int cell_size = 3;
		// The native array is flat triples of code, delta time and current time. A length of 7
		// gives 2 rows, and the trailing element is dropped.
		int mod_size = result.length / cell_size;
		int[][] ret = new int[mod_size][cell_size];
		for(int i=0; i<mod_size;i++) {
			int cursor = (i*cell_size);
			ret[i][0] = result[cursor + 0]; // code
			ret[i][1] = result[cursor + 1]; // delta time
			ret[i][2] = result[cursor + 2]; // current time
		}
		return ret;
	}
	
	public boolean startRecordGender() {
		return this.startRecordGender(this.getData(), this.getData().getMainNativePointer(), getServiceNativePointer());
	}
	
	public boolean stopRecordGender() {
		return this.stopRecordGender(this.getData(), this.getData().getMainNativePointer(), getServiceNativePointer());
	}
	
	public int[] getRecordedGender() {
		return this.getRecordedGender(this.getData(), this.getData().getMainNativePointer(), getServiceNativePointer());
	}
	
	public static void flipMat(Mat _mat, int _baseRotation) {
		flip(_mat.nativeObj, _baseRotation);
	}
	
}
