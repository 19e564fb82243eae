package com.galtefen.facelytics.wrapper;

/**
 * Facelytics motion event enum.
 *
 */
public enum KMotionEvent {
	/**
	 * User moved up.
	 */
	MOVE_UP(10, "Move UP"),
	/**
	 * User moved down.
	 */
	MOVE_DOWN(11, "Move DOWN"),
	/**
	 * User moved left.
	 */
	MOVE_LEFT(12, "Move LEFT"),
	/**
	 * User moved right.
	 */
	MOVE_RIGHT(13, "Move RIGHT"),
	/**
	 * User performed a smile.
	 */
	SMILE(30, "Smile")
	;
	
	public static KMotionEvent parse(int _code) {
		for(KMotionEvent s : values()) {
			if(s.getCode() == _code) {
				return s;
			}
		}
		return null;
	}
	
	
	private int code;
	private String label;
	private KMotionEvent(int _code, String _label) {
		this.code = _code;
		this.label = _label;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public String getLabel() {
		return this.label;
	}


	@Override
	public String toString() {
		return this.getLabel();
	}
}
