/*
 * Narrative-only section coded LOINC 29302-7 "Integumentary system"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The integumentary system section (narrative).
 */
public class IntegumentarySystemSection extends NarrativeTextSection {

	public IntegumentarySystemSection() {
		super("29302-7", "Integumentary system");
	}
}
