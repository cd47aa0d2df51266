/*
 * Builds the L&D H&P input form by registering seventeen section widgets with the form base in a
 * fixed order. The sections mix free-text TextSections keyed by a string with coded widgets such
 * as social and family history. The first boolean is true for every section except vital signs,
 * care plan and pain assessment. getFormID reports the matching ConstFormID constant.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.PainAssessmentPanelSection;
import com.lanbelor.cda.base.data.section.level2.PrenatalEventsSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.SurgicalProceduresHistorySection;
import com.lanbelor.cda.base.data.section.level2.SystemsReviewSection;
import com.lanbelor.cda.base.data.section.medication.AdmissionMedicationHistorySection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EstimatedDeliveryDateSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

/**
 * L&D H&P Form
 */
public class LDHPForm extends FormBase
{

	public LDHPForm() throws Exception
	{
		// Exceptions from the base constructor pass straight through.
		super();
	}

	/**
	 * Registers the sections in the order written. Here resolved problems come before active
	 * problems, while the ED referral form adds active problems first; each form fixes its own
	 * order only through its sequence of addSection calls. A failing constructor or addSection
	 * call ends the method early.
	 */
	@Override
	protected void initSections() throws Exception
	{
		//ChiefComplaintSection
		TextSection objChiefComplaintSection = new TextSection("section.chief.complaint", 
				true, new ChiefComplaintSection());
		this.addSection(objChiefComplaintSection);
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
		//PregnancyHistorySection
		PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(
				true, new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
		// The pregnancy history data class is fully qualified because the GUI widget of the same
		// simple name is imported.
		this.addSection(objPregnancyHistorySection);
		//SocialHistorySection
		CodedSocialHistorySection objCodedSocialHistorySection = 
			new CodedSocialHistorySection(true);
		this.addSection(objCodedSocialHistorySection);
		//FamilyMedicalHistorySection
		CodedFamilyMedicalHistorySection objCodedFamilyMedicalHistorySection = 
			new CodedFamilyMedicalHistorySection(true);
		// Family history uses the coded widget here instead of the TextSection used by the ED
		// referral form.
		this.addSection(objCodedFamilyMedicalHistorySection);
		//AdmissionMedicationHistorySection
		MedicationsSection objAdmissionMedicationHistorySection = new MedicationsSection(
				"section.medications.current", true, new AdmissionMedicationHistorySection());
		// This is the same MedicationsSection widget type as in the other forms. Only the key
		// section.medications.current and the admission medication history data object passed to
		// it differ.
		this.addSection(objAdmissionMedicationHistorySection);
		//AllergiesSection
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		this.addSection(objAllergiesSection);
		//SystemsReviewSection
		TextSection objSystemsReviewSection = new TextSection("section.systems.review", 
				true, new SystemsReviewSection());
		this.addSection(objSystemsReviewSection);
		//VitalSignsSection
		CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
		// Vital signs is the first section here to get false, after eleven sections that get true.
		this.addSection(objCodedVitalSignsSection);
		//SurgicalProceduresHistory
		TextSection objSurgicalProceduresHistorySection = new TextSection(
				"section.surgical.procedures.history", true, new SurgicalProceduresHistorySection());
		this.addSection(objSurgicalProceduresHistorySection);
		//PrenatalEventsSection
		TextSection objPrenatalEventsSection = new TextSection(
				"section.prenatal.events", true, new PrenatalEventsSection());
		this.addSection(objPrenatalEventsSection);
		//ResultSection
		CodedResultsSection objCodedResultsSection = new CodedResultsSection(true);
		this.addSection(objCodedResultsSection);
		//EstimatedDeliveryDateSection
		EstimatedDeliveryDateSection objEstimatedDeliveryDateSection = 
			new EstimatedDeliveryDateSection(true, false);
		// The delivery-date widget takes two booleans and no data object, as transport mode does
		// in the other forms.
		this.addSection(objEstimatedDeliveryDateSection);
		//CarePlanSection
		TextSection objCarePlanSection = new TextSection(
				"section.care.plan", false, new CarePlanSection());
		this.addSection(objCarePlanSection);
		//PainAssessmentPanelSection
		TextSection objPainAssessmentPanelSection = new TextSection(
				"section.pain.assessment.panel", false, new PainAssessmentPanelSection());
		// Care plan and pain assessment are the last two sections and both get false.
		this.addSection(objPainAssessmentPanelSection);
	}

	@Override
	public String getFormID()
	{
		// Returns the L&D H&P constant from ConstFormID.
		return ConstFormID.ID_LDHP;
	}

}
