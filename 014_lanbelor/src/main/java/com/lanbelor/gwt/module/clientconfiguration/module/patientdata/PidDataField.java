package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CP;

/**
 * One column of the patient identifier table; its key names the column (id, idType, domain,
 * domainType, domainNamespace, pidType), an inactive field hides it.
 */
public class PidDataField extends CP {
	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("PidDataField", PidDataField.class,
				"A column of the patient identifier table");
	}
}
