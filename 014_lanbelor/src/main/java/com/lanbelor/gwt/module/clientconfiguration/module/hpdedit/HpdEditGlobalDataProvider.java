package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The fields whose codes or resources an HPD edit form loads once, for all its fields that name them as global data provider.
 */
public class HpdEditGlobalDataProvider extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdEditGlobalDataProvider", HpdEditGlobalDataProvider.class, "");
		HpdEditDataBlockField.init();
	}

	// childs

	public List<HpdEditDataBlockField> getHpdEditDataBlockFields() {
		return new IteratorCOBImpl<HpdEditDataBlockField>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdEditDataBlockField.class) }).getList();
	}
}
