/*
 * Holds the plugin's three settings, read from the code system: a page size, an upload flag and a
 * group reload URL. Each setting has a static descriptor that names its attribute and description.
 * afterInitCS reads all three into instance fields once, and the getters only return those cached
 * values. Loading the class registers its definition with COBClassModel under the plugin name.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class ForwardQueueEBPCfg extends EhrConfigBaseCS
{

	private static final long serialVersionUID = 5453958413994446862L;

	/**
	 * Runs once when the class is loaded; calling the empty init() loads the class and so triggers
	 * this registration, as ForwardQueueEBPCreator.initCOB does.
	 */
	static
	{
		COBClassModel.instance().addClassDef(ForwardQueueEBPCreator.PLUGIN_NAME, ForwardQueueEBPCfg.class,
			"The configuration of the ForwardQueueEBP");
	}

	/**
	 * Loading this class runs its static configuration setup.
	 */
	public static void init()
	{
	}

	/**
	 * Descriptor for the attribute "filterViewPagesize", constructed with 10 as its numeric
	 * argument.
	 */
	private static final AttrCfgInt forwardQueueFilterViewPagesizeCobCfg =
			new AttrCfgInt("filterViewPagesize", ForwardQueueEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 10, false,
				"How many ForwardQueues are shown per page in the SpiritAdminCentre ForwardQueueGranularView");

	private static final AttrCfgBool forwardQueueDetailViewEnableUploadDataCobCfg =
			new AttrCfgBool("enableUploadData", ForwardQueueEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false,
				"If the upload feature for data files in the ForwardQueues should be enabled (used in EBP and SpiritAdminCentre)");

	/**
	 * Indexed lookup of a WSE entry named "reloadGroupUrl", resolved from the code system only.
	 */
	private static final COBCfg<WSE> forwardQueueReloadUrlCobCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed("reloadGroupUrl"), ForwardQueueEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true,
				"The URL to send a HTTP request to reload an entire ForwardQueueGroup");

	private int forwardQueueFilterViewPagesize;
	private boolean forwardQueueDetailViewEnableUploadData;
	private WSE forwardQueueReloadUrl;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The base initialisation runs before the three values are read.
		super.afterInitCS();
		forwardQueueDetailViewEnableUploadData = forwardQueueDetailViewEnableUploadDataCobCfg.value(this);
		forwardQueueReloadUrl = forwardQueueReloadUrlCobCfg.value(this);
		forwardQueueFilterViewPagesize = forwardQueueFilterViewPagesizeCobCfg.value(this);
		// Prints the resolved values to standard output on every initialisation.
		System.out.println("forwardQueueFilterViewPagesize: " + forwardQueueFilterViewPagesize);
		System.out.println("forwardQueueDetailViewEnableUploadData: " + forwardQueueDetailViewEnableUploadData);
		System.out.println("forwardQueueReloadUrl: " + forwardQueueReloadUrl);
	}

	/**
	 * @return the forwardQueueFilterViewPagesize
	 */
	public int getForwardQueueFilterViewPagesize()
	{
		return forwardQueueFilterViewPagesize;
	}

	/**
	 * @return the forwardQueueDetailViewEnableUploadData
	 */
	public boolean isForwardQueueDetailViewEnableUploadData()
	{
		return forwardQueueDetailViewEnableUploadData;
	}

	/**
	 * @return the forwardQueueReloadUrl
	 */
	public WSE getForwardQueueReloadUrl()
	{
		return forwardQueueReloadUrl;
	}
}
