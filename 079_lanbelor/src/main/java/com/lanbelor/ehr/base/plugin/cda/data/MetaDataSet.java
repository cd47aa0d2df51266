/*
 * Holds one configured set of document metadata codes: the content type, class, format and
 * practice setting codes. Each code has a static attribute configuration and a plain field, and
 * afterInitCS copies every configured value into its field after the superclass has been
 * initialized. The getters only read those fields, so they return null until that step has run.
 * The class registers itself with the class model when it is loaded.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * A Metadata Set defines the document metadata:
 * ContentTypeCode, ClassCode, FormatCode and PracticeSettingCode.
 */
public class MetaDataSet extends CI {

	static {
		// The registration name here is CdaMetadata, not the class name.
		COBClassModel.instance().addClassDef("CdaMetadata", MetaDataSet.class, "Metadata item");
	}

	/**
	 * Calling this empty method forces the class to load, which runs the static registration
	 * above.
	 */
	public static void init() {
		// needed for COB initialization
	}

	private static final long serialVersionUID = 4238467558948684884L;

	private static final AttrCfgStr contentTypeCodeCobCfg = new AttrCfgStr(
			"contentTypeCode", MetaDataSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"ContentTypeCode");
	private String contentTypeCode = null;

	private static final AttrCfgStr classCodeCobCfg = new AttrCfgStr("classCode", MetaDataSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "ClassCode");
	private String classCode = null;

	private static final AttrCfgStr formatCodeCobCfg = new AttrCfgStr("formatCode",
			MetaDataSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "FormatCode");
	private String formatCode = null;

	private static final AttrCfgStr practiceSettingCodeCobCfg = new AttrCfgStr(
			"practiceSettingCode", MetaDataSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"PracticeSettingCode");
	private String practiceSettingCode = null;

	/**
	 * Calls the superclass first, then reads each of the four attributes once and caches it; a
	 * value that is not a String fails the cast with ClassCastException.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		contentTypeCode = (String) contentTypeCodeCobCfg.value(this);
		classCode = (String) classCodeCobCfg.value(this);
		formatCode = (String) formatCodeCobCfg.value(this);
		practiceSettingCode = (String) practiceSettingCodeCobCfg.value(this);
	}

	@Override
	public String toString() {
		// The item key is not included, so two items that hold the same codes print identically.
		return "MetaDataSet [ContentTypeCode=" + contentTypeCode + ", ClassCode=" + classCode + ", FormatCode="
				+ formatCode + ", PracticeSettingCode=" + practiceSettingCode + "]";
	}

	// --------------------------------------------------------------
	// getter
	// --------------------------------------------------------------
	public String getContentTypeCode() {
		return contentTypeCode;
	}

	public String getClassCode() {
		return classCode;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public String getPracticeSettingCode() {
		return practiceSettingCode;
	}
}
