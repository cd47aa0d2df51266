package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The edit form of an HPD edit module: its blocks, in the order they are shown.
 */
public class HpdEditData extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("HpdEditData", HpdEditData.class, "");
		HpdEditDataBlock.init();
		HpdEditGlobalDataProvider.init();
	}

	// childs

	public List<HpdEditDataBlock> getHpdEditDataBlocks() {
		return new IteratorCOBImpl<HpdEditDataBlock>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdEditDataBlock.class) }).getList();
	}

	/**
	 * The fields whose codes or resources the form loads once, null when there are none.
	 */
	public HpdEditGlobalDataProvider getHpdEditGlobalDataProviders() throws CodeSystemException {
		return new COBCfg<HpdEditGlobalDataProvider>(new COBIteratorFilterIndexed("HpdEditGlobalDataProvider"), HpdEditData.class,
				COBCfgValueResolver.COB_ONLY, HpdEditGlobalDataProvider.class, null, false, "").value(this);
	}
}
