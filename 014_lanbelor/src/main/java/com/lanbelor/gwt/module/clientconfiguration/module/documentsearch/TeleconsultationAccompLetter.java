/*
 * Registers an accompanying-letter variant that inherits every metadata getter from
 * TeleconsultationMetadata, whose static block, by Java's rules, runs before this one's.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;

public class TeleconsultationAccompLetter extends TeleconsultationMetadata {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationAccompLetter",
				TeleconsultationAccompLetter.class, "");
	}

	public static void init() {
		/* dummy method to force class loading */
	}
}
