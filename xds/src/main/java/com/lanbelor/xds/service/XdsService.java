package com.lanbelor.xds.service;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * An XDS SOAP service (element "XdsService"): each request runs through the handlers as an XDS
 * transaction.
 */
public class XdsService extends SusiSoapService
{
	private static final long serialVersionUID = 1L;

	@Override
	protected SusiTransactionInstanceImpl<?> transactionInstance(STLSoap stl, SusiSoapTransactionData data)
	{
		// the device the service's transactions log for (attribute "device", an STLDevice)
		if (getAttrVal("device") != null)
			stl.origin(STLType.Backend, STLDevice.valueOf(getAttrVal("device")), null);
		return new XdsTransactionInstance(data, null, stl, this);
	}
}
