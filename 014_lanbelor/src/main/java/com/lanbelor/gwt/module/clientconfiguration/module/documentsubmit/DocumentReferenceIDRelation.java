/*
 * Holds one selectable reference belonging to a DocumentReferenceID. Its only value is the string
 * attribute "referenceID", read from this node on each call. Loading the class registers it under
 * "DocumentReferenceIDRelation" and triggers no further registrations.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class DocumentReferenceIDRelation extends CI {
	private static final long serialVersionUID = 2318290711108288027L;
	static
	{
		COBClassModel.instance ().addClassDef ("DocumentReferenceIDRelation", DocumentReferenceIDRelation.class, "");
	}

	public static void init () { }

	@GwtIncompatible
	@Override
	public void afterInitCS () throws CodeSystemException {
		super.afterInitCS( );
	}

	public String getReferenceID(){
		String dr = null;
		try {
			// The flag passed here is true, while DocumentReferenceID reads the same attribute
			// name with false; a CodeSystemException is printed and leaves the result null.
			dr = (String)new AttrCfgStr("referenceID", DocumentReferenceIDRelation.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return dr;
	}

}
