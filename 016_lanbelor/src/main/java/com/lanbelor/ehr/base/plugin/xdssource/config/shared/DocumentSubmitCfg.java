package com.lanbelor.ehr.base.plugin.xdssource.config.shared;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Configuration of a plugin that submits its documents through the XDS source plugin with the metadata of its
 * DocumentSubmit child (e.g. the XDW and EFA plugins).
 */
public class DocumentSubmitCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 1L;

	static
	{
		DocumentSubmit.init();
	}

	/** the metadata of the documents */
	public DocumentSubmit getDocumentSubmit()
	{
		for (COB child : getChilds())
			if (child instanceof DocumentSubmit)
				return (DocumentSubmit) child;
		return null;
	}

	/** the DocumentCode of the key (e.g. typeCode) of the DocumentSubmit, or null */
	public Code getDocumentCode(String key)
	{
		for (COB code : getDocumentSubmit().getChilds())
			if (code instanceof Code && key.equals(code.getKey()))
				return (Code) code;
		return null;
	}
}
