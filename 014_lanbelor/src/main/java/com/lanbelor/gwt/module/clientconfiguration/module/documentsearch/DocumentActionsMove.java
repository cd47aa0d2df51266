package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * The settings of the document move action (the DocumentActionsMove child of the document actions).
 */
public class DocumentActionsMove extends DocumentActionMove {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentActionsMove", DocumentActionsMove.class, "");
	}

	public DocumentActionsMove() {
	}

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}
}
