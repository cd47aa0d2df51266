/*
 * Defines a single-section FormBase subclass. initSections registers one MedicationsSection bound
 * to a new PharmaceuticalAdviceSection data object, and getFormID returns ConstFormID.ID_PADV.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.medication.PharmaceuticalAdviceSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;

public class PADVForm extends FormBase {
	public PADVForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {
		// As the only section, it is the whole content FormBase receives for this form.
		MedicationsSection objAdvicedMedicationsSection = new MedicationsSection("section.medications.pharmaceutical.advice", true, new PharmaceuticalAdviceSection());
		addSection(objAdvicedMedicationsSection);
	}
	
	@Override
	public String getFormID() {
		return ConstFormID.ID_PADV;
	}	
}
