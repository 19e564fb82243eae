package com.galtefen.noyau.wrapper;

import android.util.SparseArray;

public abstract class KWrapper {

    /**
     * Hide native instance pointer storage for other use.
     */
    private final SparseArray<Long> native_pointer;

    /**
     * Assets files path
     */
    private String mAssetsPath;

    /**
     * Configuration file name
     */
    private String mConfigFileName;

    /**
     * True if native instance is alive
     */
    private boolean mAlive = false;

    public String getAssetsPath() {
        return mAssetsPath;
    }

    public String getConfigFileName() {
        return mConfigFileName;
    }

    public boolean isAlive() {
        return mAlive;
    }

    public SparseArray<Long> getNativePointer() {
        return native_pointer;
    }

    public KWrapper(String _assetsPath, String _configFileName) {
        mAssetsPath = _assetsPath;
        mConfigFileName = _configFileName;

        native_pointer = impliciteNativeInstance();

        mAlive = true;
    }

    /**
     * Implicit native instature creation
     */
    public abstract SparseArray<Long> impliciteNativeInstance();

    public void release() {
        if (isAlive()) {
            impliciteNativeRelease();

            // Release native pointer
            getNativePointer().clear();

            // Set released flag
            mAlive = false;
        }
    }

    /**
     * Implicit native instature release
     */
    public abstract void impliciteNativeRelease();
}
