package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

/**
 * The communities (XDS affinity domains) the configuration knows (element "Communities"); the
 * communities are its children, the local one marked with local="true".
 */
public class Communities extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Communities", Communities.class, "The communities (XDS affinity domains)");
		Community.init();
	}

	public Communities() {
	}

	/**
	 * The local community; it must be configured.
	 */
	public Community localCommunityNN() throws SException {
		for (COB child : getChilds())
			if (child instanceof Community && ((Community) child).isLocal()) return (Community) child;
		throw new SException(SExceptionInfo.NoLocalCommunityConfigured, buildCfgHierarchyInfo());
	}

	/**
	 * The local community, else null.
	 */
	public Community localCommunity() {
		for (COB child : getChilds())
			if (child instanceof Community && ((Community) child).isLocal()) return (Community) child;
		return null;
	}

	public static void init() {
	}
}
