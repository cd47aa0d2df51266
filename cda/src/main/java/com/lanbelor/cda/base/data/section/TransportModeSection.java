/*
 * Entry section for TransportMode entries, coded LOINC 11459-5 "Transport mode"; entries are added
 * to the inherited entry list.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.TransportMode;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The transport mode section.
 */
public class TransportModeSection extends EntrySection<TransportMode> {

	public TransportModeSection() {
		super("11459-5", "Transport mode");
	}
}
