package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Class model for all document classification metadata preferences.
 */
public class DocumentClassificationMetadata extends DocumentClassificationDataGroup {

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// When this class initializes, its superclass DocumentClassificationDataGroup has already
		// registered itself.
		COBClassModel.instance().addClassDef("DocumentClassificationMetadata", DocumentClassificationMetadata.class, "");
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * The css style for the document class code setting.
	 *
	 * @return the css style for the document class code setting
	 */
	public String getClassCodeStyle() throws Exception {
		// All style getters here default to the empty string, except the content type code style
		// below.
		return (String) new AttrCfgStr("classCodeStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document type code setting.
	 *
	 * @return the css style for the document type code setting
	 */
	public String getTypeCodeStyle() throws Exception {
		return (String) new AttrCfgStr("typeCodeStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document confidentiality setting.
	 *
	 * @return the css style for the document confidentiality setting
	 */
	public String getConfidentialityStyle() throws Exception {
		return (String) new AttrCfgStr("confidentialityStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document mime type setting.
	 *
	 * @return the css style for the document mime type setting
	 */
	public String getMimeTypeStyle() throws Exception {
		return (String) new AttrCfgStr("mimeTypeStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document format code setting.
	 *
	 * @return the css style for the document format code setting
	 */
	public String getFormatCodeStyle() throws Exception {
		return (String) new AttrCfgStr("formatCodeStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document country setting.
	 *
	 * @return the css style for the document country setting
	 */
	public String getCountryStyle() throws Exception {
		return (String) new AttrCfgStr("countryStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document language setting.
	 *
	 * @return the css style for the document language setting
	 */
	public String getLanguageStyle() throws Exception {
		return (String) new AttrCfgStr("languageStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document content type setting.
	 *
	 * @return the css style for the document content type setting
	 */
	public String getContentTypeCodeStyle() throws Exception {
		// Unless configured, the content type code field is hidden and takes no space: this
		// default sets visibility hidden with zero height and width. The matching
		// getContentTypeCode value defaults to null.
		return (String) new AttrCfgStr("contentTypeCodeStyle", DocumentClassificationMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "visibility: hidden; height: 0px; width: 0px;", false, "").value(this);
	}

}
