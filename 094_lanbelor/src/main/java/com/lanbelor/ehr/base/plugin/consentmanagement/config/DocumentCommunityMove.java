/*
 * Holds two string settings, a reference ID and a private event code, on a CI node. The static
 * block registers the class and builds their descriptors, and afterInitCS copies their values for
 * this node into fields that the getters read.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class DocumentCommunityMove
	extends CI
{

	private static final long serialVersionUID = 6036020070747895728L;

	@GwtIncompatible
	private static final AttrCfgStr referenceIDCfg;

	@GwtIncompatible
	private static final AttrCfgStr eventCodePrivateCfg;

	public static void init()
	{
	}

	static
	{
		COBClassModel.instance().addClassDef("DocumentCommunityMove", DocumentCommunityMove.class, "DocumentCommunityMove");

		// Both descriptors get a null literal, the flag true and an empty description, whereas
		// every other descriptor in these classes except the WSE endpoint passes false.
		referenceIDCfg = new AttrCfgStr("referenceID", DocumentCommunityMove.class, COBCfgValueResolver.COB_ONLY, null, true, "");
		eventCodePrivateCfg = new AttrCfgStr("eventCodePrivate", DocumentCommunityMove.class, COBCfgValueResolver.COB_ONLY, null, true, "");
	}

	protected String referenceID = null;
	protected String eventCodePrivate = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();

		// Both values are cast to String with no null check, so null passes straight through to
		// the getters.
		this.referenceID = (String) referenceIDCfg.value(this);
		this.eventCodePrivate = (String) eventCodePrivateCfg.value(this);
	}

	public String getReferenceID()
	{
		return this.referenceID;
	}

	public String getEventCodePrivate()
	{
		return eventCodePrivate;
	}
}
