/*
 * Status categories, each with a German display text, a language key and a lowercase lookup key.
 * fromValue resolves only the lookup key, never the display text or the language key.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data.models;

public enum NZStatusCategory {
	ALL("Alle", "nzstatus.description.all"),
	OPEN("Offen", "nzstatus.description.open"),
	FORWARD_HOLDING("Weitergeleitet an Holding", "nzstatus.description.forward_holding"),
	FORWARD_OPERATIONS("Weitergeleitet an Betriebsführung", "nzstatus.description.forward_operations"),
	FORWARD_ELGA("Weitergeleitet an ELGA", "nzstatus.description.forward_elga"),
	APPOINTMENT("Auf Termin", "nzstatus.description.appointment"),
	EDITING("In Bearbeitung", "nzstatus.description.editing"),
	INFO("Info", "nzstatus.description.info"),
	/**
	 * The language keys of ACTIVE and ERROR end in "executing" and "failed", while their lookup
	 * keys are "active" and "error".
	 */
	ACTIVE("Verarbeitung läuft", "nzstatus.description.executing"),
	DONE("Erledigt", "nzstatus.description.done"),
	ERROR("Fehlgeschlagen", "nzstatus.description.failed");

	private final String key;
	private final String display;
	private final String languageKey;
	
	private NZStatusCategory(String display, String languageKey) {
		// Derived from the constant name, for example FORWARD_HOLDING gives "forward_holding". It
		// is independent of display and languageKey.
		key = this.toString().toLowerCase();
		this.display = display;
		this.languageKey = languageKey;
	}

	public String getDisplay() {
		return display;
	}

	public String getLanguageKey() {
		return languageKey;
	}

	/**
	 * "active" returns ACTIVE, while "executing", "Offen" or null throw IllegalArgumentException.
	 */
	public static NZStatusCategory fromValue(String v) {
        for (NZStatusCategory c: NZStatusCategory.values()) {
        	if (c.key.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
