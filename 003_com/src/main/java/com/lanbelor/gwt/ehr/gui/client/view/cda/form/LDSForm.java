/*
 * Builds the inpatient labor and delivery surgery input form by registering eighteen section
 * widgets with the form base, starting with hospital admission diagnosis. The form combines text
 * sections, coded widgets and two separate MedicationsSection instances, one for admission history
 * and one for medications administered. The first boolean is false for admission medications,
 * assessment plan, pregnancy history, advance directives and intravenous fluids, and true for the
 * rest. getFormID reports the matching ConstFormID constant.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.diagnosis.HospitalAdmissionDiagnosisSection;
import com.lanbelor.cda.base.data.section.level2.AssessmentPlanSection;
import com.lanbelor.cda.base.data.section.level2.BloodTransfusionHistorySection;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.PainAssessmentPanelSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.SurgicalProceduresHistorySection;
import com.lanbelor.cda.base.data.section.medication.AdmissionMedicationHistorySection;
import com.lanbelor.cda.base.data.section.medication.MedicationsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedAdvanceDirectivesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.DiagnosisSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EstimatedDeliveryDateSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.IntravenousFluidsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TransportModeSection;

/**
 *  the inpatient labor & delivery surgery input
 */
public class LDSForm extends FormBase
{

	public LDSForm() throws Exception
	{
		// Exceptions from the base constructor propagate unchanged.
		super();
	}

	/**
	 * Each addSection call appends one section in the order written. If a constructor or
	 * addSection throws, the method stops and the sections after that point are not registered.
	 */
	@Override
	protected void initSections() throws Exception
	{
		//HospitalAdmissionDiagnosisSection
		DiagnosisSection objAdmittingDiagnosis = new DiagnosisSection("section.hospital.admission.diagnosis", 
				true, new HospitalAdmissionDiagnosisSection());
		// This is the only form in this group that uses DiagnosisSection. Like TextSection, it
		// takes a key, a boolean and a CDA data object, here the hospital admission diagnosis
		// section.
		this.addSection(objAdmittingDiagnosis);
		//AdmissionMedicationHistory
		MedicationsSection objAdmissionMedicationHistorySection = new MedicationsSection("section.medications.current", 
				false, new AdmissionMedicationHistorySection());
		// Admission medication history gets false here, while the L&D H&P form passes true for the
		// same key and data class. Each form sets this flag on its own.
		this.addSection(objAdmissionMedicationHistorySection);
		//ChiefComplaintSection
		TextSection objChiefComplaintSection = new TextSection("section.chief.complaint", 
				true, new ChiefComplaintSection());
		this.addSection(objChiefComplaintSection);
		//TransportationModeSection
		TransportModeSection objTransportModeSection = new TransportModeSection(true, false);
		// Transport mode is added fourth here, whereas the ED referral form adds it near the end,
		// so its place depends only on this call sequence.
		this.addSection(objTransportModeSection);
		//AssessmentPlanSection
		TextSection objAssessmentPlanSection = new TextSection("section.assessment.plan", false, 
				new AssessmentPlanSection());
		this.addSection(objAssessmentPlanSection);
		//PainAssessmentSection
		TextSection objPainAssessmentPanelSection = new TextSection(
				"section.pain.assessment.panel", true, new PainAssessmentPanelSection());
		this.addSection(objPainAssessmentPanelSection);
		//ResultSection
		CodedResultsSection objCodedResultsSection = new CodedResultsSection(true);
		this.addSection(objCodedResultsSection);
		//PregnancyHistorySection
		PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(
				false, new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
		// The pregnancy history data class is written in full to avoid clashing with the imported
		// GUI class of the same name.
		this.addSection(objPregnancyHistorySection);
		//PresentIllnessSection
		TextSection objPresentIllnessSection = new TextSection("section.present.illness", 
				true, new PresentIllnessSection());
		this.addSection(objPresentIllnessSection);
		//ResolvedProblemsSection
		ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
		this.addSection(objResolvedProblemsSection);
		//ActiveProblemsSection
		ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
		this.addSection(objActiveProblemsSection);
		//AdvanceDirectivesSection
		CodedAdvanceDirectivesSection objCodedAdvanceDirectivesSection = 
			new CodedAdvanceDirectivesSection(false);
		// Advance directives use the coded widget here, while the ED referral form uses a
		// TextSection for them.
		this.addSection(objCodedAdvanceDirectivesSection);
		//AllergiesSection
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		this.addSection(objAllergiesSection);
		//EstimatedDeliveryDateSection
		EstimatedDeliveryDateSection objEstimatedDeliveryDateSection = 
			new EstimatedDeliveryDateSection(true, false);
		this.addSection(objEstimatedDeliveryDateSection);
		//MedicationsAdministeredSection
		MedicationsSection objMedicationsAdministeredSection = new MedicationsSection(
				"section.medications.administered", true, new MedicationsAdministeredSection());
		// This is a second MedicationsSection instance, separate from the admission history one,
		// with its own key and its own MedicationsAdministeredSection data object.
		this.addSection(objMedicationsAdministeredSection);
		//IntravenousFluidsSection
		IntravenousFluidsAdministeredSection objIntravenousFluidsAdministeredSection = 
			new IntravenousFluidsAdministeredSection(false);
		// The intravenous fluids widget takes only a boolean and is one of the five sections given
		// false.
		this.addSection(objIntravenousFluidsAdministeredSection);
		//BloodTransfusionHistorySection
		TextSection objBloodTransfusionHistorySection = new TextSection(
				"section.blood.transfusion.history", true, new BloodTransfusionHistorySection());
		this.addSection(objBloodTransfusionHistorySection);
		//SurgicalProceduresHistorySection
		TextSection objSurgicalProceduresHistorySection = new TextSection(
				"section.surgical.procedures.history", true, new SurgicalProceduresHistorySection());
		// Surgical procedures history is the last section added, so it follows blood transfusion
		// history in the registration order.
		this.addSection(objSurgicalProceduresHistorySection);
	}

	@Override
	public String getFormID()
	{
		// Returns the labor and delivery surgery constant from ConstFormID.
		return ConstFormID.ID_LDS;
	}

}
