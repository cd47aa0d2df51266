/*
 * Gives access to five document codes used when a vaccination is submitted: the class, format,
 * practice setting, healthcare facility type and content type codes. On every call, each getter
 * builds a new COBCfg whose indexed filter picks the child stored under the matching key, and
 * returns that child as a DocumentCode. No values are cached in fields. Each call builds and
 * queries its descriptor anew, and lookup failures propagate to the caller as exceptions.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.valueset.model.impl.DocumentCode;

public class Metadata extends CI {

	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef(
				"Metadata",
				Metadata.class,
				"The client-side configuration of the SpiritGwtApplicationModule"
		);
	}

	/**
	 * This class registers itself in its static block, while init only forces DocumentCode to
	 * initialize. That way the element type is known before any getter resolves one.
	 */
	public static void init() {
		DocumentCode.init();
	}

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	public DocumentCode getClassCode() throws Exception {
		// DocumentCode.class is passed as the expected element type. The key classCode must match
		// the index under which the child was stored.
		COBCfg<DocumentCode> DCC = new COBCfg<>(new COBIteratorFilterIndexed("classCode"), Metadata.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "The ClassCode to set for the Vaccination to submit");

		DocumentCode DC = DCC.value(this);

		return DC;
	}

	public DocumentCode getFormatCode() throws Exception {
		COBCfg<DocumentCode> DCC = new COBCfg<>(new COBIteratorFilterIndexed("formatCode"), Metadata.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "The FormatCode to set for the Vaccination to submit");

		DocumentCode DC = DCC.value(this);

		return DC;
	}

	public DocumentCode getPracticeSettingCode() throws Exception {
		COBCfg<DocumentCode> DCC = new COBCfg<>(new COBIteratorFilterIndexed("practiceSettingCode"), Metadata.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "The PracticeSettingCode to set for the Vaccination to submit");

		DocumentCode DC = DCC.value(this);

		return DC;
	}

	public DocumentCode getHealthcareFacilityTypeCode() throws Exception {
		COBCfg<DocumentCode> DCC = new COBCfg<>(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"), Metadata.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "The HealthcareFacilityTypeCode to set for the Vaccination to submit");

		DocumentCode DC = DCC.value(this);

		return DC;
	}

	public DocumentCode getContentTypeCode() throws Exception {
		COBCfg<DocumentCode> DCC = new COBCfg<>(new COBIteratorFilterIndexed("contentTypeCode"), Metadata.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "The ContentTypeCode to set for the Vaccination to submit");

		DocumentCode DC = DCC.value(this);

		return DC;
	}
}
