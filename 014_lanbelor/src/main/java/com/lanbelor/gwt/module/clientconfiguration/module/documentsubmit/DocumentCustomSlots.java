/*
 * Holds the custom slot entries of a document and returns its DocumentCustomSlot children as a
 * list, filtering getChilds() by class through IteratorCOBImpl. Its static block registers the
 * class with COBClassModel and initialises DocumentCustomSlot.
 */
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
	 * This method is empty; a call makes sure the static block, and with it DocumentCustomSlot's,
	 * has run.
	 */
	public static void init() {
	}

	/**
	 * The configured custom slots.
	 */
	public List<DocumentCustomSlot> getDocumentCustomSlots() {
		// Children of other classes are left out, since the filter array holds only one class
		// filter.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentCustomSlot.class)}).getList();
	}
}
