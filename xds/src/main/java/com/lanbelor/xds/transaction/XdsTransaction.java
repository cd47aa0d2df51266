package com.lanbelor.xds.transaction;

import com.lanbelor.susi.soap.SusiSoapTransaction;

/**
 * A configured XDS transaction of an XDS service (element "XdsTransaction"): its handlers run for
 * the XDS requests of the service.
 */
public class XdsTransaction extends SusiSoapTransaction
{
	private static final long serialVersionUID = 1L;
}
