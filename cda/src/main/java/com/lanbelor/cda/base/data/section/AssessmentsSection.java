/*
 * Section of ObservationOrganizer entries; the constructor hands EntrySection a fixed code and the
 * title Assessments.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The assessments section.
 */
public class AssessmentsSection extends EntrySection<ObservationOrganizer> {

	public AssessmentsSection() {
		super("51848-0", "Assessments");
	}
}
