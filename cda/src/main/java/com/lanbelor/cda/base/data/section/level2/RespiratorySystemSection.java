/*
 * Narrative-only section coded LOINC 11412-4 "Respiratory system"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The respiratory system section (narrative).
 */
public class RespiratorySystemSection extends NarrativeTextSection {

	public RespiratorySystemSection() {
		super("11412-4", "Respiratory system");
	}
}
