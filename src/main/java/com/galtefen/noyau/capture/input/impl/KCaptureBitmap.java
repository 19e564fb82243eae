/*
 * Feeds bitmaps supplied from outside into the capture pipeline as OpenCV frames. submit converts
 * each bitmap to a Mat and stores it in a two-slot chain under the object lock, then calls notify.
 * The worker started by onConnectInput draws the slot that currentChainIdx points to.
 * onDisconnectInput stops the worker, wakes and joins its thread, then releases both slots.
 */
package com.galtefen.noyau.capture.input.impl;

import android.graphics.Bitmap;
import android.util.Log;

import com.galtefen.noyau.capture.input.KBaseRotation;
import com.galtefen.noyau.capture.input.KBitmapFrame;
import com.galtefen.noyau.capture.input.KCaptureInput;
import com.galtefen.noyau.capture.input.KCaptureWorker;
import com.galtefen.noyau.debug.KLog;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * The Class KCaptureBitmap.
 * This Input Interface lets provide a BITMAP as source, by an external source using submit(mBitmap).
 */
public class KCaptureBitmap extends KCaptureInput  {

	/** The m thread. */
	private Thread mThread;
	
	/** The m worker. */
	private KCaptureWorker<KCaptureBitmap> mWorker;
	
	/** The m frame. */
	// chain
    private KBitmapFrame[] currentFrame = new KBitmapFrame[2];
    
    /** The chain idx. */
    private int chainIdx = 0;
    
    /** The current chain idx. */
    private int currentChainIdx = 0;
    
	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#getRealWidth()
	 */
	@Override
	public int getRealWidth() { return mFrameWidth; }


	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#getRealHeight()
	 */
	@Override
	public int getRealHeight() { return mFrameHeight; }

	
	/**
	 * Submit.
	 *
	 * @param mBitmap the m bitmap
	 */
	public void submit(Bitmap mBitmap) {
		int w, h;
		
		// Utils.bitmapToMat accepts this config, and copying leaves the caller's bitmap untouched.
		// The copy is recycled as soon as it has been converted.
		mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
		
		w = mBitmap.getWidth();
		h = mBitmap.getHeight();
		Mat frame = new Mat();
		
		Utils.bitmapToMat(mBitmap, frame);
		
		mBitmap.recycle();
		
		// An empty Mat is dropped here, so the stored frames and dimensions keep their previous
		// values.
		if(frame.empty()){
			frame.release();
			if(KLog.IF()) KLog.w("stdout", "empty data, abort submit");
			return ;
		}
		
		synchronized (this) {
			mFrameWidth = w;
			mFrameHeight = h;
        	
        	// Flips between slots 0 and 1 (0 → 1 → 0), so a new frame overwrites the slot filled
        	// two submits ago, never the one most recently published.
        	chainIdx = 1 - chainIdx;
        	
        	if(currentFrame[chainIdx] != null)
        		currentFrame[chainIdx].release();
        	
        	currentFrame[chainIdx] = new KBitmapFrame(frame);
        	currentChainIdx = chainIdx;
        	// Wakes a thread waiting on this instance's monitor.
        	notify();
		}
		
		
	}
    
    /* (non-Javadoc)
     * @see com.galtefen.noyau.capture.input.KCaptureInput#isReadyToDraw()
     */
    @Override
    public boolean isReadyToDraw() {
    	// True only between onConnectInput creating the worker and releaseWorker clearing it.
    	if(mWorker != null) return true;
    	return false;
    }
    
	
	/**
	 * Release worker.
	 */
	private void releaseWorker(){
    	if(mWorker!=null){
    		mWorker.stopThread();
    		mWorker=null;
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#onConnectInput(int, int)
	 */
	@Override
	protected boolean onConnectInput(int callerWidth, int callerHeigth) {
	
		if(KLog.IF()) KLog.d("stdout", "Connect input bitmap");
		
	    // ---------------
	    // INIT WORKER
	    // ----------------------------------------------
		releaseWorker();
		
		mWorker = new KCaptureWorker<KCaptureBitmap>(this, false, mConfig.timer) {
	         
			@Override
			public void onProcess(int mChainIdx) {
				if (mRender != null) {
					// Runs on every pass because submit may change the frame size between frames.
					mRender.update(getRealWidth(), getRealHeight(), KBaseRotation.parse(getConfig().baseRotate).isRotated90());
	    		}
												
				// The mChainIdx argument is ignored; the slot comes from currentChainIdx, which
				// submit sets.
				KBitmapFrame frame = currentFrame[currentChainIdx];
				
				if (frame != null) {
					// Bitmap frames are never mirrored or rotated.
					frame.pushOrientation(false, 0);
					deliverAndDrawFrame(frame);
				}
				
			}
		};
		 
		mThread = new Thread(mWorker);
		
		if(KLog.IF())  Log.d("stdout", "Starting processing thread");
		mThread.start();
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#onConnectError()
	 */
	@Override
	public void onConnectError() { }

	/* (non-Javadoc)
	 * @see com.galtefen.noyau.capture.input.KCaptureInput#onDisconnectInput()
	 */
	@Override
	protected void onDisconnectInput() {

		if(KLog.IF()) KLog.d("stdout", "Disconnect input bitmap");
		
        try {
	
        	releaseWorker();
        	if(KLog.IF()) KLog.d("stdout", "Notify thread");
        	
            // Done after stopping the worker, so a thread blocked waiting on this monitor wakes
            // and join can return.
            synchronized (this) {
            	notify();	
            }
            
            if(KLog.IF()) KLog.d("stdout", "Wating for thread");
           if (mThread != null)
                mThread.join();

        } 
        catch (InterruptedException e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            // Cleared even if join was interrupted.
            mThread = null;
        }
        synchronized (this) {
        	// free remaining buffers
 			for(KBitmapFrame f: currentFrame) {
 				if(f != null)
 					f.release();
 			}
 			// A fresh array means a later connect starts with both slots empty, while chainIdx
 			// keeps alternating from its last value.
 			currentFrame = new KBitmapFrame[2];
		}

	}

}
