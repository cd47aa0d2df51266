/*
 * Configuration object for the XDM import plugin, registered in the code system class model under
 * the plugin name. Two attributes are declared statically. afterInitCS reads their values into
 * fields, and the getters return those cached values.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;

public class XdmImportEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = -3713147663667964785L;

	static {
		// Runs once, when the class is loaded.
		COBClassModel.instance().addClassDef(XdmImportEBPCreator.PLUGIN_NAME, XdmImportEBPCfg.class, "TODO: Add description");
	}

	/**
	 * Boolean attribute resolved COB_ONLY; its description says it feeds an XDS patient ID when
	 * none exists.
	 */
	public static final AttrCfgBool feedXdsIdCfg = new AttrCfgBool("feedXdsId", XdmImportEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "feed xdsPatId if not existing");

	public static final COBCfg<XdsSource> xdsSourceCfg = new COBCfg<XdsSource>(new COBIteratorFilterClass(XdsSource.class), XdmImportEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdsSource.class, null, true, "TODO: Add description");

	/**
	 * Empty: calling it loads the class, which runs the static registration and the attribute
	 * declarations above.
	 */
	public static void init() {}

	/**
	 * Until afterInitCS runs, the getters return these defaults, false and null.
	 */
	private boolean feedXdsId = false;
	private XdsSource xdsSource = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The superclass finishes first, then both attribute values are read and cast; the casts
		// assume the attributes yield a Boolean and an XdsSource.
		super.afterInitCS();

		// feedXdsId ...
		feedXdsId = (Boolean) feedXdsIdCfg.value(this);

		// xdsSource ...
		xdsSource = (XdsSource) xdsSourceCfg.value(this);
	}

	public boolean isFeedXdsId()
	{
		return feedXdsId;
	}

	public XdsSource getXdsSource()
	{
		return xdsSource;
	}
}
