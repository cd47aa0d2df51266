/*
 * Holds submission-level settings for a teleconsultation: a name, a description and a content type
 * code. The static block registers the class and loads DocumentCode for the coded child value. The
 * name and description getters pass "Fremdbefundung" as their default argument.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.valueset.model.impl.DocumentCode;

public class TeleconsultationSubmission extends CI {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationSubmission",
				TeleconsultationSubmission.class, "");
		// Loads DocumentCode so that getContentTypeCode can cast a resolved child to a registered
		// type.
		DocumentCode.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	public String getName() throws Exception {
		return (String) new AttrCfgStr("name", TeleconsultationSubmission.class, COB_ONLY, "Fremdbefundung", false, "")
				.value(this);
	}

	public String getDescription() throws Exception {
		return (String) new AttrCfgStr("description", TeleconsultationSubmission.class, COB_ONLY, "Fremdbefundung", false,
				"").value(this);
	}

	/**
	 * Looks up the child keyed "contentTypeCode" and casts it to DocumentCode.
	 */
	public DocumentCode getContentTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("contentTypeCode"),
				TeleconsultationSubmission.class, COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}
}
