package com.galtefen.facelytics.events;

import android.util.Log;

import com.galtefen.noyau.debug.KLog;

import org.json.JSONException;

public abstract class OnEventListener<T extends FacelyticsEvent> {

	/**
	 * Event instance. 
	 */
	protected volatile T event;

	/**
	 * Event data setter.
	 * @param _rawEvent
	 * @throws JSONException 
	 */
	public void onEvent(String _rawEvent) throws JSONException {
		// A null or empty raw event keeps the previous event, so consumers still see the last
		// valid one.
		if(_rawEvent != null && _rawEvent.length()>0) {
			// If createEvent throws, the exception propagates and the previous event is kept.
			this.event = this.createEvent(_rawEvent);
		} else {
			if(KLog.IF()) {
				Log.w("stdout", "Data error.");
			}
		}
	}

	/**
	 * Event factory to implements.
	 * @param _rawEvent
	 * @return
	 * @throws JSONException
	 */
	protected abstract T createEvent(String _rawEvent) throws JSONException;


	/**
	 * Event consumer getter.
	 * @return
	 */
	public synchronized T getEvent() {
		return this.event;
	}
}
