/*
 * Describes one contact type by its code. Loading the class registers it as "ContactType".
 * afterInitCS then copies the "code" attribute into a field, and getCode returns that field, which
 * is null until afterInitCS has run.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Representation of a CI for a contact type that the treatment relationship module offers.
 */
public class ContactType extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("ContactType", ContactType.class, "A contact type of the treatment relationship service");
	}

	private static final AttrCfgStr codeCfg = new AttrCfgStr("code", ContactType.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "The code of the contact type in the treatment relationship service");

	protected String code = null;

	/**
	 * GwtIncompatible keeps this method out of the GWT client build. The parent's initialisation
	 * runs before the code is read.
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The value is read once here and cached; getCode never reads the attribute itself.
		code = (String) codeCfg.value(this);
	}

	public String getCode() {
		return code;
	}
}
