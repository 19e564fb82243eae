package com.galtefen.noyau.multiThread;

public abstract class KThreadManager<T extends KThreadExecutor>  {
	
	public enum KThreadManagerState{
		STARTED, PAUSED, STOPPED
	}

	private KThreadExecutor[] executor;
	public KThreadExecutor[] getExecutor(){
		return this.executor;
	}
	
	
	// -------------
	// STATE
	// -------------
	private KThreadManagerState state;
	public KThreadManagerState getState(){
		return this.state;
	}	

	// --------------
	// Constructor
	// -------------
	private int preferredMaxThread;
	public KThreadManager(int preferredMaxThread){
		this.preferredMaxThread=preferredMaxThread;
		this.state=KThreadManagerState.STOPPED;
		restart();
	}
	
	
	// -------------
	// Start/Stop
	// -------------
	/** To relaunch the manager */
	public void restart(){
		switch( this.state ){
			case PAUSED:
				this.state=KThreadManagerState.STARTED;
				break;
			case STOPPED:
				createExecutor();
				this.state=KThreadManagerState.STARTED;
				break;
			default:
				break;
		}
	}
	/** Create the pool of executors. */
	public void createExecutor(){
		this.executor=new KThreadExecutor[this.preferredMaxThread];
		for(int k=0; k<this.executor.length; k++)
			this.executor[k]=initExecutor(k);
	}
	
	/** M E T H O D   to implement.\n
	 * To initiate each thread executor, called when the pool of executors is created. */
	public abstract T initExecutor(long k);
	
	
	// -------------
	// Pool management
	// -------------
	/** To retrieve an available executor from the pool of executors, if exist; otherwise null. */
	private KThreadExecutor getAvailableExecutor(){
		for(KThreadExecutor e: this.executor)
		{
			if(e.isAvailable())
				return e;
		}
		return null;
	}
	public int getExecutorSize(){
		return this.executor.length;
	}
	
	
	// ----------
	// Request
	// ----------
	/** Method called to register a request.
	 * @param request request of processing content
	 * @return true if a process's thread will be use, otherwise false
	 * */
	public synchronized boolean registerRequest(KThreadRequest request){
		switch( this.state ){
			case STARTED:
				KThreadExecutor e = getAvailableExecutor();
				if(e!=null){
					e.execute(request);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	
	// ---------
	// Stop
	// ---------
	public void pause(){
		if(this.state==KThreadManagerState.STARTED)
			this.state=KThreadManagerState.PAUSED;
	}
	public void kill(){
		this.state=KThreadManagerState.STOPPED;
		for(KThreadExecutor e: getExecutor())
			e.markAsInterrupt();
	}
}
