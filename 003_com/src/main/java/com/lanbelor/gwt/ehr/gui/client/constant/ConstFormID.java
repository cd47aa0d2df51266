package com.lanbelor.gwt.ehr.gui.client.constant;

import com.lanbelor.cda.base.data.CdaType;

/**
 * Most IDs are the string form of a CdaType constant, so renaming a constant changes the ID.
 * ID_FormList is a literal with no CdaType behind it.
 */
public class ConstFormID {
	 
	public static final String ID_C32 = CdaType.C32.toString();								// c32
	public static final String ID_LAB = CdaType.XDLab.toString();							// XDM/XDS
	public static final String ID_CRD = CdaType.CRD.toString();								// CRD-Physician and XPHR
	public static final String ID_CCD = CdaType.CCD.toString();								// CCD-Critical Care Documentation
	public static final String ID_DSC = CdaType.DSC.toString();								// DSC
	public static final String ID_PRPHCa = CdaType.PRPHCa.toString();						// Prognosis Cancer
	public static final String ID_XDSMS_DS = CdaType.XDSMS_DS.toString();					// XDS MS Document Source
	public static final String ID_XDSMS_RS = CdaType.XDSMS_RS.toString();					// XDS MS Replacement Source
	/**
	 * This ID is backed by a constant with a different name, RFD_FORM_01E.
	 */
	public static final String ID_BMI = CdaType.RFD_FORM_01E.toString();					// Body mass indicator
	/**
	 * This has the same text as the configuration key STR_ARR_FormList.
	 */
	public static final String ID_FormList = "FormList";									// List of Forms

	public static final String ID_EDR = CdaType.EDR.toString();								// ED Provider
	public static final String ID_TN = CdaType.TN.toString();								// Therapy Note
	public static final String ID_EDNN = CdaType.EDNN.toString();							// EDNN Emergency Department Nursing Note
	public static final String ID_CTNN = CdaType.CTNN.toString();							// Critical Care Trauma Nursing Note
	public static final String ID_EDPN = CdaType.EDPN.toString();							// Emergency Department Pharmacist Note
	public static final String ID_PADV = CdaType.PADV.toString();							// Patient Advocate Note
	public static final String ID_PRE = CdaType.PRE.toString();								// Preoperative Evaluation
	public static final String ID_DIS = CdaType.DIS.toString();								// Discharge Summary
	public static final String ID_IC = CdaType.IC.toString();								// Inpatient Consultation
	/**
	 * These two IDs are backed by constants with different names.
	 */
	public static final String ID_OP_V = CdaType.VisitSummary.toString();                // CDA Outpatient Source
	public static final String ID_PV = CdaType.AdmissionDocument.toString();             // Inpatient Source
	public static final String ID_LDHP = CdaType.LDHP.toString();						// Labor & Delivery Pre-Admission History & Physical Note
	public static final String ID_LDS = CdaType.LDS.toString();							// Labor & Delivery Source Note
	public static final String ID_LDS_VR = CdaType.LDS_VR.toString();					// Labor & Delivery/ Vital Record
	public static final String ID_MDS = CdaType.MDS.toString();							// Medication Dispense
	public static final String ID_XPHR_U = CdaType.XPHR_U.toString();					// Patient Directed Source-Upload
	public static final String ID_XPHR_E = CdaType.XPHR_E.toString();					// Pseudoenvelope
	
	public static final String ID_APE = CdaType.APE.toString();	// Arztpapier Entlassbrief
	public static final String ID_APHP = CdaType.APHP.toString();	// Arztpapier Hausarzt Patientenübermittlung
	public static final String ID_APL = CdaType.APL.toString();	// Arztpapier Laborbefund
	public static final String ID_APS = CdaType.APS.toString();	// Arztpapier Schnittstellenbericht
	public static final String ID_ELGA_DIR = CdaType.ELGA_DIR.toString();	// DIR ELGA
	
}
