/*
 * Defines a form whose content is a fixed list of clinical sections plus a form identifier, on top
 * of FormBase. initSections builds fourteen section widgets and passes each to addSection in the
 * order written. Some widgets take only a boolean flag. TextSection, DiagnosisSection and
 * MedicationsSection also take a string key and a data-section object from
 * com.lanbelor.cda.base.data.section, so one widget type can serve several sections. getFormID
 * returns this form's ConstFormID constant.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.diagnosis.DischargeDiagnosisSection;
import com.lanbelor.cda.base.data.section.diagnosis.ReferralDiagnosisSection;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.FunctionalStatusSection;
import com.lanbelor.cda.base.data.section.level2.HospitalStudiesSummarySection;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
import com.lanbelor.cda.base.data.section.level2.PresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.SystemsReviewSection;
import com.lanbelor.cda.base.data.section.medication.AdmissionMedicationHistorySection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.DiagnosisSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class VisitForm extends FormBase {

    /**
     * The body is empty, so any setup comes from FormBase's no-argument constructor, which runs
     * implicitly first; the throws clause lets a checked exception from it reach the caller.
     */
    public VisitForm() throws Exception {

    } // end VisitForm

    /**
     * Adds every section unconditionally, one addSection call per section, so each call adds the
     * same fourteen. Order follows this listing, so moving a block moves that section in whatever
     * order addSection keeps. If a constructor or addSection throws, the exception leaves the
     * method and the sections listed after it are not added.
     */
    protected void initSections() throws Exception {

        // DiagnosisSection appears twice in this form. Here it gets ReferralDiagnosisSection data
        // and the flag false; further down it gets DischargeDiagnosisSection data and true. Only
        // the key string and data object tell the two apart.
        DiagnosisSection objReferralDiagnosis = new DiagnosisSection("section.referral.diagnosis", false, new ReferralDiagnosisSection());
        addSection(objReferralDiagnosis);

        // Widgets like this one take just the boolean flag, with no key or data-section object,
        // unlike the TextSection, DiagnosisSection and MedicationsSection calls in this method.
        ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
        addSection(objResolvedProblemsSection);

        CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
        addSection(objCodedVitalSignsSection);

        AllergiesSection objAllergiesSection = new AllergiesSection(true);
        addSection(objAllergiesSection);

        // The "current medications" key is paired here with AdmissionMedicationHistorySection
        // data; this pairing is fixed in code, not looked up.
        MedicationsSection objAdmissionMedicationHistorySection = new MedicationsSection("section.medications.current", true, new AdmissionMedicationHistorySection());
        addSection(objAdmissionMedicationHistorySection);

        TextSection objPresentIllnessSection = new TextSection("section.present.illness", false, new PresentIllnessSection());
        addSection(objPresentIllnessSection);

        TextSection objPhysicalExaminationSection = new TextSection("section.physical.examination", false, new PhysicalExaminationSection());
        addSection(objPhysicalExaminationSection);

        // The key names discharge procedures and reports, but the data object is
        // HospitalStudiesSummarySection.
        TextSection objDischargeProcedureTestsAndReports = new TextSection("section.discharge.procedures.reports", false, new HospitalStudiesSummarySection());
        addSection(objDischargeProcedureTestsAndReports);

        // The key "section.visit.diagnosis" goes with DischargeDiagnosisSection data, and the flag
        // is true, unlike the referral diagnosis.
        DiagnosisSection objDischargeDiagnosis = new DiagnosisSection("section.visit.diagnosis", true, new DischargeDiagnosisSection());
        addSection(objDischargeDiagnosis);

        // The "prescribed" medications key wraps HospitalDischargeMedicationsSection data, while
        // the earlier "current" key wraps admission history.
        MedicationsSection objHospitalDischargeMedicationsSection = new MedicationsSection("section.medications.prescribed", true, new HospitalDischargeMedicationsSection());
        addSection(objHospitalDischargeMedicationsSection);

        TextSection objCarePlanSection = new TextSection("section.care.plan", false, new CarePlanSection());
        addSection(objCarePlanSection);
        
          // Passes false here, whereas XPHRExtractForm passes true for the same widget type.
          ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(false);
        addSection(objActiveProblemsSection);

        TextSection objFunctionalStatusSection = new TextSection("section.functional.status", false, new FunctionalStatusSection());
        addSection(objFunctionalStatusSection);

        TextSection objSystemsReviewSection = new TextSection("section.systems.review", false, new SystemsReviewSection());
        addSection(objSystemsReviewSection);

    } // end initSections

    /**
     * Each of the three forms here returns its own constant from this method: ID_OP_V here, and
     * ID_XPHR_E and ID_XPHR_U in the two XPHR forms.
     */
    public String getFormID() {
        return ConstFormID.ID_OP_V;
    }

} // end VisitForm
