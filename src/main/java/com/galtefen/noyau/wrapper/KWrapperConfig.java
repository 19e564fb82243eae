/*
 * Stores one assets object plus a map of named parameter values, each written by a typed putValue
 * overload and read back by the getter of the same type. Every put and get first checks that the
 * key is non-null and not blank after trimming: a put with such a key is dropped, and a get
 * returns null. Keys are stored untrimmed, so " a" and "a" are separate entries.
 */
package com.galtefen.noyau.wrapper;

import java.util.HashMap;
import java.util.Map;

public class KWrapperConfig {

    /**
     * Assets files container
     */
    private KWrapperAssets assets = new KWrapperAssets();

    /**
     * Parameters values container
     */
    private Map<String, Object> values = new HashMap<>();

    public KWrapperAssets getAssets() {
        return assets;
    }

    /**
     * Inter element compatibility
     */
    public void putValue(String _key, Long _number) {
        if ((_key != null) && (_key.trim().length() > 0)) {
            values.put(_key, _number);
        }
    }

    /**
     * Inter element compatibility
     */
    public void putValue(String _key, Float _number) {
        if ((_key != null) && (_key.trim().length() > 0)) {
            values.put(_key, _number);
        }
    }

    /**
     * Inter element compatibility
     */
    public void putValue(String _key, Integer _number) {
        if ((_key != null) && (_key.trim().length() > 0)) {
            values.put(_key, _number);
        }
    }

    /**
     * Inter element compatibility
     */
    public void putValue(String _key, String _string) {
        if ((_key != null) && (_key.trim().length() > 0)) {
            values.put(_key, _string);
        }
    }

    /**
     * Inter element compatibility
     */
    public void putValue(String _key, Boolean _boolean) {
        if ((_key != null) && (_key.trim().length() > 0)) {
            values.put(_key, _boolean);
        }
    }

    /**
     * Inter element compatibility
     */
    public Long getLong(String _key) {
        // Casts the stored object, so reading a key with a getter other than the one that stored
        // it (getLong on a key put as an Integer, for example) throws ClassCastException; a
        // missing key returns null.
        return ((_key != null) && (_key.trim().length() > 0)) ?
                (Long) values.get(_key) : null;
    }

    /**
     * Inter element compatibility
     */
    public Float getFloat(String _key) {
        return ((_key != null) && (_key.trim().length() > 0)) ?
                (Float) values.get(_key) : null;
    }

    /**
     * Inter element compatibility
     */
    public Integer getInt(String _key) {
        return ((_key != null) && (_key.trim().length() > 0)) ?
                (Integer) values.get(_key) : null;
    }

    /**
     * Inter element compatibility
     */
    public String getString(String _key) {
        return ((_key != null) && (_key.trim().length() > 0)) ?
                (String) values.get(_key) : null;
    }

    /**
     * Inter element compatibility
     */
    public Boolean getBoolean(String _key) {
        return ((_key != null) && (_key.trim().length() > 0)) ?
                (Boolean) values.get(_key) : null;
    }
}
