/*
 * Defines a FormBase subclass holding one MedicationsSection bound to a new PrescriptionSection
 * data object and identified by ConstFormID.ID_PRE. The constructor only delegates to FormBase.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.medication.PrescriptionSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;

public class PREForm extends FormBase {
	public PREForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {
		MedicationsSection objMedicationsSection = new MedicationsSection("section.medications.prescribed", true, new PrescriptionSection());
		addSection(objMedicationsSection);
	}
	
	@Override
	public String getFormID() {
		return ConstFormID.ID_PRE;
	}	
}
