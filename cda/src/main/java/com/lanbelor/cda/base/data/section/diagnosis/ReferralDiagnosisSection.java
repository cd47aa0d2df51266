package com.lanbelor.cda.base.data.section.diagnosis;

/**
 * The referral diagnosis section (diagnosis entries).
 */
public class ReferralDiagnosisSection extends DiagnosisBaseSection {

	public ReferralDiagnosisSection() {
		super("29548-5", "Diagnosis");
	}
}
