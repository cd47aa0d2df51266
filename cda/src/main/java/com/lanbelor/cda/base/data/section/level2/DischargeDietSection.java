/*
 * Narrative-only section coded LOINC 42344-2 "Discharge diet"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The discharge diet section (narrative).
 */
public class DischargeDietSection extends NarrativeTextSection {

	public DischargeDietSection() {
		super("42344-2", "Discharge diet");
	}
}
