/*
 * Holds three independent switches for whether verbose, warning and error messages may be logged;
 * the class is abstract, so a concrete subclass supplies each named debug level.
 */
package com.galtefen.noyau.debug;

/**
 * Niveau de Debug : légende des messages
 */
public abstract class KDebugLevel {
    private boolean allowLogVerbose;
    private boolean allowLogWarning;
    private boolean allowLogError;


    /**
     * Goes through the setters rather than assigning the fields, so a subclass that overrides a
     * setter also sees the initial values.
     */
    public KDebugLevel(boolean allowLogVerbose, boolean allowLogWarning, boolean allowLogError) {
        setAllowLogVerbose(allowLogVerbose);
        setAllowLogWarning(allowLogWarning);
        setAllowLogError(allowLogError);
    }

    public boolean isAllowLogVerbose() {
        return allowLogVerbose;
    }

    public void setAllowLogVerbose(boolean allowLogVerbose) {
        this.allowLogVerbose = allowLogVerbose;
    }

    public boolean isAllowLogWarning() {
        return allowLogWarning;
    }

    public void setAllowLogWarning(boolean allowLogWarning) {
        this.allowLogWarning = allowLogWarning;
    }

    public boolean isAllowLogError() {
        return allowLogError;
    }

    public void setAllowLogError(boolean allowLogError) {
        this.allowLogError = allowLogError;
    }
}
