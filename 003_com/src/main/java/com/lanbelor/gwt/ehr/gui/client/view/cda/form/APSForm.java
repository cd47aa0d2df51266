/*
 * Form identified by ConstFormID.ID_APS that adds seven sections in initSections, in written
 * order. Every section gets true as its boolean flag except CodedAdvanceDirectivesSection, which
 * gets false. EstimatedDeliveryDateSection takes a second boolean, set to false.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.SurgicalProceduresHistorySection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedAdvanceDirectivesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EstimatedDeliveryDateSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class APSForm extends FormBase {

  public APSForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    AllergiesSection objAllergiesSection = new AllergiesSection(true);
    addSection(objAllergiesSection);
    
    CodedAdvanceDirectivesSection objCodedAdvanceDirectivesSection = new CodedAdvanceDirectivesSection(false);
    addSection(objCodedAdvanceDirectivesSection);
    
    TextSection objCarePlanSection = new TextSection("section.care.plan", true, new CarePlanSection());
    addSection(objCarePlanSection);
    
    // The data object carries its full package to keep it apart from the imported view class
    // MedicationsSection of the same simple name.
    MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true,
                                                                        new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
    addSection(objMedicationsSection);
    
    ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
    addSection(objActiveProblemsSection);
    
    // Of this form's sections, only this one takes two booleans: true, then false.
    EstimatedDeliveryDateSection objEstimatedDeliveryDateSection = new EstimatedDeliveryDateSection(true, false);
    addSection(objEstimatedDeliveryDateSection);
    
    TextSection objSurgicalProceduresHistorySection = new TextSection("section.surgical.procedures.history", true, new SurgicalProceduresHistorySection());
    addSection(objSurgicalProceduresHistorySection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_APS;
  }
}
