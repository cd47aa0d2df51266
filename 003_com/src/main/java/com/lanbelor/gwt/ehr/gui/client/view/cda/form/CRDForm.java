/*
 * Form identified by ConstFormID.ID_CRD that adds nine sections. The list matches C32Form's
 * without reason for visit and with medications moved ahead of social history. Allergies, resolved
 * problems, active problems and medications get true, and the remaining five get false.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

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

public class CRDForm extends FormBase {

  public CRDForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    AllergiesSection objAllergiesSection = new AllergiesSection(true);
    addSection(objAllergiesSection);
    
    ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
    addSection(objResolvedProblemsSection);
    
    ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
    addSection(objActiveProblemsSection);
    
    // The full package separates the data object from the imported view class MedicationsSection.
    // The flag is true here, where C32Form passes false.
    MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true,
                                                                      new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
    addSection(objMedicationsSection);
    
    TextSection objSocialHistorySection = new TextSection("section.social.history", false,
                                                          new SocialHistorySection());
    addSection(objSocialHistorySection);
    
    // The full package is needed for the same clash with the imported view class
    // ProceduresSection.
    ProceduresSection objProceduresSection = new ProceduresSection("section.procedures", 
                                                                   false, new com.lanbelor.cda.base.data.section.procedures.ProceduresSection());
    addSection(objProceduresSection);
    
    PhysicalExaminationSection objPhysicalExaminationSection = new PhysicalExaminationSection(false);
    addSection(objPhysicalExaminationSection);
    
    // The last two sections match C32Form's, with false for both.
    CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
    addSection(objCodedResultsSection);
    
    CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
    addSection(objCodedVitalSignsSection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_CRD;
  }
}
