package com.lanbelor.xds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * The XDS class model: the communities with their registry endpoints; it builds on the SOAP model.
 */
public class COBClassModelXDS
{
	static
	{
		COBClassModelSoap.init();
		Communities.init();
		COBClassModel.instance().addClassDef("XdsService", com.lanbelor.xds.service.XdsService.class, "XDS SOAP service: runs its handler chain for each XDS request");
		COBClassModel.instance().addClassDef("XdsTransaction", com.lanbelor.xds.transaction.XdsTransaction.class, "an XDS transaction of an XDS service");
	}

	public static void init()
	{
		// load all defs above
	}
}
