package com.galtefen.noyau.capture.manager;

import com.galtefen.noyau.capture.input.KCaptureInput;

/**
 * Implémentation basique du manager qui capture le flux caméra.
 *
 */
public abstract class SimpleCaptureManager<C extends KCaptureInput>
        extends KCaptureManager<SimpleThreadManager, C> {
    @Override
    public SimpleThreadManager initManager() {
        return new SimpleThreadManager();
    }
}
