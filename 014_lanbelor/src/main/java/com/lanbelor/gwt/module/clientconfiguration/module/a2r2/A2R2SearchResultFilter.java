/*
 * Container of filter items whose getter filters its children by class on every call. The static
 * block registers "A2R2SearchResultFilter" and, through A2R2SearchResultFilterItem.init, the item
 * class and in turn its date and action classes.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The filters of the audit event list: one item per filter (key).
 */
public class A2R2SearchResultFilter extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultFilter", A2R2SearchResultFilter.class, "");
		A2R2SearchResultFilterItem.init();
	}

	public A2R2SearchResultFilter() {
	}

	/**
	 * Empty; calling it initialises the class, which runs the registration chain above.
	 */
	public static void init() {
	}

	/**
	 * The A2R2SearchResultFilterItem children, in their order.
	 */
	public List<A2R2SearchResultFilterItem> getA2R2SearchResultFilterItems() throws CodeSystemException {
		// Rebuilt from getChilds on each call; children of other classes are left out, and the raw
		// list's element type rests on the class filter.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultFilterItem.class)}).getList();
	}
}
