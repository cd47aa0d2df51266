package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The visible implanted medical devices section (narrative).
 */
public class VisibleImplantedMedicalDevicesSection extends NarrativeTextSection {

	public VisibleImplantedMedicalDevicesSection() {
		super("46264-8", "History of medical device use");
	}
}
