package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The custom metadata slots of a document.
 */
public class DocumentCustomSlots extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentCustomSlots", DocumentCustomSlots.class, "");
		// Registers the entries whenever this class is registered.
		DocumentCustomSlot.init();
	}

	public DocumentCustomSlots() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}
}
