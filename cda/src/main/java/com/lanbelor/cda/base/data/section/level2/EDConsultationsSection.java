/*
 * Narrative-only section coded LOINC 18841-7 "Hospital consultations"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The ED consultations section (narrative).
 */
public class EDConsultationsSection extends NarrativeTextSection {

	public EDConsultationsSection() {
		super("18841-7", "Hospital consultations");
	}
}
