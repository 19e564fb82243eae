/*
 * Ties one SpiceManager, backed by the Gson and Spring Android service, to the activity's start
 * and stop.
 */
package com.galtefen.noyau.network;

import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galtefen.noyau.KAbstractActivity;

/** To permit the using of GSON API and Spring Android */

public class KGsonActivity extends KAbstractActivity {

	private SpiceManager spiceManager=null;
	
	/**
	 * Created on the first call and then reused, so onStart, onStop and subclasses all share one
	 * instance.
	 */
	public SpiceManager getSpiceManager(){
		if(this.spiceManager==null)
			this.spiceManager=new SpiceManager(GsonSpringAndroidSpiceService.class);
		return this.spiceManager;
	}
	
	@Override
	  protected void onStart() {
	    getSpiceManager().start(this);
	    super.onStart();
	  }

	@Override
	 protected void onStop() {
	   getSpiceManager().shouldStop();
	   super.onStop();
	 }
}
