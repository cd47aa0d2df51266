package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;

/**
 * The WADO settings of the plugin: the WADO endpoints per AE title (the WSE children of its
 * "Endpoints" child, keyed by AE title or retrieve location UID), the AET discovery service
 * ("aetDiscoveryService"), an alternative WADO URL for the 3D renderer ("threeDAlternativeWadoURL")
 * and whether the private WADO options are sent (usePrivateWadoOptions).
 */
public class WADO extends CI
{
	private static final long serialVersionUID = 1L;

	private static final COBCfg<WSE> aetDiscoveryServiceUrlCfg;
	private static final COBCfg<WSE> threeDAlternativeWadoURLCfg;
	private static final AttrCfgBool usePrivateWadoOptionsCfg;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("WADO", WADO.class, "WADO");
		aetDiscoveryServiceUrlCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("aetDiscoveryService"), WADO.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "AET discovery service, optional");
		threeDAlternativeWadoURLCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("threeDAlternativeWadoURL"), WADO.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "WADO URL for the 3D renderer, optional");
		usePrivateWadoOptionsCfg = new AttrCfgBool("usePrivateWadoOptions", WADO.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				false, false, "send fullSeriesScan and calledAet");
	}

	public WSE aetDiscoveryServiceUrl = null;
	public WSE threeDAlternativeWadoURL = null;
	public boolean usePrivateWadoOptions = false;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		aetDiscoveryServiceUrl = aetDiscoveryServiceUrlCfg.value(this);
		threeDAlternativeWadoURL = threeDAlternativeWadoURLCfg.value(this);
		usePrivateWadoOptions = (Boolean) usePrivateWadoOptionsCfg.value(this);
	}

	/**
	 * The WADO endpoint configured for the AE title, null when there is none.
	 */
	public WSE getWadoEndpointForAET(String aet)
	{
		for (COB child : getChilds())
			if ("Endpoints".equals(child.getKey()) || "Endpoints".equals(child.getElemName()))
				for (COB wse : child.getChilds())
					if (wse instanceof WSE && aet.equals(wse.getKey()))
						return (WSE) wse;
		return null;
	}
}
