/*
 * Narrative-only section coded LOINC 11535-2, the same code DischargeDiagnosisSection uses,
 * displayed as "Hospital discharge status".
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The discharge status section (narrative).
 */
public class DischargeStatusSection extends NarrativeTextSection {

	public DischargeStatusSection() {
		super("11535-2", "Hospital discharge status");
	}
}
