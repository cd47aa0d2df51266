/*
 * Narrative-only section coded LOINC 57073-9 "Prenatal events"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The prenatal events section (narrative).
 */
public class PrenatalEventsSection extends NarrativeTextSection {

	public PrenatalEventsSection() {
		super("57073-9", "Prenatal events");
	}
}
