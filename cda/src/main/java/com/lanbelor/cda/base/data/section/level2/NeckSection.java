/*
 * Narrative-only section coded LOINC 11411-6 "Neck"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The neck section (narrative).
 */
public class NeckSection extends NarrativeTextSection {

	public NeckSection() {
		super("11411-6", "Neck");
	}
}
