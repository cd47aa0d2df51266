/*
 * Narrative-only section coded LOINC 10201-2 "Mouth, throat and teeth"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The mouth throat teeth section (narrative).
 */
public class MouthThroatTeethSection extends NarrativeTextSection {

	public MouthThroatTeethSection() {
		super("10201-2", "Mouth, throat and teeth");
	}
}
