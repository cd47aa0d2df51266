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
 * The document classifications offered for one upload MIME type ("mimeType" attribute).
 */
public class DocumentClassifications extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentClassifications", DocumentClassifications.class, "");
		// Registers the entries whenever this class is registered.
		DocumentClassification.init();
	}

	public DocumentClassifications() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	/**
	 * The configured classifications.
	 */
	public List<DocumentClassification> getDocumentClassifications() {
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentClassification.class)}).getList();
	}

	/**
	 * Whether these classifications are offered only for patients registered in the portal.
     * Default: false
	 */
	public boolean isPatientRegistrationRequired() {
		try {
			return (boolean) new AttrCfgBool("isPatientRegistrationRequired", DocumentClassifications.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}
}
