/*
 * Draws OpenCV Mat frames onto an Android surface through one cached ARGB bitmap. Callers set the
 * frame size with update(), which allocates the bitmap, and then call draw() for each frame.
 * draw() passes the Mat to an optional Mat hook and copies it into the bitmap. It then scales and
 * centers the bitmap on a locked canvas, adds caption and statistics text, and calls an optional
 * canvas hook. allocateCache() and clear() are synchronized with each other; draw() itself is not.
 */
package com.galtefen.noyau.capture.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtefen.noyau.debug.KLog;

import java.lang.ref.WeakReference;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 KFrameRender
 - Android Surface drawing adapter for Mat()
 -
 - Usages:
 - new KFrameRender(context, attrs)
 - update() to correctly allocate appropriate bitmap cache size
 - draw() to this kFrameRender
 -

 */
public class KFrameRender extends SurfaceView {

    // Mat -> Bitmap.cacheSize
    private int mFrameWidth;
    /**
     * Target bitmap height, already swapped with the width by update() when the frame is rotated.
     */
    private int mFrameHeight;
    /**
     * Size the current bitmap was created with; allocateCache() compares it against
     * mFrameWidth/mFrameHeight to decide whether to reallocate.
     */
    private int mFrameWidthTemp;
    private int mFrameHeightTemp;
    /**
     * Held weakly, so the bitmap can disappear between uses; every access rechecks get() and
     * isRecycled().
     */
    private WeakReference<Bitmap> mCacheBitmap;

    private boolean fpsShow;
    /**
     * When true the frame fills the surface and is cropped (larger scale); when false it fits
     * inside the surface (smaller scale).
     */
    private boolean centerCropped;

    public KFrameRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.fpsShow = false;
        this.centerCropped = false;
    }

    /**
     * Must run before the first useful draw(), because allocateCache() does nothing while either
     * size is 0. Example: 640x480 with rotate90 gives a 480x640 bitmap.
     */
    public void update(int width, int height, boolean rotate90) {
        mFrameWidth = rotate90 ? height : width;
        mFrameHeight = rotate90 ? width : height;
        allocateCache();
    }

    public boolean isFpsShow() {
        return fpsShow;
    }

    public void setFpsShow(boolean fpsShow) {
        this.fpsShow = fpsShow;
    }

    public boolean isCenterCropped() {
        return centerCropped;
    }

    public void setCenterCropped(boolean isCenterCropped) {
        centerCropped = isCenterCropped;
    }

    /**
     * Replaces the bitmap only when the size changed or the old one is gone or recycled, so
     * repeated calls with the same size are cheap. ARGB_8888 takes 4 bytes per pixel, so 480x640
     * needs 1,228,800 bytes.
     */
    protected synchronized void allocateCache() {
        if (mFrameWidth > 0 && mFrameHeight > 0) {
            if (mFrameWidth != mFrameWidthTemp
                    || mFrameHeight != mFrameHeightTemp
                    || mCacheBitmap == null
                    || mCacheBitmap.get() == null
                    || mCacheBitmap.get().isRecycled()) {

                // Releases the old bitmap before the new one is created, so the two are not held
                // at once.
                clear();
                mFrameWidthTemp = mFrameWidth;
                mFrameHeightTemp = mFrameHeight;
                mCacheBitmap = new WeakReference<>(Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888));
                if (KLog.IF()) KLog.d("stdout", "Bitmap allocated!");
            } else {
                if (KLog.IF()) KLog.d("stdout", "Bitmap already allocate !");
            }
        }
    }

    /**
     * Recycles the bitmap, then calls System.gc() until the reference is empty or the bitmap
     * reports recycled. Nulling the field makes the next allocateCache() or draw() allocate again.
     */
    public synchronized void clear() {
        if (mCacheBitmap != null) {
            if (mCacheBitmap.get() != null && !mCacheBitmap.get().isRecycled())
                mCacheBitmap.get().recycle();
            while (mCacheBitmap.get() != null && !mCacheBitmap.get().isRecycled()) {
                if (KLog.IF()) KLog.d("stdout", "try to force recycle on bitmap !");
                System.gc();
            }
            mCacheBitmap = null;
            if (KLog.IF()) KLog.d("stdout", "Bitmap cleared!");
        }
    }


    /**
     * Called with the Mat before conversion, so any pixels it changes appear in the drawn bitmap.
     */
    public interface OnMatRenderDraw {
        void preRender(Mat rgba);
    }

    /**
     * Called last, after the bitmap and text are drawn, with the scale and target rectangle in
     * canvas pixels. A frame point (fx, fy) then maps to (x1 + scale*fx, y1 + scale*fy).
     */
    public interface OnCanvasRenderDraw {
        void preRender(Canvas canvas, Paint paint, double scale,
                       double x1, double y1, double x2, double y2);
    }

    private OnMatRenderDraw onMatRenderDraw;
    private OnCanvasRenderDraw onCanvasRenderDraw;

    public void setOnMatRenderDraw(OnMatRenderDraw onRenderDraw) {
        this.onMatRenderDraw = onRenderDraw;
    }

    public void setOnCanvasRenderDraw(OnCanvasRenderDraw onRenderDraw) {
        this.onCanvasRenderDraw = onRenderDraw;
    }

    // Performance optimization
    private final Rect sourceRect = new Rect();
    /**
     * Reused on every draw() to avoid creating objects per frame; overwritten each time.
     */
    private final Rect targetRect = new Rect();
    private final Paint paint = new Paint();

    /**
     * deltaTime and duration are milliseconds, as the FPS line divides 1000 by their sum.
     */
    public void draw(Mat modified, long deltaTime, long duration) {

        // apply postProcess modifications if callback attached
        if (onMatRenderDraw != null) onMatRenderDraw.preRender(modified);

        // Stays true for a null or empty Mat, so the previous bitmap contents are drawn again.
        boolean bmpValid = true;

        // allocate if not already done
        if (mCacheBitmap == null || mCacheBitmap.get() == null || mCacheBitmap.get().isRecycled())
            allocateCache();

        // matToBitmap needs the Mat to have the bitmap's dimensions, which is why update() takes
        // the size after rotation.
        if (modified != null && !modified.empty() && mCacheBitmap != null && mCacheBitmap.get() != null && !mCacheBitmap.get().isRecycled()) {

            try {
                Utils.matToBitmap(modified, mCacheBitmap.get());
            } catch (Exception e) {

                if (KLog.IF()) KLog.e("stdout", "Mat type: " + modified);
                if (mCacheBitmap == null || mCacheBitmap.get() == null) {
                    if (KLog.IF()) {
                        KLog.e("stdout", "Bitmap type: null bitmap");
                    } else if (mCacheBitmap != null && KLog.IF()) {
                        KLog.e("stdout", "Bitmap type: " + mCacheBitmap.get().getWidth() + "*" + mCacheBitmap.get().getHeight());
                    }
                }
                if (KLog.IF()) KLog.e("stdout", "Utils.matToBitmap() throws an exception: "
                        + e.getMessage());
                // Skips drawing for this frame so a partly converted bitmap is not posted.
                bmpValid = false;
            }
        }


        // bmp valids ? if so, render on surface canvas
        if (bmpValid && mCacheBitmap != null && mCacheBitmap.get() != null && !mCacheBitmap.get().isRecycled()) {


            final SurfaceHolder holder = this.getHolder();
            // lockCanvas returns null while the surface is not available; nothing is drawn then.
            final Canvas canvas = holder.lockCanvas();
            double x1 = 0, y1 = 0, x2 = 0, y2 = 0;
            if (canvas != null) {

                // performance improvement
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                // Wipes the previous frame so the letterbox margins don't keep old pixels.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // canvas should be stretch
                float mScale = 0;
                try {
                    final Rect r = holder.getSurfaceFrame();
                    final int canvasWidth = r.width();
                    final int canvasHeight = r.height();
                    // Example: a 1080x1920 surface and a 480x640 frame give ratios 3 (height) and
                    // 2.25 (width). Fit uses 2.25 with bars above and below; crop uses 3 and cuts
                    // the sides.
                    mScale = centerCropped
                            ? Math.max((float) canvasHeight / mFrameHeight, (float) canvasWidth / mFrameWidth)
                            : Math.min((float) canvasHeight / mFrameHeight, (float) canvasWidth / mFrameWidth);
                } catch (Exception e) {
                    // If the scale can't be computed, mScale stays 0 and the bitmap is drawn at
                    // its own size.
                    if (KLog.IF()) KLog.e("stdout", "err: frameRender::scaleSet", e);
                }

                // render on canvas
                // cas possible : bitmap peut être RECYCLED dans une autre thread: NPE ou RuntimeException.
                try {

                    final Bitmap b = mCacheBitmap.get();
                    if (b != null) {

                        sourceRect.set(0, 0, b.getWidth(), b.getHeight());
                        if (mScale != 0) {

                            // Centers the scaled bitmap. With scale 2.25, 480x640 becomes
                            // 1080x1440, so x1=0, y1=(1920-1440)/2=240, x2=1080 and y2=1680.
                            // Negative offsets when cropping put the edges off-canvas.
                            x1 = (canvas.getWidth() - mScale * mCacheBitmap.get().getWidth()) / 2;
                            y1 = (canvas.getHeight() - mScale * mCacheBitmap.get().getHeight()) / 2;
                            x2 = (canvas.getWidth() - mScale * mCacheBitmap.get().getWidth()) / 2
                                    + mScale * mCacheBitmap.get().getWidth();
                            y2 = (canvas.getHeight() - mScale * mCacheBitmap.get().getHeight()) / 2
                                    + mScale * mCacheBitmap.get().getHeight();

                            targetRect.set((int) x1, (int) y1, (int) x2, (int) y2);
                            canvas.drawBitmap(b, sourceRect, targetRect, paint);

                        } else {

                            // Integer centering without scaling; for example (1080-480)/2=300.
                            x1 = (canvas.getWidth() - mCacheBitmap.get().getWidth()) / 2;
                            y1 = (canvas.getHeight() - mCacheBitmap.get().getHeight()) / 2;
                            x2 = (canvas.getWidth() - mCacheBitmap.get().getWidth()) / 2
                                    + mCacheBitmap.get().getWidth();
                            y2 = (canvas.getHeight() - mCacheBitmap.get().getHeight()) / 2
                                    + mCacheBitmap.get().getHeight();

                            targetRect.set((int) x1, (int) y1, (int) x2, (int) y2);
                            canvas.drawBitmap(b, sourceRect, targetRect, paint);

                        }

                        // Drawn after the bitmap so the text sits on top; bottom-left, 5 px from
                        // the edges.
                        paint.setColor(Color.CYAN);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("Copyright (c) 2014 Acme Imaging", 5, canvas.getHeight() - 5, paint);

                        if (this.fpsShow) {

                            paint.setTextAlign(Paint.Align.RIGHT);
                            // Example: 20 ms + 13 ms gives (int)(1000/33) = 30.
                            int FPS = (int) (1000.0f / (deltaTime + duration));
                            // Heap line sits 20 px above the timing line, both right-aligned at 5
                            // px from the right edge.
                            canvas.drawText("HEAP: " + KLog.retrieveHeap() + "%", canvas.getWidth() - 5, canvas.getHeight() - 25, paint);
                            canvas.drawText("DT " + deltaTime + " / " + duration + " FPS: " + FPS, canvas.getWidth() - 5, canvas.getHeight() - 5, paint);
                        }

                        // call preRender with optimized & prepared bounds rect (x1,y1,x2,y2)
                        if (onCanvasRenderDraw != null) {
                            // Passes the integer targetRect, not x1..y2, so the hook gets exactly
                            // the rectangle the bitmap was drawn into.
                            onCanvasRenderDraw.preRender(canvas, paint, mScale, targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
                        }
                    }

                } catch (RuntimeException e) {

                    if (KLog.IF()) KLog.w("stdout", "frameRender::draw() error -> bitmap is already destroyed");
                }

                // Runs whether or not the drawing block caught a RuntimeException, which keeps
                // this lockCanvas paired with its post.
                holder.unlockCanvasAndPost(canvas);
            } else {
                if (KLog.IF()) KLog.w("stdout", "frameRender::draw() abort -> bitmap is recycled");

            }
        }
    }
}
