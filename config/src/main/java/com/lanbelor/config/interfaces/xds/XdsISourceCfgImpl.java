package com.lanbelor.config.interfaces.xds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.WSE;

/**
 * An XDS-I imaging document source of a community (element "XdsISource"): attribute
 * "repositoryUniqueId", its WSE child the endpoint of the Retrieve Imaging Document Set.
 */
public class XdsISourceCfgImpl extends CI implements XdsISourceResource {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("XdsISource", XdsISourceCfgImpl.class, "An XDS-I imaging document source of a community");
		WSE.init();
	}

	public static void init() {
	}

	@Override
	public String repositoryUniqueId() {
		return getAttrVal("repositoryUniqueId");
	}

	@Override
	public WSE wse() {
		for (COB c : getChilds())
			if (c instanceof WSE) return (WSE) c;
		return null;
	}
}
