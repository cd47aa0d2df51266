/*
 * Wraps a condition as a one-cell grid holding the PatientPolicyApply tree for its top-level
 * apply, so all nested rendering and recursion happen in PatientPolicyApply.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.pap.data.template.Condition;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class PatientPolicyCondition extends Grid implements LanguageChangeListener
{
	public PatientPolicyCondition(Condition condition) throws Exception
	{
		super(1, 1);
		this.setCellSpacing(0);
		this.setCellPadding(0);
				
		// condition.getApply() is passed directly, so a null apply throws NullPointerException
		// inside PatientPolicyApply's constructor.
		PatientPolicyApply patientApply = new PatientPolicyApply(condition.getApply());
		this.setWidget(0, 0, patientApply);
	}
	
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction selected_language_direction, LanguageProperties main_language_properities)
	{
		 
	}
	
	public void onLanguageChange(String selected_language_code, HasDirection.Direction selected_language_direction, LanguageProperties main_language_properities)
	{
		
	}
}
