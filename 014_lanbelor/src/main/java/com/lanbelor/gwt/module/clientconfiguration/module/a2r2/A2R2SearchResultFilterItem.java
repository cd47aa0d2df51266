/*
 * One filter with a label and two typed child lists. The getters filter getChilds by class on each
 * call, so an item may hold date ranges, event types or both, and each list skips the other kind.
 * The static block registers "A2R2SearchResultFilterItem" and then forces registration of the date
 * and action classes.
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
 * One filter of the audit event list: the date ranges (key 'Datum') or the event types (key 'general.filter.action') to choose from.
 */
public class A2R2SearchResultFilterItem extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultFilterItem", A2R2SearchResultFilterItem.class, "");
		// Both child classes get registered as soon as this one is.
		A2R2SearchResultFilterDate.init();
		A2R2SearchResultFilterAction.init();
	}

	public A2R2SearchResultFilterItem() {
	}

	public static void init() {
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", A2R2SearchResultFilterItem.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The A2R2SearchResultFilterDate children, in their order.
	 */
	public List<A2R2SearchResultFilterDate> getA2R2SearchResultFilterDates() throws CodeSystemException {
		// Rebuilt from getChilds on every call; action children are skipped here.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultFilterDate.class)}).getList();
	}

	/**
	 * The A2R2SearchResultFilterAction children, in their order.
	 */
	public List<A2R2SearchResultFilterAction> getA2R2SearchResultFilterActions() throws CodeSystemException {
		// Same walk as above with the action class as the filter; date children are skipped.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(A2R2SearchResultFilterAction.class)}).getList();
	}
}
