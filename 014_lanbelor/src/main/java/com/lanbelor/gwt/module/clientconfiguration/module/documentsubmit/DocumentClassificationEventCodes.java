package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The event codes of a document classification.
 */
public class DocumentClassificationEventCodes extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentClassificationEventCodes", DocumentClassificationEventCodes.class, "");
		DocumentClassificationEventCode.init();
	}

	public DocumentClassificationEventCodes() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	/**
	 * The configured event codes.
	 */
	public List<DocumentClassificationEventCode> getDocumentClassificationEventCodes() {
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentClassificationEventCode.class)}).getList();
	}

	/**
	 * Whether the consent of the patient is requested for these event codes.
     * Default: false
	 */
	public boolean isRequestConsent() {
		try {
			return (boolean) new AttrCfgBool("isRequestConsent", DocumentClassificationEventCodes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Whether an event code must be chosen.
     * Default: false
	 */
	public boolean isMandatory() {
		try {
			return (boolean) new AttrCfgBool("isMandatory", DocumentClassificationEventCodes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The event code selected by default, or null.
	 */
	public String getDefaultEventCode() {
		try {
			return (String) new AttrCfgStr("defaultEventCode", DocumentClassificationEventCodes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The event code ("code^scheme^display") used when none is chosen, or null.
	 */
	public String getLeastEventCode() {
		try {
			return (String) new AttrCfgStr("leastEventCode", DocumentClassificationEventCodes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}
}
