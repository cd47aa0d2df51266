/*
 * Narrative-only section coded LOINC 8650-4 "Hospital discharge disposition"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The discharge disposition section (narrative).
 */
public class DischargeDispositionSection extends NarrativeTextSection {

	public DischargeDispositionSection() {
		super("8650-4", "Hospital discharge disposition");
	}
}
