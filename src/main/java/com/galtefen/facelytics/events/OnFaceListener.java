package com.galtefen.facelytics.events;

import org.json.JSONException;

public class OnFaceListener extends OnEventListener<FacelyticsFaceEvent> {

	/**
	 * Face event instantiation.
	 * @param rawEvent 
	 * @throws JSONException 
	 */
	@Override
	protected FacelyticsFaceEvent createEvent(String rawEvent) throws JSONException {
		return new FacelyticsFaceEvent(rawEvent);
	}
	
}
