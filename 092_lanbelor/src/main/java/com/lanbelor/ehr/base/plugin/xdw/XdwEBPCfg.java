package com.lanbelor.ehr.base.plugin.xdw;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmit;

/**
 * Configuration of the XDW plugin (element XdwEBP): the XDS metadata of the workflow documents it submits (its
 * DocumentSubmit child: class, format, healthcare facility type, practice setting, content type and confidentiality
 * codes, the XdsSource of the XDS source plugin to submit with).
 */
public class XdwEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 1L;

	/** forces the static block: registers the class definitions */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef(XdwEBPCreator.PLUGIN_NAME, XdwEBPCfg.class, "The XDW plugin");
		DocumentSubmit.init();
	}

	/** the metadata of the workflow documents */
	public DocumentSubmit getDocumentSubmit()
	{
		for (COB child : getChilds())
			if (child instanceof DocumentSubmit)
				return (DocumentSubmit) child;
		return null;
	}
}
