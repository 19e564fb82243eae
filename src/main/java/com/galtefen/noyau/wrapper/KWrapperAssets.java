package com.galtefen.noyau.wrapper;

import android.util.SparseArray;

import com.galtefen.noyau.tools.KValidate;

public class KWrapperAssets {

    private SparseArray<String> files = new SparseArray<>();

    /**
     * Return a particular desired file
     *
     * @param key unique id in files array
     * @return file path, null if not found
     */
    public String getFile(int key) {
        return files.get(key);
    }

    /**
     * Add file to the desired assets
     *
     * @param key      unique id
     * @param filePath file path
     */
    public void addFile(int key, String filePath) {
        KValidate.notNull(filePath);
        files.put(key, filePath);
    }
}
