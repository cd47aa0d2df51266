/*
 * Holds one configured recipe for building a CDA document: its title, its type, format and
 * confidentiality codes, its level-2 configuration and its list of template ids. Each value is
 * declared by a static attribute configuration and copied into a plain field once the code-system
 * item has been initialized, so the getters only read those fields. The static block registers the
 * class with the class model under the name CdaSet, and init lets callers trigger that
 * registration. Until afterInitCS has run, every getter returns null.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

import java.util.List;

/**
 * A CDA set defines how a CDA should be build. The title for the document, the
 * code for the type, format and confidentiality is specified. The
 * level-2-configuration and the template ids for the CDA are specified as well.
 */
public class CdaSet extends CI {

	static {
		// Registering in a static initializer ties the class definition to class loading, so it
		// runs once each time the class is loaded.
		COBClassModel.instance().addClassDef("CdaSet", CdaSet.class, "CdaSet item");
	}

	/**
	 * Calling this empty method forces the class to load, which runs the static registration
	 * above.
	 */
	public static void init() {
		// needed for COB initialization
	}

	private static final long serialVersionUID = 4245555121673894589L;

	private static final AttrCfgStr titleCobCfg = new AttrCfgStr("title", CdaSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "Title");
	private String title;

	private static final AttrCfgStr typeCodeCobCfg = new AttrCfgStr("typeCode", CdaSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "TypeCode");
	private String typeCode;

	private static final AttrCfgStr formatCodeCobCfg = new AttrCfgStr("formatCode", CdaSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "FormatCode");
	private String formatCode;

	private static final AttrCfgStr confidentialityCodeCobCfg = new AttrCfgStr("confidentialityCode",
			CdaSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "ConfidentialityCode");
	private String confidentialityCode;

	private static final AttrCfgStr level2ConfigurationCobCfg = new AttrCfgStr("level2Configuration",
			CdaSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "Level2Configuration");
	private String level2Configuration;

	/**
	 * Unlike the other attribute configurations here, this one is a string-list type and passes
	 * false where they pass true.
	 */
	private static final AttrCfgStrList templateIdsCobCfg = new AttrCfgStrList("templateIds",
			CdaSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "cda templateIds");
	private List<String> templateIdList;

	/**
	 * The superclass is initialized first, and then each attribute is read once and cached, so the
	 * getters do not see later changes to the underlying attributes unless this method runs again.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// These casts throw ClassCastException if an attribute resolves to a non-String value; a
		// null value casts without error and leaves the field null.
		title = (String) titleCobCfg.value(this);
		typeCode = (String) typeCodeCobCfg.value(this);
		formatCode = (String) formatCodeCobCfg.value(this);
		confidentialityCode = (String) confidentialityCodeCobCfg.value(this);
		level2Configuration = (String) level2ConfigurationCobCfg.value(this);
		// The cast is unchecked, so the element type is not verified here and a non-String element
		// would only fail where it is read.
		templateIdList = (List<String>) templateIdsCobCfg.value(this);
	}

	@Override
	public String toString() {
		// The item key is reported under the label CdaType.
		return "CdaSet [CdaType=" + getKey() + ", Title=" + title + ", TypeCode=" + typeCode + ", FormatCode=" + formatCode
				+ ", ConfidentialityCode=" + confidentialityCode + ", Level2Configuration=" + level2Configuration
				+ ", templateIdList=" + templateIdList + "]";
	}

	// --------------------------------------------------------------
	// getter
	// --------------------------------------------------------------
	public String getTitle() {
		return title;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public String getConfidentialityCode() {
		return confidentialityCode;
	}

	public String getLevel2Configuration() {
		return level2Configuration;
	}

	/**
	 * The cached list reference itself is returned, so any change a caller makes through it, if
	 * the list allows changes, is seen by every later caller.
	 */
	public List<String> getTemplateIdList() {
		return templateIdList;
	}
}
