/*
 * Narrative-only section coded LOINC 11447-0 "Lymphatic system"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The lymphatic system section (narrative).
 */
public class LymphaticSystemSection extends NarrativeTextSection {

	public LymphaticSystemSection() {
		super("11447-0", "Lymphatic system");
	}
}
