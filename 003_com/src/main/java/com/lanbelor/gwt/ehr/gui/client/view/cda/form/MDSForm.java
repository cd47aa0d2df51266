/*
 * Declares a FormBase subclass whose behaviour is a fixed section layout plus a form identifier.
 * The constructor only delegates to FormBase. initSections builds 27 section views, most wrapping
 * a freshly created data-section object, and hands each to addSection in turn, so FormBase
 * receives them in code order. getFormID returns ConstFormID.ID_MDS regardless of which sections
 * were added. Several view classes are reused with different key strings and data objects, and
 * some key and data pairs occur more than once.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.diagnosis.DischargeDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.HospitalAdmissionDiagnosisSection;
import com.lanbelor.cda.base.data.section.level2.BloodTransfusionHistorySection;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.DischargeDietSection;
import com.lanbelor.cda.base.data.section.level2.DischargeDispositionSection;
import com.lanbelor.cda.base.data.section.level2.DischargeStatusSection;
import com.lanbelor.cda.base.data.section.level2.EDConsultationsSection;
import com.lanbelor.cda.base.data.section.level2.HospitalCourseSection;
import com.lanbelor.cda.base.data.section.level2.PainAssessmentPanelSection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsAdministeredSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresInterventionsSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedAdvanceDirectivesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedHospitalStudiesSummarySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.DiagnosisSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EDDispositionSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationRecommendationSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.IntravenousFluidsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ProceduresSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TransportModeSection;

public class MDSForm extends FormBase {
	/**
	 * Declared to throw Exception so that any checked exception raised while FormBase is
	 * constructed reaches the code creating the form instead of being handled here.
	 */
	public MDSForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {
		// Sections are created and registered strictly one at a time. If any constructor or
		// addSection call throws, the method exits and every later section stays unregistered.
		// DiagnosisSection serves both the admission and the discharge entry, differing only in
		// key string and data object.
		DiagnosisSection objAdmittingDiagnosis = new DiagnosisSection("section.hospital.admission.diagnosis", true, new HospitalAdmissionDiagnosisSection());
		addSection(objAdmittingDiagnosis);
		
		DiagnosisSection objDischargeDiagnosis = new DiagnosisSection("section.discharge.diagnosis", true, new DischargeDiagnosisSection());
		addSection(objDischargeDiagnosis);
		
		// TextSection is the generic view reused for many plain sections: a dotted key string, a
		// boolean flag and the data-section object it is bound to.
		TextSection objDischargeDispositionSection = new TextSection("section.discharge.disposition", true, new DischargeDispositionSection());
		addSection(objDischargeDispositionSection);
		
		// Uses the two-boolean TransportModeSection constructor with no data object, unlike
		// TNForm, which passes its own TransportModeSection data instance.
		TransportModeSection objTransportModeSection = new TransportModeSection(false, false);
		addSection(objTransportModeSection);
		
		TextSection objDischargeStatusSection = new TextSection("section.discharge.status", false, new DischargeStatusSection());
		addSection(objDischargeStatusSection);
		
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		addSection(objAllergiesSection);
		
		TextSection objHospitalCourseSection = new TextSection("section.hospital.course", true, new HospitalCourseSection());
		addSection(objHospitalCourseSection);
		
		CodedAdvanceDirectivesSection objCodedAdvanceDirectivesSection = new CodedAdvanceDirectivesSection(false);
		addSection(objCodedAdvanceDirectivesSection);
		
		// MedicationsSection is reused for administered medications further down; the data object
		// passed in, HospitalDischargeMedicationsSection here and MedicationsAdministeredSection
		// there, is what tells the two apart.
		MedicationsSection objHospitalDischargeMedicationsSection = new MedicationsSection("section.medications.hospital.discharge", true, new HospitalDischargeMedicationsSection());
		addSection(objHospitalDischargeMedicationsSection);

		CodedHospitalStudiesSummarySection objCodedHospitalStudiesSummarySection = new CodedHospitalStudiesSummarySection(true);
		addSection(objCodedHospitalStudiesSummarySection);
		
		CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(true);
		addSection(objCodedSocialHistorySection);
		
		TextSection objPainAssessmentPanelSection = new TextSection("section.pain.assessment.panel", true, new PainAssessmentPanelSection());
		addSection(objPainAssessmentPanelSection);
		
		ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(false);
		addSection(objActiveProblemsSection);
		
		// The care plan key and CarePlanSection data class are added again near the end with flag
		// true. Each call creates its own view and data object, so the form holds two distinct
		// care plan sections with differing flags.
		TextSection objCarePlanSection = new TextSection("section.care.plan", false, new CarePlanSection());
		addSection(objCarePlanSection);		

		// The same procedures key and ProceduresInterventionsSection data class are used for three
		// entries in this method. Each call constructs a separate view and data object, so the
		// three are independent instances.
		ProceduresSection objProceduresSection = new ProceduresSection("section.procedures.intervention", false, new ProceduresInterventionsSection());
		addSection(objProceduresSection);
		
		CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
		addSection(objCodedResultsSection);
		
		ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
		addSection(objImmunizationSection);
		
		MedicationsSection objMedicationsAdministeredSection = new MedicationsSection("section.medications.administered", false, new MedicationsAdministeredSection());
		addSection(objMedicationsAdministeredSection);
		
		TextSection objDischargeDietSection = new TextSection("section.discharge.diet", false, new DischargeDietSection());
		addSection(objDischargeDietSection);
		
		IntravenousFluidsAdministeredSection objIntravenousFluidsAdministeredSection = new IntravenousFluidsAdministeredSection(true);
		addSection(objIntravenousFluidsAdministeredSection);
		
		ImmunizationRecommendationSection objImmunizationRecSection = new ImmunizationRecommendationSection(false);
		addSection(objImmunizationRecSection);
		
		TextSection objBloodTransfusionHistorySection = new TextSection("section.blood.transfusion.history", true, new BloodTransfusionHistorySection());
		addSection(objBloodTransfusionHistorySection);		
		
		// Second procedures entry: same view class, key string and data class as the first, with a
		// new data object of its own.
		ProceduresSection objLaborAndDeliverySection = new ProceduresSection("section.procedures.intervention", false, new ProceduresInterventionsSection());
		addSection(objLaborAndDeliverySection);
		
		TextSection objEDConsultationsSection = new TextSection("section.ed.consultations", false, new EDConsultationsSection());
		addSection(objEDConsultationsSection);		
		
		ProceduresSection objNDSProceduresAndInterventionSection = new ProceduresSection("section.procedures.intervention", false, new ProceduresInterventionsSection());
		addSection(objNDSProceduresAndInterventionSection);		
		
		TextSection objCarePlanNewBornSection = new TextSection("section.care.plan", true, new CarePlanSection());
		addSection(objCarePlanNewBornSection);		
		
		// EDDispositionSection takes two booleans and no data object; being last, it is the final
		// section FormBase receives.
		EDDispositionSection objEDDispositionSection = new EDDispositionSection(true, false);
		addSection(objEDDispositionSection);			
	}
	
	/**
	 * The identifier is a fixed constant and does not depend on the sections registered in
	 * initSections.
	 */
	@Override
	public String getFormID() {
		return ConstFormID.ID_MDS;
	}	
}
