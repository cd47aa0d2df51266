package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmitCfg;

/**
 * Configuration of the EFA plugin (element EFAEBP): the XDS metadata of the consent documents it submits (its
 * DocumentSubmit child: class, type, format, healthcare facility type, practice setting and content type codes, the
 * XdsSource of the XDS source plugin to submit with).
 */
public class EFAEBPCfg extends DocumentSubmitCfg
{
	private static final long serialVersionUID = 1L;

	/** forces the static block: registers the class definition */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef(EFAEBPCreator.PLUGIN_NAME, EFAEBPCfg.class, "The EFA plugin");
	}
}
