/*
 * Form identified by ConstFormID.ID_APHP that builds nine sections in initSections and registers
 * each with the inherited addSection, in the order written. Free-text parts use TextSection with a
 * dotted key and a fresh CDA data section object, while the rest use dedicated view section
 * classes. All nine are created with true.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.SurgicalProceduresHistorySection;
import com.lanbelor.cda.base.data.section.level2.SystemsReviewSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class APHPForm extends FormBase {

  public APHPForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    TextSection objChiefComplaintSection = new TextSection("section.chief.complaint", true, new ChiefComplaintSection());
    addSection(objChiefComplaintSection);
    
    TextSection objPresentIllnessSection = new TextSection("section.present.illness", true, new PresentIllnessSection());
    addSection(objPresentIllnessSection);
    
    ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
    addSection(objResolvedProblemsSection);
    
    // The data object is written with its full package because the view class
    // PregnancyHistorySection imported above has the same simple name.
    PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(true, 
                                                                                     new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
    addSection(objPregnancyHistorySection);
    
    CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(true);
    addSection(objCodedSocialHistorySection);
    
    // Family history is coded here, while CTNNForm uses a free-text TextSection for it.
    CodedFamilyMedicalHistorySection objCodedFamilyMedicalHistorySection = new CodedFamilyMedicalHistorySection(true);
    addSection(objCodedFamilyMedicalHistorySection);
    
    AllergiesSection objAllergiesSection = new AllergiesSection(true);
    addSection(objAllergiesSection);
    
    TextSection objSystemsReviewSection = new TextSection("section.systems.review", true, new SystemsReviewSection());
    addSection(objSystemsReviewSection);
    
    TextSection objSurgicalProceduresHistorySection = new TextSection("section.surgical.procedures.history", true, new SurgicalProceduresHistorySection());
    addSection(objSurgicalProceduresHistorySection);
  }

  @Override
  public String getFormID() {
    // When this form is in SpiritFormList's list, this ID is the text shown, the language key
    // looked up and the value passed to MainForm.showForm.
    return ConstFormID.ID_APHP;
  }
}
