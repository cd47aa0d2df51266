package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * A block of the HPD edit form. With a resource it edits the resources of that type that belong
 * to the edited object; with a parameter, the sub-objects of the edited object under that
 * parameter; else the values of the edited object itself.
 */
public class HpdEditDataBlock extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdEditDataBlock", HpdEditDataBlock.class, "");
		HpdEditDataBlockField.init();
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", HpdEditDataBlock.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getResource() throws CodeSystemException {
		return (String) new AttrCfgStr("resource", HpdEditDataBlock.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public String getParameter() throws CodeSystemException {
		return (String) new AttrCfgStr("parameter", HpdEditDataBlock.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * If a new object starts without a resource of this block.
	 */
	public boolean isOptionalResource() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("optionalResource", HpdEditDataBlock.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}

	// childs

	public List<HpdEditDataBlockField> getHpdEditDataBlockFields() {
		return new IteratorCOBImpl<HpdEditDataBlockField>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdEditDataBlockField.class) }).getList();
	}
}
