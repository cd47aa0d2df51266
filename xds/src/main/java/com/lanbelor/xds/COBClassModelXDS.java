package com.lanbelor.xds;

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
	}

	public static void init()
	{
		// load all defs above
	}
}
