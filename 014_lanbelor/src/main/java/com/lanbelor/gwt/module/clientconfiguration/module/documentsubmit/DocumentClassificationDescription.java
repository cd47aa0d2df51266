package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Class model for all document classification description preferences.
 */
public class DocumentClassificationDescription extends DocumentClassificationDataGroup {

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// When this class initializes, its superclass DocumentClassificationDataGroup has already
		// registered itself.
		COBClassModel.instance().addClassDef("DocumentClassificationDescription", DocumentClassificationDescription.class, "");
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * The css style for the document creation date.
	 *
	 * @return the css style for the document creation date
	 */
	public String getCreationDateStyle() throws Exception {
		// Each style getter returns the empty string when unset. Each declares Exception, so
		// callers must catch the broad type rather than only CodeSystemException.
		return (String) new AttrCfgStr("creationDateStyle", DocumentClassificationDescription.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document creation time.
	 *
	 * @return the css style for the document creation time
	 */
	public String getCreationTimeStyle() throws Exception {
		return (String) new AttrCfgStr("creationTimeStyle", DocumentClassificationDescription.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document subject.
	 *
	 * @return the css style for the document subject
	 */
	public String getSubjectStyle() throws Exception {
		return (String) new AttrCfgStr("subjectStyle", DocumentClassificationDescription.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document description.
	 *
	 * @return the css style for the document description
	 */
	public String getDescriptionStyle() throws Exception {
		return (String) new AttrCfgStr("descriptionStyle", DocumentClassificationDescription.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

}
