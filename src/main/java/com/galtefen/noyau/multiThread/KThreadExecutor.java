/*
 * Runs one request at a time on a new background thread and keeps the shortest and longest run
 * time. execute stores the request in currentRequest, asks its onStart, and if allowed starts a
 * thread that calls onExecute; onExecute runs onProcess, the optional event and onFinish, then
 * clears currentRequest. isAvailable reads currentRequest and the interrupt flag, and
 * markAsInterrupt sets the flag and then polls currentRequest every 10 ms until the running
 * request has cleared it.
 */
package com.galtefen.noyau.multiThread;

import com.galtefen.noyau.debug.KLog;

public abstract class KThreadExecutor {
	
	// ---------
	// Interruption feature
	// -----------
	private volatile boolean interrupt=false;
	/** Marks the executor as interrupted and waits until the current request is finished. */
	protected boolean markAsInterrupt(){
		// Only the first call sets the flag, waits and returns true; any later call returns false
		// at once without waiting.
		if(interrupt==false){
			this.interrupt=true;
			while(currentRequest!=null){
				try{
					Thread.sleep(10);
				}catch(InterruptedException exc){
					exc.printStackTrace();
					break;
				}
			}
			return true;
		}
		return false;
	}
	public boolean isInterrupted(){
		return this.interrupt;
	}
	
	
	// -------------
	// Constructor
	// -------------
	private final long id;
	public KThreadExecutor(long id){
		this.id=id;
	}
	public long getId(){
		return this.id;
	}
	
	// --------------
	// Statistics
	// --------------
	private long minProcessTime=-1;
	public long getMinProcessTime(){
		return this.minProcessTime;
	}
	private long maxProcessTime=-1;
	public long getMaxProcessTime(){
		return this.maxProcessTime;
	}
	
	
	// -----------
	// Request Workflow
	// -----------
	private volatile KThreadRequest<KThreadExecutor> currentRequest;
	protected void execute(KThreadRequest<KThreadExecutor> request){
		this.currentRequest=request;
		// When onStart refuses, the request is dropped and the executor is free again straight
		// away.
		if(this.currentRequest.onStart(this))
		{
			new Thread(){
				@Override
				public void run(){
					KThreadExecutor.this.onExecute();
				}
			}.start();
		}
		else
			this.currentRequest=null;
	}
	protected void onExecute(){
		long time=System.currentTimeMillis();
		try{
			this.currentRequest.onProcess(this);
		}catch(RuntimeException exc){
			if(KLog.IF())
				KLog.e("stdout", "err: crash on process", exc);
			exc.printStackTrace();
		}
		try{
			if(this.currentRequest.getEvent()!=null)
				this.currentRequest.getEvent().onEvent();
			
			this.currentRequest.onFinish(this);
			
			// update statistics
			time = System.currentTimeMillis() - time;
			if(this.minProcessTime==-1 || this.minProcessTime > time)
				this.minProcessTime=time;
			if(this.maxProcessTime==-1 || this.maxProcessTime < time)
				this.maxProcessTime=time;
		}finally{
			this.currentRequest=null;
		}
	}
	
	
	// -------------
	// Availability
	// -------------
	public boolean isAvailable(){
		if(this.currentRequest==null && interrupt==false)
			return true;
		return false;
	}
}
