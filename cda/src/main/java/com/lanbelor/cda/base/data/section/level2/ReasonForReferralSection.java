package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The reason for referral section (narrative).
 */
public class ReasonForReferralSection extends NarrativeTextSection {

	public ReasonForReferralSection() {
		super("42349-1", "Reason for referral");
	}
}
