/*
 * Section of Encounters entries, built by passing EntrySection a fixed code and the title History
 * of encounters.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The history of encounters section.
 */
public class HistoryOfEncountersSection extends EntrySection<Encounters> {

	public HistoryOfEncountersSection() {
		super("46240-8", "History of encounters");
	}
}
