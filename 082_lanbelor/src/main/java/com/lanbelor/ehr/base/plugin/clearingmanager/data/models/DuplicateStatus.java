/*
 * Three status options. Each has a fixed display text and a language key, both read through the
 * getters. The language keys share the "duplicate.status." prefix, and there is no lookup from a
 * string back to a constant.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

public enum DuplicateStatus {
    ALL( "alle", "duplicate.status.all"),
    ACTIVE( "offen", "duplicate.status.active"),
    TERMINATED( "ausgeblendet", "duplicate.status.terminated");

    private final String display;
    private final String languageKey;

    DuplicateStatus(String display, String languageKey) {
        this.display = display;
        this.languageKey = languageKey;
    }

    public String getDisplay() {
        return display;
    }

    public String getLanguageKey(){
        return languageKey;
    }
}
