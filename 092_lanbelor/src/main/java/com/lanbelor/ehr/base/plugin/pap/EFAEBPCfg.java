package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.DocumentSubmit;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Configuration of the EFA plugin (element EFAEBP): the XDS metadata of the consent documents it submits (its
 * DocumentSubmit child: class, type, format, healthcare facility type, practice setting and content type codes, the
 * XdsSource of the XDS source plugin to submit with).
 */
public class EFAEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 1L;

	/** forces the static block: registers the class definitions */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef(EFAEBPCreator.PLUGIN_NAME, EFAEBPCfg.class, "The EFA plugin");
		DocumentSubmit.init();
	}

	/** the metadata of the consent documents */
	public DocumentSubmit getDocumentSubmit()
	{
		for (COB child : getChilds())
			if (child instanceof DocumentSubmit)
				return (DocumentSubmit) child;
		return null;
	}

	/** the type code of the consent documents (the DocumentSubmit's DocumentCode typeCode) */
	public Code getTypeCode()
	{
		for (COB code : getDocumentSubmit().getChilds())
			if (code instanceof Code && "typeCode".equals(code.getKey()))
				return (Code) code;
		return null;
	}
}
