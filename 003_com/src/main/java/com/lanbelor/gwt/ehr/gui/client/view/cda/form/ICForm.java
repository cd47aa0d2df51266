/*
 * Builds the immunization clinic input form by registering ten section widgets with the form base,
 * starting with immunizations and allergies. Only those two get true as their first argument;
 * every later section gets false. getFormID reports the matching ConstFormID constant.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.AllergiesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedAdvanceDirectivesSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedVitalSignsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationRecommendationSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ImmunizationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PregnancyHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ResolvedProblemsSection;

/**
 * the immunization clinic input
 */
public class ICForm extends FormBase
{

	public ICForm() throws Exception
	{
		// Any exception from the base constructor propagates, as the throws clause requires.
		super();
	}

	/**
	 * No TextSection is used here. Each section is a dedicated widget, and only medications and
	 * pregnancy history receive a CDA data object. The order of the addSection calls sets the
	 * registration order, and a failure part way through leaves the later sections unadded.
	 */
	@Override
	protected void initSections() throws Exception
	{
		//ImmunizationsSection
		ImmunizationsSection objImmunizationSection = new ImmunizationsSection(true);
		this.addSection(objImmunizationSection);
		//AllergiesSection
		AllergiesSection objAllergiesSection = new AllergiesSection(true);
		this.addSection(objAllergiesSection);
		//ActiveProblemsSection
		ActiveProblemsSection objActiveProblemSection = new ActiveProblemsSection(false);
		this.addSection(objActiveProblemSection);
		//ResolvedProblemsSection
		ResolvedProblemsSection objResolvedProblemsSection = new ResolvedProblemsSection(false);
		this.addSection(objResolvedProblemsSection);
		//MedicationSection
		MedicationsSection objMedicationsSection = new MedicationsSection(
				"section.medications", false, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
		// The full package name is needed to avoid a clash with the imported GUI
		// MedicationsSection.
		this.addSection(objMedicationsSection);
		//ResultsSection
		CodedResultsSection objCodedResultsSection = new CodedResultsSection(false);
		this.addSection(objCodedResultsSection);
		//VitalSignsSection
		CodedVitalSignsSection objCodedVitalSignsSection = new CodedVitalSignsSection(false);
		this.addSection(objCodedVitalSignsSection);
		//PregnancySection
		PregnancyHistorySection objPregnancyHistorySection = new PregnancyHistorySection(
				false, new com.lanbelor.cda.base.data.section.PregnancyHistorySection());
		// The data class is fully qualified for the same reason: the GUI PregnancyHistorySection
		// imported above has the same simple name.
		this.addSection(objPregnancyHistorySection);
		//AdvanceDirectivesSection
		CodedAdvanceDirectivesSection objCodedAdvanceDirectivesSection = 
			new CodedAdvanceDirectivesSection(false);
		this.addSection(objCodedAdvanceDirectivesSection);
		//ImmunizationRecommendation
		ImmunizationRecommendationSection objImmunizationRecSection = 
			new ImmunizationRecommendationSection(false);
		this.addSection(objImmunizationRecSection);
	}

	@Override
	public String getFormID()
	{
		// Returns the immunization clinic constant from ConstFormID.
		return ConstFormID.ID_IC;
	}

}
