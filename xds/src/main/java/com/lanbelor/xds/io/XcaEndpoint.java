package com.lanbelor.xds.io;

import com.lanbelor.config.interfaces.WSE;

import org.w3c.dom.Element;

/**
 * A cross-community (XCA / XCA-I) gateway endpoint: an XDS.b endpoint of the configured endpoint,
 * with the endpoint's connect properties (HTTP headers) and the home community addressed.
 */
public class XcaEndpoint extends XdsB12Endpoint
{
	private final WSE		wse;
	private final String	homeCommunityID;

	public XcaEndpoint(WSE wse, Element[] assertions, String homeCommunityID)
	{
		super(wse, assertions);
		this.wse = wse;
		this.homeCommunityID = homeCommunityID;
	}

	/**
	 * The configured endpoint, whose connect properties go with each call.
	 */
	public WSE getWSE()
	{
		return wse;
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	/**
	 * The home community id of the initiating gateway addressed.
	 */
	public String getInitGwtHomeCommunityId()
	{
		return homeCommunityID;
	}
}
