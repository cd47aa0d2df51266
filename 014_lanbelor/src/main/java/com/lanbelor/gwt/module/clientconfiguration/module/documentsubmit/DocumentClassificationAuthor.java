package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Class model for all document classification author preferences.
 */
public class DocumentClassificationAuthor extends DocumentClassificationDataGroup {

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// Java initializes DocumentClassificationDataGroup before this class, so that registration
		// always comes before this one.
		COBClassModel.instance().addClassDef("DocumentClassificationAuthor", DocumentClassificationAuthor.class, "");
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * The css style for the document author institution.
	 *
	 * @return the css style for the document author institution
	 */
	public String getAuthorInstitutionStyle() throws Exception {
		// Unset styles come back as the empty string, not null. The style getters declare
		// Exception, which is broader than CodeSystemException, so callers must catch the broad
		// type.
		return (String) new AttrCfgStr("authorInstitutionStyle", DocumentClassificationAuthor.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document author person.
	 *
	 * @return the css style for the document author person
	 */
	public String getAuthorPersonStyle() throws Exception {
		return (String) new AttrCfgStr("authorPersonStyle", DocumentClassificationAuthor.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document author practice setting.
	 *
	 * @return the css style for the document author practice setting
	 */
	public String getPracticeSettingStyle() throws Exception {
		return (String) new AttrCfgStr("practiceSettingStyle", DocumentClassificationAuthor.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

	/**
	 * The css style for the document author healthcare facility.
	 *
	 * @return the css style for the document author healthcare facility
	 */
	public String getHealthcareFacilityStyle() throws Exception {
		return (String) new AttrCfgStr("healthcareFacilityStyle", DocumentClassificationAuthor.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "", false, "").value(this);
	}

}
