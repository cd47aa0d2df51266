package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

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
}
