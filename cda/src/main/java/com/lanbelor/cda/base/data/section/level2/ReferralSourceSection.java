/*
 * Narrative-only section coded LOINC 11293-8 "Referral source"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The referral source section (narrative).
 */
public class ReferralSourceSection extends NarrativeTextSection {

	public ReferralSourceSection() {
		super("11293-8", "Referral source");
	}
}
