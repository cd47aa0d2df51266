package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The settings of the move of a document to another XDS source: the consumer and the source of the
 * target, the event code the moved document gets and whether it must have an event code.
 */
public class DocumentActionMove extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentActionMove", DocumentActionMove.class, "");
	}

	public static void init() {
	}

	public String getXdsConsumerTarget() {
		return getAttrVal("xdsConsumerTarget");
	}

	public String getXdsSourceTarget() {
		return getAttrVal("xdsSourceTarget");
	}

	public String getEventCodeTarget() {
		return getAttrVal("eventCodeTarget");
	}

	public boolean isEventCodeMandatory() {
		return getAttrValBool("eventCodeMandatory", false);
	}
}
