/*
 * Describes one row of a document search result table, holding styling attributes and a list of
 * data cells taken from its children. The static block registers the row type and then loads
 * DocumentSearchResultTableData, so the cell type is registered whenever a row type exists. String
 * getters resolve attributes through value(this) with a null default. The cell list is built by
 * filtering this node's children by class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentSearchResultTableRow extends CP {
	private static final long serialVersionUID = -3255192061930369966L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultTableRow",
				DocumentSearchResultTableRow.class, "");
		// Forces the cell class's static block to run so it is registered alongside the row.
		DocumentSearchResultTableData.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**
	 * Keeps only children of type DocumentSearchResultTableData, in the order the child iterator
	 * yields them; an empty list is returned when there are none.
	 */
	public List<DocumentSearchResultTableData> getDocumentSearchResultTableData() {
		return new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(DocumentSearchResultTableData.class) })
				.getList();
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", DocumentSearchResultTableRow.class, COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", DocumentSearchResultTableRow.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public String getStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("style", DocumentSearchResultTableRow.class, COB_ONLY, null, false, "").value(this);
	}

	/**
	 * Returns a boxed Boolean and passes true as the default argument, unlike the other boolean
	 * getters in this package, which pass false.
	 */
	public Boolean isEmptyDisplayed() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("isEmptyDisplayed", DocumentSearchResultTableRow.class, COB_ONLY, true, false, "")
				.value(this);
	}
}
