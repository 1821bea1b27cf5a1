/*
 * Immutable holder of one int index, stored by the constructor as given.
 */
package com.nordaren.core.model;

/**
 * The camera's voice language as an index into the app's language list.
 */
public class XmLanguage {

    private int langType;

    public XmLanguage(int langType) {
        this.langType = langType;
    }

    public int getLangType() {
        return langType;
    }
}
