/*
 * Holds folder settings for a teleconsultation: a name and description, each with "Fremdbefundung"
 * passed as default, and a type code child. The static block registers this class and loads
 * DocumentCode, so the code type exists before getTypeCode resolves one.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.valueset.model.impl.DocumentCode;

public class TeleconsultationFolder extends CI {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationFolder",
				TeleconsultationFolder.class, "");
		// Makes sure DocumentCode is registered, because getTypeCode casts a resolved child to
		// that type.
		DocumentCode.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	public String getName() throws Exception {
		return (String) new AttrCfgStr("name", TeleconsultationFolder.class, COB_ONLY, "Fremdbefundung", false, "")
				.value(this);
	}

	public String getDescription() throws Exception {
		return (String) new AttrCfgStr("description", TeleconsultationFolder.class, COB_ONLY, "Fremdbefundung", false, "")
				.value(this);
	}

	/**
	 * Finds the child indexed as "typeCode" and casts it to DocumentCode.
	 */
	public DocumentCode getTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("typeCode"),
				TeleconsultationFolder.class, COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
}
