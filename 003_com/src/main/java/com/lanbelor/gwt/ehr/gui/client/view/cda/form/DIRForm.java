/*
 * A FormBase subclass whose constructor and initSections are both empty, so it adds no sections
 * and only supplies its form identifier.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;

/**
 * Spirit CDA Formular (DIR)
 */

@Deprecated
public class DIRForm extends FormBase {

	/**
	 * Constructor
	 */
	public DIRForm() throws Exception {
	}
	

	/**
	 * Initialize Sections
	 */	
	@Override
	protected void initSections() throws Exception {
	}

	/**
	 * Returns the fixed ConstFormID.ID_ELGA_DIR constant, so every instance reports the same
	 * identifier.
	 */
	@Override
	public String getFormID() {
        return ConstFormID.ID_ELGA_DIR;
	}
}
