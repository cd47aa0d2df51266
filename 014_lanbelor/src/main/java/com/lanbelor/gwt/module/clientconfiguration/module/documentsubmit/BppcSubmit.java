package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.valueset.model.impl.DocumentCode;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * A BPPC (basic patient privacy consent) submit configuration, chosen by its "name" attribute.
 */
public class BppcSubmit extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("BppcSubmit", BppcSubmit.class, "");
		BppcPolicy.init();
		DocumentCode.init();
	}

	public BppcSubmit() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	/**
	 * The configured policy (a BppcPolicy child) with the given key, or null.
	 */
	public BppcPolicy getPolicyForKey(String key) {
		try {
			return (BppcPolicy) new COBCfg(new COBIteratorFilterIndexed(key), BppcSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, BppcPolicy.class, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The XDS source the BPPC is submitted to, unless its policy names one.
	 */
	public String getXdsSource() {
		try {
			return (String) new AttrCfgStr("xdsSource", BppcSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Code getClassCode() {
		return getDocumentCode("classCode");
	}

	public Code getFormatCode() {
		return getDocumentCode("formatCode");
	}

	public Code getHealthcareFacilityTypeCode() {
		return getDocumentCode("healthcareFacilityTypeCode");
	}

	public Code getPracticeSettingCode() {
		return getDocumentCode("practiceSettingCode");
	}

	public Code getContentTypeCode() {
		return getDocumentCode("contentTypeCode");
	}

	/**
	 * The DocumentCode child with the given key, or null.
	 */
	protected Code getDocumentCode(String key) {
		try {
			return (Code) new COBCfg(new COBIteratorFilterIndexed(key), BppcSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}
}
