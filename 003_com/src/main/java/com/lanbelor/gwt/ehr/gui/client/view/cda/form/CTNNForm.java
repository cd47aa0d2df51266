/*
 * Form identified by ConstFormID.ID_CTNN that adds nineteen sections in initSections, in the order
 * written. Ten get true as their boolean flag: chief complaint, visit reason, present illness,
 * allergies, transport mode, medications, acuity assessment, vital signs, interventions and ED
 * disposition. The other nine get false. TransportModeSection and EDDispositionSection take a
 * second boolean, false for both. The view classes MedicationsSection and ProceduresSection are
 * each reused with different keys and CDA data classes, so one view type can back several
 * sections.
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
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EDDispositionSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.IntravenousFluidsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ProceduresSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TransportModeSection;

public class CTNNForm extends FormBase {

  public CTNNForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    TextSection objChiefComplaintSection = new TextSection("section.chief.complaint", true, new ChiefComplaintSection());
    addSection(objChiefComplaintSection);
    
    TextSection objReasonForVisitSection = new TextSection("section.visit.reason", true, new ReasonForVisitSection());
    addSection(objReasonForVisitSection);
    
    TextSection objPresentIllnessSection = new TextSection("section.present.illness", true, new PresentIllnessSection());
    addSection(objPresentIllnessSection);
    
    AllergiesSection objAllergiesSection = new AllergiesSection(true);
    addSection(objAllergiesSection);
    
    // This takes two booleans, true then false, the same pair that EDDispositionSection receives
    // at the end of the list.
    TransportModeSection objTransportModeSection = new TransportModeSection(true, false);
    addSection(objTransportModeSection);
    
    // Resolved problems get false here, whereas APHPForm, C32Form and CRDForm pass true.
    ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
    addSection(objResolvedProblemsSection);
    
    TextSection objSurgeriesListSection = new TextSection("section.surgeries.list", false, new SurgeriesListSection());
    addSection(objSurgeriesListSection);
    
    ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
    addSection(objImmunizationSection);
    
    // The full package is needed because the imported view class PregnancyHistorySection shares
    // the simple name. The flag is false here and true in APHPForm.
    PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(false, 
                                                                                     new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
    addSection(objPregnancyHistorySection);
    
    // This is the plain medications list, with a full package because of the same name clash. The
    // administered-medications section further down reuses this view class with its own key and
    // MedicationsAdministeredSection as data.
    MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true, 
                                                                      new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
    addSection(objMedicationsSection);
    
    // Social history is coded with false here, while APHPForm passes true to the same class.
    CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(false);
    addSection(objCodedSocialHistorySection);
    
    // Family history is free text here, while APHPForm uses CodedFamilyMedicalHistorySection.
    TextSection objFamilyMedicalHistorySection = new TextSection("section.family.medical.history", 
                                                                 false, new FamilyMedicalHistorySection());
    addSection(objFamilyMedicalHistorySection);
    
    AcuityAssessmentSection objAcuityAssessmentSection = new AcuityAssessmentSection(true);
    addSection(objAcuityAssessmentSection);
    
    AssessmentsSection objAssessmentsSection = new AssessmentsSection(false);
    addSection(objAssessmentsSection);
    
    // Vital signs get true here, unlike C32Form and CRDForm, which pass false.
    CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(true);
    addSection(objCodedVitalSignsSection);
    
    // This ProceduresSection is backed by ProceduresInterventionsSection under the intervention
    // key, not by the base procedures data that C32Form and CRDForm use.
    ProceduresSection objProceduresSection = new ProceduresSection("section.procedures.intervention", 
                                                                   true, new ProceduresInterventionsSection());
    addSection(objProceduresSection);
    
    // This is the same view class as the medications section above, distinguished only by key,
    // flag and data object.
    MedicationsSection objMedicationsAdministeredSection = new MedicationsSection("section.medications.administered", 
                                                                                  false, new MedicationsAdministeredSection());
    addSection(objMedicationsAdministeredSection);
    
    IntravenousFluidsAdministeredSection objIntravenousFluidsAdministeredSection = new IntravenousFluidsAdministeredSection(false);
    addSection(objIntravenousFluidsAdministeredSection);
    
    EDDispositionSection objEDDispositionSection = new EDDispositionSection(true, false);
    addSection(objEDDispositionSection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_CTNN;
  }
}
