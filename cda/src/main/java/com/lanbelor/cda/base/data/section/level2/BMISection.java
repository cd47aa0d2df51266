/*
 * Narrative-only section coded LOINC 39156-5 "Body mass index"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The BMI section (narrative).
 */
public class BMISection extends NarrativeTextSection {

	public BMISection() {
		super("39156-5", "Body mass index");
	}
}
