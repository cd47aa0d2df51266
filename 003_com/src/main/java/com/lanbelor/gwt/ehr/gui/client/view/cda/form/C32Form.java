/*
 * Form identified by ConstFormID.ID_C32 that adds ten sections in initSections, in written order.
 * Only allergies, resolved problems and active problems get true. Reason for visit, social
 * history, procedures, physical examination, medications, coded results and vital signs get false.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.level2.SocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PhysicalExaminationSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ProceduresSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class C32Form extends FormBase {

  public C32Form() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    // CCDForm builds this same TextSection with true; here it gets false.
    TextSection objReasonForVisitSection = new TextSection("section.visit.reason", false, new ReasonForVisitSection());
    addSection(objReasonForVisitSection);
    
    AllergiesSection objAllergiesSection = new AllergiesSection(true);
    addSection(objAllergiesSection);
    
    ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
    addSection(objResolvedProblemsSection);
    
    ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
    addSection(objActiveProblemsSection);
    
    TextSection objSocialHistorySection = new TextSection("section.social.history", false,
                                                          new SocialHistorySection());
    addSection(objSocialHistorySection);
    
    // The ProceduresSection and MedicationsSection data objects are written with full packages
    // because view classes with the same simple names are imported.
    ProceduresSection objProceduresSection = new ProceduresSection("section.procedures", 
                                                                   false, new com.lanbelor.cda.base.data.section.procedures.ProceduresSection());
    addSection(objProceduresSection);
    
    PhysicalExaminationSection objPhysicalExaminationSection = new PhysicalExaminationSection(false);
    addSection(objPhysicalExaminationSection);
    
    MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", 
                                                                      false, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
    addSection(objMedicationsSection);
    
    // Coded results and vital signs close the list with false here and in CRDForm, while CTNNForm
    // passes true for vital signs.
    CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
    addSection(objCodedResultsSection);
    
    CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
    addSection(objCodedVitalSignsSection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_C32;
  }
}
