/*
 * Builds an eighteen-section form identified by ConstFormID.ID_TN. initSections constructs each
 * view and immediately passes it to addSection, so FormBase sees the sections exactly in code
 * order. An exception from any constructor leaves the later sections unregistered.
 * TransportModeSection and PregnancyHistorySection receive explicit data objects through fully
 * qualified class names, because their simple names refer to the imported view classes.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.FamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.level2.SurgeriesListSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsAdministeredSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresInterventionsSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AcuityAssessmentSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AssessmentsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.IntravenousFluidsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ProceduresSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TransportModeSection;

public class TNForm extends FormBase {
	/**
	 * Only delegates to FormBase; the declared Exception lets any failure there reach the caller.
	 */
	public TNForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {
		// The opening text sections pass true as the flag. After that the flag varies per section,
		// for example false for the surgeries list, social history and family history.
		TextSection objChiefComplaintSection = new TextSection("section.chief.complaint", true, new ChiefComplaintSection());
		addSection(objChiefComplaintSection);
		
		TextSection objReasonForVisitSection = new TextSection("section.visit.reason", true, new ReasonForVisitSection());
		addSection(objReasonForVisitSection);
		
		// Uses the boolean-plus-data constructor of TransportModeSection, whereas MDSForm calls
		// the two-boolean one without a data object.
		TransportModeSection objTransportModeSection = new TransportModeSection(true, new com.lanbelor.cda.base.data.section.TransportModeSection());
		addSection(objTransportModeSection);
		
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		addSection(objAllergiesSection);
		
		TextSection objPresentIllnessSection = new TextSection("section.present.illness", true, new PresentIllnessSection());
		addSection(objPresentIllnessSection);
		
		ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
		addSection(objResolvedProblemsSection);

		ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
		addSection(objImmunizationSection);
		
		MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
		addSection(objMedicationsSection);
		
		TextSection objSurgeriesListSection = new TextSection("section.surgeries.list", false, new SurgeriesListSection());
		addSection(objSurgeriesListSection);
		
		CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(false);
		addSection(objCodedSocialHistorySection);	

		TextSection objFamilyMedicalHistorySection = new TextSection("section.family.medical.history", false, new FamilyMedicalHistorySection());
		addSection(objFamilyMedicalHistorySection);
		
		// The pregnancy history data class is named in full for the same reason as the transport
		// mode one above.
		PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(false, new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
		addSection(objPregnancyHistorySection);
		
		AcuityAssessmentSection objAcuityAssessmentSection = new AcuityAssessmentSection(true);
		addSection(objAcuityAssessmentSection);
		
		CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(true);
		addSection(objCodedVitalSignsSection);
		
		AssessmentsSection objAssessmentsSection = new AssessmentsSection(false);
		addSection(objAssessmentsSection);
		
		// Reuses the generic procedures and medications views with ProceduresInterventionsSection
		// and MedicationsAdministeredSection data, as MDSForm does. Here the procedures entry
		// appears once rather than three times.
		ProceduresSection objProceduresSection = new ProceduresSection("section.procedures.intervention", false, new ProceduresInterventionsSection());
		addSection(objProceduresSection);
		
		MedicationsSection objMedicationsAdministeredSection = new MedicationsSection("section.medications.administered", false, new MedicationsAdministeredSection());
		addSection(objMedicationsAdministeredSection);
		
		// Last section registered; IntravenousFluidsAdministeredSection takes only the flag and no
		// data object.
		IntravenousFluidsAdministeredSection objIntravenousFluidsAdministeredSection = new IntravenousFluidsAdministeredSection(true);
		addSection(objIntravenousFluidsAdministeredSection);
	}
	
	/**
	 * Fixed identifier, unaffected by the sections registered above.
	 */
	@Override
	public String getFormID() {
		return ConstFormID.ID_TN;
	}	
}
