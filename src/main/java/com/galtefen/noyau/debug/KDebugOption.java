/*
 * Pairs a fixed tag name with a debug level; the type parameter lets callers get back their
 * concrete level subclass without casting.
 */
package com.galtefen.noyau.debug;

/**
 * Options d'affichage du debug.
 *
 *
 */
public class KDebugOption<T extends KDebugLevel> {
    private final String tagName;
    private final T level;

    public KDebugOption(String tagName, T level) {
        this.tagName = tagName;
        this.level = level;
    }

    public String getTagName() {
        return tagName;
    }

    public T getLevel() {
        return level;
    }
}
