package com.lanbelor.gwt.module.clientconfiguration.module.transaktionslognoebis;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The content filter that tells ELGA documents in the transaction log.
 */
public class ContentFilterIsElgaDoc extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("ContentFilterIsElgaDoc", ContentFilterIsElgaDoc.class, "");
	}

	public ContentFilterIsElgaDoc() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}
}
