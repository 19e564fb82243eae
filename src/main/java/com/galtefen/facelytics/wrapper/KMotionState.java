package com.galtefen.facelytics.wrapper;

/**
 * Facelytics Process info enum state monitor.
 *
 */
public enum KMotionState {
	/**
	 * Unknown state.
	 */
	UNKNOWN_STATE(0),
	/**
	 * Model calibrage in progress.
	 */
	CALIBRATE(1),
	/**
	 * Facelytics ready to be used.
	 */
	READY(2),
	/**
	 * Facelytics is currently running.
	 */
	PROCESS_STARTED(3),
	/**
	 * Facelytics has stopped running.
	 */
	PROCESS_ENDED(4),
	/**
	 * Facelytics is in idle.
	 */
	IDLE(5)
	;
	
	
	public static KMotionState parse(int _code) {
		for(KMotionState s : values()) {
			if(s.getCode() == _code) {
				return s;
			}
		}
		return null;
	}
	
	
	private int code;
	private KMotionState(int _code) {
		this.code = _code;
	}
	
	public int getCode() {
		return this.code;
	}
}
