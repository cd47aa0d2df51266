/*
 * Reads one Active Directory block from the code system. getLabel reads the block's label
 * attribute, and getHpdEditDataBlockFields collects its HpdEditDataBlockField children, reusing
 * the field type of the HPD edit blocks.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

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
 * A block of Active Directory attributes: its fields name the attributes (as parameter) and their labels.
 */
public class ADEditDataBlock extends CI {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("ADEditDataBlock", ADEditDataBlock.class, "");
		// Initializes the field class before any block instance can filter its children by that
		// class.
		HpdEditDataBlockField.init();
	}

	public String getLabel() throws CodeSystemException {
		// A new AttrCfgStr is built and read on every call, with no caching.
		return (String) new AttrCfgStr("label", ADEditDataBlock.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	// childs

	public List<HpdEditDataBlockField> getHpdEditDataBlockFields() {
		// Keeps only the children whose class is HpdEditDataBlockField and skips any others.
		return new IteratorCOBImpl<HpdEditDataBlockField>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(HpdEditDataBlockField.class) }).getList();
	}
}
