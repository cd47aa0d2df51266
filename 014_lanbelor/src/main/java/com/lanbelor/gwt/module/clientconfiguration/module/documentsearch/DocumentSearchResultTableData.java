/*
 * Describes one data cell of a search result row: its label, the label and value styles, an item
 * type and a DTO index, all read as string attributes of this node. Registration with
 * COBClassModel happens in the static block; the row class triggers it by calling init(). Every
 * getter builds a new AttrCfgStr descriptor on each call and resolves it through value(this), with
 * null as the passed default.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class DocumentSearchResultTableData extends CP {
	private static final long serialVersionUID = -3255192061930369966L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultTableData",
				DocumentSearchResultTableData.class, "");
	}

	/**
	 * Intentionally empty; calling it runs the static block and so the registration.
	 */
	public static void init() {
		/* dummy method to force class loading */
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", DocumentSearchResultTableData.class, COB_ONLY, null, false, "").value(this);
	}

	public String getLabelStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("labelStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "").value(this);
	}

	public String getValueStyle() throws CodeSystemException {
		return (String) new AttrCfgStr("valueStyle", DocumentSearchResultTableData.class, COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The attribute key is "type", not "itemType", and unlike the other getters here the fifth
	 * descriptor argument is true.
	 */
	public String getItemType() throws CodeSystemException {
		return (String) new AttrCfgStr("type", DocumentSearchResultTableData.class, COB_ONLY, null, true, "").value(this);
	}

	/**
	 * The index comes back as a String, not a number; callers must parse it themselves.
	 */
	public String getDtoIndex() throws CodeSystemException {
		return (String) new AttrCfgStr("dtoIndex", DocumentSearchResultTableData.class, COB_ONLY, null, false, "")
				.value(this);
	}
}
