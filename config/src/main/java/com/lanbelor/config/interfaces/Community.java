package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

/**
 * A community (XDS affinity domain, element "Community"): its attribute "local" marks the own one,
 * its WSE child "xdsRegistryWSE" is the community's XDS registry.
 */
public class Community extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Community", Community.class, "A community (XDS affinity domain)");
		WSE.init();
	}

	public Community() {
	}

	public boolean isLocal() {
		return getAttrValBool("local", false);
	}

	/**
	 * The community's XDS registry endpoint; it must be configured.
	 */
	public WSE xdsRegistryWSE() throws SException {
		COB c = getIndexMap().get("xdsRegistryWSE");
		if (!(c instanceof WSE)) throw new SException(SExceptionInfo.WSEIsNull, "xdsRegistryWSE", buildCfgHierarchyInfo());
		return (WSE) c;
	}

	public static void init() {
	}
}
