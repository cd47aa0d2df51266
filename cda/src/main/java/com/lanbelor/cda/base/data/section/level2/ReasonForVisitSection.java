package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The reason for visit section (narrative).
 */
public class ReasonForVisitSection extends NarrativeTextSection {

	public ReasonForVisitSection() {
		super("29299-5", "Reason for visit");
	}
}
