/*
 * Narrative-only section coded LOINC 29307-6 "Endocrine system"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The endocrine system section (narrative).
 */
public class EndocrineSystemSection extends NarrativeTextSection {

	public EndocrineSystemSection() {
		super("29307-6", "Endocrine system");
	}
}
