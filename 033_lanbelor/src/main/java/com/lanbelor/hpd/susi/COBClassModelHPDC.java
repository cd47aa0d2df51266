/*
 * Registers GDAIClientResouce under the key GDAIClient in the shared COBClassModel and then
 * initialises COBClassModelSusi, once, when this class is loaded.
 */
package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

public final class COBClassModelHPDC
{
	public final static String GDA_INDEX_CLIENT = "GDAIClient";

	static
	{
		COBClassModel.instance().addClassDef(GDA_INDEX_CLIENT,GDAIClientResouce.class, "the client to query the GDA Index of the ELGA project");

		COBClassModelSusi.init();
	}

	private COBClassModelHPDC()
	{

	}

	/**
	 * Calling this empty method forces the static block to run.
	 */
	public static void init()
	{
		// just to init the class loader
	}
}
