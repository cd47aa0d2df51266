package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;

/**
 * A consumer that queries and retrieves through an XCA initiating gateway: besides the query
 * endpoint it has the gateway's retrieve ("retrieve") and imaging retrieve ("retrieveXCAI")
 * endpoints.
 */
public class XcaConsumerImpl extends XdsConsumerImpl
{
	private static final long serialVersionUID = 1L;

	private static final COBCfg<WSE> retrieveEPCfg;
	private static final COBCfg<WSE> retrieveXdsiEPCfg;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("XcaConsumer", XcaConsumerImpl.class, "XcaConsumer");
		retrieveEPCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("retrieve"), XcaConsumerImpl.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "Initiating gateway endpoint for Retrieve");
		retrieveXdsiEPCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("retrieveXCAI"), XcaConsumerImpl.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Initiating imaging gateway endpoint, optional");
	}

	private WSE retrieveEP = null;
	private WSE retrieveXdsiEP = null;

	public XcaConsumerImpl()
	{
		super(true);
	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		retrieveEP = retrieveEPCfg.value(this);
		retrieveXdsiEP = retrieveXdsiEPCfg.value(this);
	}

	public WSE getRetrieveEP()
	{
		return retrieveEP;
	}

	public WSE getRetrieveXdsiEP()
	{
		return retrieveXdsiEP;
	}
}
