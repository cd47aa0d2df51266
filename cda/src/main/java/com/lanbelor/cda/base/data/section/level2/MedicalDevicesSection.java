/*
 * Narrative-only section coded LOINC 46264-8, with the same code and display as
 * VisibleImplantedMedicalDevicesSection.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The medical devices section (narrative).
 */
public class MedicalDevicesSection extends NarrativeTextSection {

	public MedicalDevicesSection() {
		super("46264-8", "History of medical device use");
	}
}
