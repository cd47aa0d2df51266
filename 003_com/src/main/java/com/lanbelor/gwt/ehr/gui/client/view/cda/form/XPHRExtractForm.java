/*
 * Defines a FormBase form listing sixteen sections and returning ConstFormID.ID_XPHR_E as its
 * identifier. initSections creates each section widget and passes it to addSection in the written
 * order. It uses the same sections, keys and data objects, in the same order, as XPHRUpdateForm.
 * The two differ only in the boolean flag: true here for allergies, resolved problems, active
 * problems, medications and vital signs, and false in the update form.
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

public class XPHRExtractForm extends FormBase {

    /**
     * The body is empty; the implicit FormBase constructor call runs first, and the throws clause
     * lets any checked exception from it propagate.
     */
    public XPHRExtractForm() throws Exception {

    } // end XPHRExtractForm

    /**
     * Adds all sixteen sections with no conditions. An exception from any constructor or
     * addSection stops the method and skips every later section, so a partly built list is
     * possible.
     */
    protected void initSections() throws Exception {

        PayersSection objPayersSection = new PayersSection(false);
        addSection(objPayersSection);

        // The key "section.advanced.directives" is paired with AdvanceDirectivesSection data; key
        // and class are matched by hand here.
        TextSection objAdvanceDirectivesSection = new TextSection("section.advanced.directives", false, new AdvanceDirectivesSection());
        addSection(objAdvanceDirectivesSection);

        // The flag is true here and false for the same widget in XPHRUpdateForm; this flag is the
        // only difference between the two forms.
        AllergiesSection objAllergiesSection = new AllergiesSection(true);
        addSection(objAllergiesSection);

        ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(true);
        addSection(objResolvedProblemsSection);

        ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
        addSection(objActiveProblemsSection);

        CodedListOfSurgeriesSection objCodedListOfSurgeriesSection = new CodedListOfSurgeriesSection(false);
        addSection(objCodedListOfSurgeriesSection);

        // The data-layer MedicationsSection is written with its full package name because the
        // simple name MedicationsSection already refers to the imported widget class.
        MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
        addSection(objMedicationsSection);

        ImmunizationsSection objImmunizationSection = new ImmunizationsSection(false);
        addSection(objImmunizationSection);

        CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
        addSection(objCodedResultsSection);

        // As with medications, the data PregnancyHistorySection is fully qualified to avoid
        // clashing with the imported widget of the same simple name; this widget takes the flag
        // and a data object but no key.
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

        // The flag is true for vital signs in this form, against false in XPHRUpdateForm.
        CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(true);
        addSection(objCodedVitalSignsSection);

        TextSection objFunctionalStatusSection = new TextSection("section.functional.status", false, new FunctionalStatusSection());
        addSection(objFunctionalStatusSection);
    } // end initSections

    /**
     * This identifier keeps this form distinct from XPHRUpdateForm, whose section list differs
     * from it only in its boolean flags.
     */
    public String getFormID() {
        return ConstFormID.ID_XPHR_E;
    }

} // end XPHRExtractForm
