package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

/**
 * Three type options, each with a display text and a language key. DuplicateOrigin.toString prints
 * the ordinal, which is 0, 1 or 2 in this declaration order.
 */
public enum DuplicateType {
    ALL( "alle", "duplicate.type.all"),
    LOCAL( "lokal", "duplicate.type.local"),
    REMOTE( "hausübergreifend", "duplicate.type.remote");

    private final String display;
    private final String languageKey;

    DuplicateType(String display, String languageKey) {
        this.display = display;
        this.languageKey = languageKey;
    }

    public String getDisplay() {
        return display;
    }

    public String getLanguageKey() {
        return languageKey;
    }
}
