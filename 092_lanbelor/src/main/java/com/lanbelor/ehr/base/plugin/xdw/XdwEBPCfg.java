package com.lanbelor.ehr.base.plugin.xdw;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmitCfg;

/**
 * Configuration of the XDW plugin (element XdwEBP): the XDS metadata of the workflow documents it submits (its
 * DocumentSubmit child: class, format, healthcare facility type, practice setting and content type codes, the
 * XdsSource of the XDS source plugin to submit with).
 */
public class XdwEBPCfg extends DocumentSubmitCfg
{
	private static final long serialVersionUID = 1L;

	/** forces the static block: registers the class definition */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef(XdwEBPCreator.PLUGIN_NAME, XdwEBPCfg.class, "The XDW plugin");
	}
}
