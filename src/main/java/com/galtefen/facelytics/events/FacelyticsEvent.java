package com.galtefen.facelytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facelytics event base definition.
 * 
 */
public class FacelyticsEvent {

	// common keys definition
	private static final String PROP_TIMESTAMP = "timestamp";
	/**
	 * Key names must match the fields of the raw event JSON.
	 */
	private static final String PROP_FRAME_WIDTH = "frame_width";
	private static final String PROP_FRAME_HEIGHT = "frame_height";
	private static final String PROP_FDETECT_TIME = "fdetect_time";
	private static final String PROP_FDETECT_BYPASSED = "fdetect_bypassed";
	private static final String PROP_FDETECT_NEXTTICK = "fdetect_nexttick";

	/**
	 * json base data holder.
	 */
	protected JSONObject data;

	/**
	 * Constructor using a ready to parse json.
	 * @param _rawEvent Facelytics event.
	 * @throws JSONException Json parsing
	 */
	public FacelyticsEvent(String _rawEvent) throws JSONException {
		this.data = new JSONObject(_rawEvent);
	}

	/**
	 * Event validation.
	 * @return boolean of event validity.
	 */
	public boolean isValid() {
		// Returns true only for a parsed object with at least one key; an empty object "{}" counts
		// as invalid.
		return data != null & data.length()>0;
	}

	/**
	 * Storage buffer for timestamp.
	 */
	private Long BUFFER_TIMESTAMP = null;
	/**
	 * getter for the event time stamp.
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Long getTimestamp() throws JSONException {
		// Caches the first non-null value; later calls skip the JSON lookup. A missing or
		// JSON-null key returns null and is checked again on each call.
		Long timestamp = this.BUFFER_TIMESTAMP;
		if(timestamp == null) {
			if(!this.data.isNull(PROP_TIMESTAMP)) {
				timestamp = this.BUFFER_TIMESTAMP = this.data.getLong(PROP_TIMESTAMP);
			}
		}
		return timestamp;
	}


	/**
	 * Storage buffer for frame_width.
	 */
	private Integer BUFFER_FRAME_WIDTH = null;
	/**
	 * getter for the raw captured frame width.
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Integer getFrameWidth() throws JSONException {
		Integer frameWidth = this.BUFFER_FRAME_WIDTH;
		if(frameWidth==null) {
			if(!this.data.isNull(PROP_FRAME_WIDTH)) {
				// getInt throws JSONException when the value is not numeric, and nothing is
				// cached.
				frameWidth = this.BUFFER_FRAME_WIDTH = this.data.getInt(PROP_FRAME_WIDTH);
			}
		}
		return frameWidth;
	}


	/**
	 * Storage buffer for frame_height.
	 */
	private Integer BUFFER_FRAME_HEIGHT = null;
	/**
	 * getter for the raw captured frame height.
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Integer getFrameHeight() throws JSONException{
		Integer frameHeight = this.BUFFER_FRAME_HEIGHT;
		if(frameHeight==null) {
			if(!this.data.isNull(PROP_FRAME_HEIGHT)) {
				frameHeight = this.BUFFER_FRAME_HEIGHT = this.data.getInt(PROP_FRAME_HEIGHT);
			}
		}
		return frameHeight;
	}


	/**
	 * Storage buffer for PROP_FDETECT_TIME.
	 */
	private Long BUFFER_FDETECT_TIME = null;
	/**
	 * getter for the times for detection a face
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Long getFDetectTime() throws JSONException{
		Long result = this.BUFFER_FDETECT_TIME;
		if(result==null) {
			if(!this.data.isNull(PROP_FDETECT_TIME)) {
				result = this.BUFFER_FDETECT_TIME = this.data.getLong(PROP_FDETECT_TIME);
			}
		}
		return result;
	}


	/**
	 * Storage buffer for PROP_FDETECT_BYPASSED.
	 */
	private Long BUFFER_FDETECT_BYPASSED = null;
	/**
	 * getter for the numbers of skipped frame
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Long getFDetectByPassed() throws JSONException{
		Long result = this.BUFFER_FDETECT_BYPASSED;
		if(result==null) {
			if(!this.data.isNull(PROP_FDETECT_BYPASSED)) {
				result = this.BUFFER_FDETECT_BYPASSED = this.data.getLong(PROP_FDETECT_BYPASSED);
			}
		}
		return result;
	}

	/**
	 * Storage buffer for PROP_FDETECT_NEXTTICK.
	 */
	private Long BUFFER_FDETECT_NEXTTICK = null;
	/**
	 * getter for the face detection next tick value.
	 * @return
	 * @throws JSONException JSON parsing error.
	 */
	public Long getFDetectNextTick() throws JSONException{
		Long result = this.BUFFER_FDETECT_NEXTTICK;
		if(result==null) {
			if(!this.data.isNull(PROP_FDETECT_NEXTTICK)) {
				result = this.BUFFER_FDETECT_NEXTTICK = this.data.getLong(PROP_FDETECT_NEXTTICK);
			}
		}
		return result;
	}

}
