package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The blocks of an HPD edit form that show the Active Directory account of the edited object.
 */
public class ADEditData extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("ADEditData", ADEditData.class, "");
		ADEditDataBlock.init();
	}

	// childs

	public List<ADEditDataBlock> getADEditDataBlocks() {
		return new IteratorCOBImpl<ADEditDataBlock>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(ADEditDataBlock.class) }).getList();
	}
}
