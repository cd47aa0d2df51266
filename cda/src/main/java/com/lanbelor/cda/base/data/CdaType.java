package com.lanbelor.cda.base.data;

/**
 * The CDA document types the CDA plugin creates (the key of a CdaSet in its configuration and the form
 * ids of the CDA forms).
 */
public enum CdaType {
	/** IHE XD-LAB laboratory report */
	XDLab,
	/** IHE PRPH-Ca physician reporting to a public health repository, cancer registry */
	PRPHCa,
	/** IHE XDS-MS discharge summary */
	XDSMS_DS,
	/** IHE XDS-MS referral summary */
	XDSMS_RS,
	/** HL7 continuity of care document */
	CCD,
	/** HITSP C32 summary documents */
	C32,
	/** HL7 discharge summary on the CCD */
	DSC,
	/** HL7 consultation (care record) document on the CCD */
	CRD,
	/** an RFD form, built as a CCD */
	RFD_FORM_01E,
	/** IHE EDES triage note */
	TN,
	/** IHE EDES ED nursing note */
	EDNN,
	/** IHE EDES composite triage and nursing note */
	CTNN,
	/** IHE EDES ED physician note */
	EDPN,
	/** IHE immunization content */
	IC,
	/** outpatient visit summary */
	VisitSummary,
	/** inpatient admission (history and physical) */
	AdmissionDocument,
	/** IHE pharmacy prescription */
	PRE,
	/** IHE pharmacy pharmaceutical advice */
	PADV,
	/** IHE pharmacy dispense */
	DIS,
	/** IHE EDES ED referral */
	EDR,
	/** ELGA diagnostic imaging report */
	ELGA_DIR,
	/** IHE XPHR extract */
	XPHR_E,
	/** IHE XPHR update */
	XPHR_U,
	/** IHE labor and delivery history and physical */
	LDHP,
	/** IHE labor and delivery summary */
	LDS,
	/** labor and delivery summary, vital records */
	LDS_VR,
	/** IHE maternal discharge summary */
	MDS,
	/** IHE antepartum history and physical */
	APHP,
	/** IHE antepartum summary */
	APS,
	/** IHE antepartum education */
	APE,
	/** IHE antepartum laboratory */
	APL
}
