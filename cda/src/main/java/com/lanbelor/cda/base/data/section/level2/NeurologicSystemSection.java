/*
 * Narrative-only section coded LOINC 10202-0 "Neurologic system"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The neurologic system section (narrative).
 */
public class NeurologicSystemSection extends NarrativeTextSection {

	public NeurologicSystemSection() {
		super("10202-0", "Neurologic system");
	}
}
