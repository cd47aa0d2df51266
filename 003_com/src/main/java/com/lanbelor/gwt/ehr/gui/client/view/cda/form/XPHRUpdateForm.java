/*
 * Defines a FormBase form with the same sixteen sections, keys, data objects and order as
 * XPHRExtractForm, identified by ConstFormID.ID_XPHR_U. initSections builds each widget and passes
 * it to addSection in turn. Every widget constructor here gets false as its boolean flag; the
 * extract form passes true for five of them. Changing a section here without the matching change
 * there makes the two lists drift apart.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.AdvanceDirectivesSection;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ForeignTravelSection;
import com.lanbelor.cda.base.data.section.level2.FunctionalStatusSection;
import com.lanbelor.cda.base.data.section.level2.MedicalDevicesSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedListOfSurgeriesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PayersSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class XPHRUpdateForm extends FormBase {

    /**
     * With an empty body, any setup comes from the implicit FormBase constructor call; the throws
     * clause lets any checked exception from it pass to the caller.
     */
    public XPHRUpdateForm() throws Exception {

    } // end XPHRUpdateForm

    /**
     * Runs straight through with no conditions, adding sixteen sections in order. An exception
     * from any step ends the method, and later sections are then not added.
     */
    protected void initSections() throws Exception {
        PayersSection objPayersSection = new PayersSection(false);
        addSection(objPayersSection);

        TextSection objAdvanceDirectivesSection = new TextSection("section.advanced.directives", false, new AdvanceDirectivesSection());
        addSection(objAdvanceDirectivesSection);

        // Passes false where XPHRExtractForm passes true; the same holds for resolved problems,
        // active problems, medications and vital signs below.
        AllergiesSection objAllergiesSection = new AllergiesSection(false);
        addSection(objAllergiesSection);

        ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
        addSection(objResolvedProblemsSection);

        ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(false);
        addSection(objActiveProblemsSection);

        CodedListOfSurgeriesSection objCodedListOfSurgeriesSection = new CodedListOfSurgeriesSection(false);
        addSection(objCodedListOfSurgeriesSection);

        // The full package name selects the data-layer MedicationsSection, since the simple name
        // here means the imported widget class; the flag is false, against true in
        // XPHRExtractForm.
        MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", false, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
        addSection(objMedicationsSection);

        ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
        addSection(objImmunizationSection);

        CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
        addSection(objCodedResultsSection);

        // The data PregnancyHistorySection is fully qualified because the widget of the same
        // simple name is imported; the flag is false in both XPHR forms.
        PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(false, new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
        addSection(objPregnancyHistorySection);

        TextSection objMedicalDevicesSection = new TextSection("section.medical.devices", false, new MedicalDevicesSection());
        addSection(objMedicalDevicesSection);

        CodedFamilyMedicalHistorySection objCodedFamilyMedicalHistorySection = new CodedFamilyMedicalHistorySection(false);
        addSection(objCodedFamilyMedicalHistorySection);

        TextSection objForeignTravelSection = new TextSection("section.foreign.travel", false, new ForeignTravelSection());
        addSection(objForeignTravelSection);

        TextSection objCarePlanSection = new TextSection("section.care.plan", false, new CarePlanSection());
        addSection(objCarePlanSection);

        // Vital signs get false here but true in XPHRExtractForm; the rest of this call matches.
        CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
        addSection(objCodedVitalSignsSection);

        TextSection objFunctionalStatusSection = new TextSection("section.functional.status", false, new FunctionalStatusSection());
        addSection(objFunctionalStatusSection);
    } // end initSections

    /**
     * This constant separates this form from XPHRExtractForm, whose section list is otherwise the
     * same apart from the boolean flags.
     */
    public String getFormID() {
        return ConstFormID.ID_XPHR_U;
    }

} // end XPHRUpdateForm
