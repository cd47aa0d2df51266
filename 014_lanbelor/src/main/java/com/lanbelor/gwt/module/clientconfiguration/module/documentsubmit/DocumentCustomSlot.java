package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * Class model for all document custom slot preferences.
 */
public class DocumentCustomSlot extends CI {

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// Registers this class, then initializes DocumentCustomSlotValue. Both are then registered
		// before either is used through this class.
		COBClassModel.instance().addClassDef("DocumentCustomSlot", DocumentCustomSlot.class, "");
		// static initialization of sub classes
		DocumentCustomSlotValue.init();
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * The label of this custom slot.
	 *
	 * @return the label of this custom slot
	 */
	public String getLabel() {
		try {
			return (String) new AttrCfgStr("label", DocumentCustomSlot.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Does this value must be filled.
     * Default: false
	 *
	 * @return this value must be filled
	 */
	public Boolean isMandatory() {
		// Returns a boxed Boolean. On failure the catch yields false, matching the default, so an
		// error reads as not mandatory.
		try {
			return (Boolean) new AttrCfgBool("isMandatory", DocumentCustomSlot.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The css style for the document custom slot.
	 *
	 * @return the css style for the document custom slot
	 */
	public String getStyle() {
		try {
			return (String) new AttrCfgStr("style", DocumentCustomSlot.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The document custom slot values of this custom slot.
	 *
	 * @return the list of document custom slot values
	 */
	public List<DocumentCustomSlotValue> getDocumentCustomSlotValues() {
		// Of the children from getChilds, only DocumentCustomSlotValue instances are kept. Other
		// child types are filtered out.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentCustomSlotValue.class)}).getList();
	}

}
