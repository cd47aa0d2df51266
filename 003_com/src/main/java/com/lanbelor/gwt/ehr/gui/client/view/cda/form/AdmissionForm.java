/*
 * Form that places a ReferralSection in the header and four body sections after it, all built with
 * false. It reports ConstFormID.ID_PV as its ID.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.diagnosis.HospitalAdmissionDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.ReferralDiagnosisSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.header.ReferralSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.DiagnosisSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.EncounterResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class AdmissionForm extends FormBase {

  public AdmissionForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    // objReferralSection is not declared in this class, so it is an inherited field. Assigning it
    // here keeps the reference reachable from the base class. addHeaderSection registers it apart
    // from the body sections added with addSection.
    objReferralSection = new ReferralSection(false);
    addHeaderSection(objReferralSection);
    
    // Both DiagnosisSection instances share one view class and differ only by key and data object:
    // referral diagnosis here, hospital admission diagnosis below.
    DiagnosisSection objReferralDiagnosis = new DiagnosisSection("section.referral.diagnosis", false, new ReferralDiagnosisSection());
    addSection(objReferralDiagnosis);
    
    TextSection objReasonForVisitSection = new TextSection("section.visit.reason", false, new ReasonForVisitSection());
    addSection(objReasonForVisitSection);
    
    DiagnosisSection objAdmittingDiagnosis = new DiagnosisSection("section.visit.diagnosis", false, new HospitalAdmissionDiagnosisSection());
    addSection(objAdmittingDiagnosis);
    
    EncounterResultsSection objEncounterResultsSection = new EncounterResultsSection(false);
    addSection(objEncounterResultsSection);
  }

  @Override
  public String getFormID() {
    // The ID this form reports is ID_PV; that is the value SpiritFormList shows and hands to
    // MainForm.showForm.
    return ConstFormID.ID_PV;
  }
}
