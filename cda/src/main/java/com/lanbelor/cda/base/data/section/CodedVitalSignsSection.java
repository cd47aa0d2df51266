package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded vital signs section (vital signs organizers).
 */
public class CodedVitalSignsSection extends EntrySection<ObservationOrganizer> {

	public CodedVitalSignsSection() {
		super("8716-3", "Vital signs");
	}
}
