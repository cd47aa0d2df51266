/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * One SOAP request of a security service as it runs through the handler chain.
 */
public class SusiSoapSecurityTransactionInstance extends SusiSoapTransactionInstance {

	public SusiSoapSecurityTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) {
		super(data, transaction, stl, service);
	}

	/**
	 * The attribute values of the assertions issued for this transaction (cached object
	 * "SAMLAttributeResourceContainer", made when there is none).
	 */
	public SAMLAttributeValueResourceContainer valueResourceContainer() {
		Object container = data().getCachedObject("SAMLAttributeResourceContainer");
		if (!(container instanceof SAMLAttributeValueResourceContainer)) {
			container = new SAMLAttributeValueResourceContainer();
			data().storeCachedObject("SAMLAttributeResourceContainer", container);
		}
		return (SAMLAttributeValueResourceContainer) container;
	}
}
