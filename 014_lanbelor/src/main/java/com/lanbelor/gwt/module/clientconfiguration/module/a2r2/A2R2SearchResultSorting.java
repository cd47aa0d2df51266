/*
 * Lists the sort orders and names the default: getDefaultSort reads the attribute "defaultSort"
 * and getA2R2SearchResultSortItems filters the children by class, both afresh on every call. The
 * static block registers "A2R2SearchResultSorting" and forces registration of the item class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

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
 * The sort orders of the audit event list; the default sort is the key of one of its items.
 */
public class A2R2SearchResultSorting extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultSorting", A2R2SearchResultSorting.class, "");
		A2R2SearchResultSortItem.init();
	}

	public A2R2SearchResultSorting() {
	}

	public static void init() {
	}

	/**
	 * Only a string: nothing here checks that it matches the key of an item, so callers must look
	 * it up among getA2R2SearchResultSortItems.
	 */
	public String getDefaultSort() throws CodeSystemException {
		return (String) new AttrCfgStr("defaultSort", A2R2SearchResultSorting.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The A2R2SearchResultSortItem children, in their order.
	 */
	public List<A2R2SearchResultSortItem> getA2R2SearchResultSortItems() throws CodeSystemException {
		// Children of other classes are left out.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultSortItem.class)}).getList();
	}
}
