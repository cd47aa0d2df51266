/*
 * Section of ImmunizationRecommendation entries; the constructor hands EntrySection a fixed code
 * together with the title Plan of treatment.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.ImmunizationRecommendation;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The immunization recommendations section.
 */
public class ImmunizationRecommendationsSection extends EntrySection<ImmunizationRecommendation> {

	public ImmunizationRecommendationsSection() {
		super("18776-5", "Plan of treatment");
	}
}
