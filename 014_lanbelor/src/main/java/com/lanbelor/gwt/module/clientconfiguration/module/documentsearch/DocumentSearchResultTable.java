/*
 * Describes the top-level document search result table, a configuration node read from the
 * code-system object tree. Its static initializer registers the class with the shared
 * COBClassModel and then forces the column class to load, so both are registered before any table
 * node is resolved. Each scalar getter builds a fresh attribute descriptor on every call and reads
 * it against this node through value(this); nothing is cached. The column getter walks this node's
 * children instead and keeps only DocumentSearchResultTableColumn instances.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentSearchResultTable extends CI {
	private static final long serialVersionUID = -3255192061930369966L;

	static {
		// Registration runs once per class loader, when the class is first initialized; the string
		// is the class name under which the model knows this type.
		COBClassModel.instance().addClassDef("DocumentSearchResultTable",
				DocumentSearchResultTable.class, "");
		// Calling the empty init() on the column class is enough to run its static block, so the
		// column type registers right after this one.
		DocumentSearchResultTableColumn.init();
	}

	/**
	 * Intentionally empty: any call to a static method triggers class initialization in Java,
	 * which runs the static block above exactly once.
	 */
	public static void init() {
		/* dummy method to force class loading */
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**
	 * The cast result is unboxed to int, so if value(this) ever yields null this line throws
	 * NullPointerException rather than returning 0.
	 */
	public int getDefaultPageSize() throws CodeSystemException {
		return (Integer) new AttrCfgInt("defaultPageSize", DocumentSearchResultTableData.class, COB_ONLY, 0, false, "")
				.value(this);
	}

	public String getPageSizes() throws CodeSystemException {
		return (String) new AttrCfgStr("pageSizes", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public String getDocumentIconStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("documentIconStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public String getFolderIconStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("folderIconStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public String getButtonStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("buttonStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public String getButtonIconStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("buttonIconStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}

	public int getSplitSize() throws CodeSystemException {
		return (Integer) new AttrCfgInt("splitSize", DocumentSearchResultTableData.class, COB_ONLY, 0, false, "")
				.value(this);
	}

	/**
	 * The boolean is unboxed on return, with false passed as the descriptor's default argument.
	 */
	public boolean isCSSLayout() throws CodeSystemException {
		return (Boolean) new AttrCfgBool("cssLayout", DocumentSearchResultTableData.class, COB_ONLY, false, false, "")
				.value(this);
	}

	/**
	 * Only children that pass the class filter for DocumentSearchResultTableColumn are kept; an
	 * empty list comes back when none match.
	 */
	public List<DocumentSearchResultTableColumn> getDocumentSearchResultTableColumns() {
		return new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(DocumentSearchResultTableColumn.class) })
				.getList();
	}
}
