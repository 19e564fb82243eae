package com.galtefen.noyau.multiThread;

public abstract class KThreadRequest<T extends KThreadExecutor> {
	
	public interface KThreadEvent{
		public void onEvent();
	}
	
	
	private KThreadEvent event;
	protected KThreadEvent getEvent(){
		return this.event;
	}
	public void registerEvent(KThreadEvent event){
		this.event=event;
	}

	/**  @return true if the thread executor can process the 'onProcess' method, otherwise false */
	public abstract boolean onStart(T executor);
	public abstract void onProcess(T executor);
	public abstract void onFinish(T executor);
}
