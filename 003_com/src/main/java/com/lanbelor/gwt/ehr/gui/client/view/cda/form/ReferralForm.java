/*
 * Builds a sixteen-section form: initSections creates each view and passes it to addSection
 * straight away, so FormBase sees them in code order. More than half are TextSection instances,
 * each bound to a level2 data-section object. getFormID returns ConstFormID.ID_XDSMS_RS, a
 * constant no other form here uses.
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
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class ReferralForm extends FormBase {
	public ReferralForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {		
		// Among the first eight sections, only ResolvedProblemsSection and ImmunizationsSection
		// pass false as the flag. From the surgeries list onward, every section passes false.
		TextSection objReferralReasonSection = new TextSection("section.referral.reason", true, new ReasonForReferralSection());
		addSection(objReferralReasonSection);
		
		TextSection objPresentIllnessSection = new TextSection("section.present.illness", true, new PresentIllnessSection());
		addSection(objPresentIllnessSection);
		
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		addSection(objAllergiesSection);		
		
		ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
		addSection(objActiveProblemsSection);
		
		ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
		addSection(objResolvedProblemsSection);

		// The data MedicationsSection is fully qualified because its simple name already refers to
		// the imported view class of that name.
		MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
		addSection(objMedicationsSection);
		
		ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
		addSection(objImmunizationSection);
		
		CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(true);
		addSection(objCodedVitalSignsSection);
		
		TextSection objSurgeriesListSection = new TextSection("section.surgeries.list", false, new SurgeriesListSection());
		addSection(objSurgeriesListSection);
		
		TextSection objPhysicalExaminationSection = new TextSection("section.physical.examination", false, new PhysicalExaminationSection());
		addSection(objPhysicalExaminationSection);
		
		TextSection objSystemsReviewSection = new TextSection("section.systems.review", false, new SystemsReviewSection());
		addSection(objSystemsReviewSection);
				
		// Pairs the studies summary key with a level2 ResultsSection data object inside a plain
		// TextSection. The key and the data class are chosen independently in each call.
		TextSection objResultsSection = new TextSection("section.studies.summary", false, new ResultsSection());
		addSection(objResultsSection);
		
		CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(false);
		addSection(objCodedSocialHistorySection);	

		TextSection objFamilyMedicalHistorySection = new TextSection("section.family.medical.history", false, new FamilyMedicalHistorySection());
		addSection(objFamilyMedicalHistorySection);
		
		TextSection objCarePlanSection = new TextSection("section.care.plan", false, new CarePlanSection());
		addSection(objCarePlanSection);
		
		// Advance directives appear here as a plain TextSection bound to AdvanceDirectivesSection,
		// whereas MDSForm uses the dedicated CodedAdvanceDirectivesSection view.
		TextSection objAdvanceDirectivesSection = new TextSection("section.advanced.directives", false, new AdvanceDirectivesSection());
		addSection(objAdvanceDirectivesSection);				
	}
	
	/**
	 * Fixed constant; it is the same whichever sections were registered.
	 */
	@Override
	public String getFormID() {
		return ConstFormID.ID_XDSMS_RS;
	}	
}
