/*
 * Registers the two value-set item classes with the shared class model, each under its simple
 * class name, once this class is initialized.
 */
package com.lanbelor.ehr.base.plugin.user.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.OrgCodeItem;
import com.lanbelor.ehr.base.plugin.user.data.valuesets.UserCodeItem;

public class COBClassModelUserManagement {
	
	static {
		COBClassModel.instance().addClassDef(OrgCodeItem.class.getSimpleName(), OrgCodeItem.class,"OrgCodeItem");
		COBClassModel.instance().addClassDef(UserCodeItem.class.getSimpleName(), UserCodeItem.class,"UserCodeItem");
	}
	
	/**
	 * Has no body; calling it loads the class, so the static registrations run, and they run only
	 * once per class loader.
	 */
	public static void init() {}

}
