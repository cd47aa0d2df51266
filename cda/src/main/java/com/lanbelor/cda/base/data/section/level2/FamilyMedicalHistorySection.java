/*
 * Narrative-only section coded LOINC 10157-6 "History of family member diseases"; its content is
 * the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The family medical history section (narrative).
 */
public class FamilyMedicalHistorySection extends NarrativeTextSection {

	public FamilyMedicalHistorySection() {
		super("10157-6", "History of family member diseases");
	}
}
