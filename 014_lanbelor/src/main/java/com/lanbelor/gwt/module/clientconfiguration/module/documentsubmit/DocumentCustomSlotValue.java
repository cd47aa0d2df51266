package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Class model for all document custom slot value preferences.
 */
public class DocumentCustomSlotValue extends CI {

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// DocumentCustomSlot's static block also reaches this. A class initializes once, so only
		// the first trigger registers it.
		COBClassModel.instance().addClassDef("DocumentCustomSlotValue", DocumentCustomSlotValue.class, "");
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * The label of this custom slot value.
	 *
	 * @return the label of this custom slot value
	 */
	public String getLabel() {
		try {
			return (String) new AttrCfgStr("label", DocumentCustomSlotValue.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Is this value pre-selected.
     * Default: false
	 *
	 * @return this value is pre-selected
	 */
	public Boolean isPreSelected() {
		try {
			// A lookup failure is printed and reads as not pre-selected, the same as the default.
			return (Boolean) new AttrCfgBool("isPreSelected", DocumentCustomSlotValue.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

}
