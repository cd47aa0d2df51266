/*
 * Registers an accompanying-data variant that inherits every metadata getter from
 * TeleconsultationMetadata, whose static block runs first because Java initializes the superclass
 * before the subclass.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;

public class TeleconsultationAccompData extends TeleconsultationMetadata {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationAccompData",
				TeleconsultationAccompData.class, "");
	}

	public static void init() {
		/* dummy method to force class loading */
	}
}
