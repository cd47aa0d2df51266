/*
 * Section of Observation entries; its constructor passes EntrySection a fixed code and the title
 * Acuity assessment.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The acuity assessment section (observations).
 */
public class AcuityAssessmentSection extends EntrySection<Observation> {

	public AcuityAssessmentSection() {
		super("11283-9", "Acuity assessment");
	}
}
