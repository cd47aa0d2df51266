/*
 * A FormBase subclass whose constructor and initSections are both empty, so it adds no sections
 * and only supplies its form identifier.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;

/**
 * Spirit CDA Formular (DSC)
 */

@Deprecated
public class DSCForm extends FormBase {

	/**
	 * Constructor
	 */
	public DSCForm() throws Exception {
	}
	

	/**
	 * Initialize Sections
	 */	
	@Override
	protected void initSections() throws Exception {
	}

	/**
	 * Returns the fixed ConstFormID.ID_DSC constant, so every instance reports the same
	 * identifier.
	 */
	@Override
	public String getFormID() {
        return ConstFormID.ID_DSC;
	}
}
