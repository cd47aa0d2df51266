/*
 * Defines a FormBase subclass that registers ten sections in a fixed order and reports
 * ConstFormID.ID_PRPHCa as its identifier. Every section here is constructed with the flag true,
 * unlike MDSForm, ReferralForm and TNForm, which mix true and false. Each section goes to
 * addSection right after construction, so an exception stops registration at that point and the
 * remaining sections are never added.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ProgressNoteSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsAdministeredSection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ActiveProblemsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CancerDiagnosisSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedResultsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.CodedSocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.MedicationsSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.PayersSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.ProceduresSection;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class PRPHCaForm extends FormBase {
	public PRPHCaForm() throws Exception {
		super();
	}
	
	@Override
	protected void initSections() throws Exception {
		ActiveProblemsSection objActiveProblemsSection = new ActiveProblemsSection(true);
		addSection(objActiveProblemsSection);
		
		CancerDiagnosisSection objCancerDiagnosisSection = new CancerDiagnosisSection(true);
		addSection(objCancerDiagnosisSection);

		// Holds a ProgressNoteSection data object under the progress note key. Social history is
		// the separate CodedSocialHistorySection added later.
		TextSection objSocialHistorySection = new TextSection("section.progress.note", true, new ProgressNoteSection());
		addSection(objSocialHistorySection);
		
		CodedResultsSection objCodedResultsSection = new CodedResultsSection(true);
		addSection(objCodedResultsSection);
		
		// The data class is written fully qualified because the simple name ProceduresSection
		// already refers to the imported view class. The same applies to the data
		// MedicationsSection just below.
		ProceduresSection objProceduresSection = new ProceduresSection("section.procedures", true, new com.lanbelor.cda.base.data.section.procedures.ProceduresSection());
		addSection(objProceduresSection);
		
		MedicationsSection objMedicationsSection = new MedicationsSection("section.medications", true, new com.lanbelor.cda.base.data.section.medication.MedicationsSection());
		addSection(objMedicationsSection);
		
		MedicationsSection objMedicationsAdministeredSection = new MedicationsSection("section.medications.administered", true, new MedicationsAdministeredSection());
		addSection(objMedicationsAdministeredSection);

		TextSection objCarePlanSection = new TextSection("section.care.plan", true, new CarePlanSection());
		addSection(objCarePlanSection);		
		
		CodedSocialHistorySection objCodedSocialHistorySection = new CodedSocialHistorySection(true);
		addSection(objCodedSocialHistorySection);
		
		PayersSection objPayersSection = new PayersSection(true);
		addSection(objPayersSection);
	}
	
	@Override
	public String getFormID() {
		return ConstFormID.ID_PRPHCa;
	}	
}
