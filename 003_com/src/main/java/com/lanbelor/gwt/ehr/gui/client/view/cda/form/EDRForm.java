/*
 * Builds the ED referral input form by handing a fixed list of section widgets to the shared form
 * base. initSections creates each widget, adds a CDA section data object where the widget takes
 * one, and passes it to addSection in the order written. getFormID links the form to its
 * ConstFormID constant. The class keeps no fields; whatever addSection records is held by
 * FormBase.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.AdvanceDirectivesSection;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.FamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForReferralSection;
import com.lanbelor.cda.base.data.section.level2.ResultsSection;
import com.lanbelor.cda.base.data.section.level2.SurgeriesListSection;
import com.lanbelor.cda.base.data.section.level2.SystemsReviewSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EDDispositionSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TransportModeSection;

/**
 * the ED referral input
 */
public class EDRForm extends FormBase
{

	public EDRForm() throws Exception
	{
		// Declares Exception so that anything the base constructor throws reaches the caller
		// unchanged.
		super();
	}

	/**
	 * Registers eighteen sections with one addSection call each. Their order here is the order in
	 * which they are registered. An exception from any section constructor or from addSection
	 * stops the method, so the sections after it are never added.
	 */
	@Override
	protected void initSections() throws Exception
	{
		//ReasonForReferralSection
		TextSection objReferralReasonSection = new TextSection("section.referral.reason", 
				true, new ReasonForReferralSection());
		// A TextSection takes a string key, a boolean and a CDA level-2 section object. In this
		// form the first boolean is true for the first five sections and for advance directives
		// and transport mode, and false for all the others.
		this.addSection(objReferralReasonSection);
		//PresentIllnessSection
		TextSection objPresentIllnessSection = new TextSection("section.present.illness", 
				true, new PresentIllnessSection());
		this.addSection(objPresentIllnessSection);
		//ActiveProblemsSection
		ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
		this.addSection(objActiveProblemsSection);
		//MedicationSection
		MedicationsSection objMedicationsSection = new MedicationsSection(
				"section.medications", true, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
		// The data class is written with its full package name because the GUI MedicationsSection
		// imported above has the same simple name. Importing both would not compile.
		this.addSection(objMedicationsSection);
		//AllergiesSection
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		this.addSection(objAllergiesSection);
		//ResolvedProblemsSection
		ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
		// The resolved-problems widget, like the other dedicated widgets here, takes only a
		// boolean and no data object.
		this.addSection(objResolvedProblemsSection);
		//SurgeriesListSection
		TextSection objSurgeriesListSection = new TextSection(
				"section.surgeries.list", false, new SurgeriesListSection());
		this.addSection(objSurgeriesListSection);
		//ImmunizationsSection
		ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
		this.addSection(objImmunizationSection);
		//FamilyMedicalHistorySection
		TextSection objFamilyMedicalHistorySection = new TextSection(
				"section.family.medical.history", false, new FamilyMedicalHistorySection());
		this.addSection(objFamilyMedicalHistorySection);
		//SocialHistorySection
		CodedSocialHistorySection objCodedSocialHistorySection = 
			new CodedSocialHistorySection(false);
		this.addSection(objCodedSocialHistorySection);
		//SystemsReviewSection
		TextSection objSystemsReviewSection = new TextSection(
				"section.systems.review", false, new SystemsReviewSection());
		this.addSection(objSystemsReviewSection);
		//VitalSignsSection
		CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
		this.addSection(objCodedVitalSignsSection);
		//PhysicalExaminationSection
		TextSection objPhysicalExaminationSection = new TextSection(
				"section.physical.examination", false, new PhysicalExaminationSection());
		this.addSection(objPhysicalExaminationSection);
		//ResultsSection
		TextSection objResultsSection = new TextSection(
				"section.studies.summary", false, new ResultsSection());
		// The results data object is given the studies-summary key and not a results key, so the
		// key and the data class are chosen independently.
		this.addSection(objResultsSection);
		//CarePlanSection
		TextSection objCarePlanSection = new TextSection(
				"section.care.plan", false, new CarePlanSection());
		this.addSection(objCarePlanSection);
		//AdvanceDirectiveSection
		TextSection objAdvanceDirectivesSection = new TextSection(
				"section.advanced.directives", true, new AdvanceDirectivesSection());
		this.addSection(objAdvanceDirectivesSection);
		//TransportationModeSection
		TransportModeSection objTransportModeSection = new TransportModeSection(true, false);
		// Transport mode and disposition each take two booleans and no key or data object. They
		// are added last, so they come after every clinical section.
		this.addSection(objTransportModeSection);
		//DispositionSection
		EDDispositionSection objEDDispositionSection = new EDDispositionSection(false, false);
		this.addSection(objEDDispositionSection);
	}

	@Override
	public String getFormID()
	{
		// Returns this form's constant from ConstFormID. Nothing else in the class reads it.
		return ConstFormID.ID_EDR;
	}

}
