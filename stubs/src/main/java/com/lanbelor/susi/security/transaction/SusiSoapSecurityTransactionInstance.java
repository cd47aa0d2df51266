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
		// the assertions of the request's security header are the transaction's assertions
		if (data().getCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY) == null) {
			com.lanbelor.susi.security.saml.SAMLAssertionContainer container = new com.lanbelor.susi.security.saml.SAMLAssertionContainer();
			for (org.w3c.dom.Element e : SusiSoapSecurityTransaction.assertionElements4WSE(null, this))
				container.add(new com.lanbelor.susi.security.saml.WrappedSAMLAssertion(e));
			data().storeCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY, container);
		}
	}

	/**
	 * The transaction's assertions.
	 */
	public com.lanbelor.susi.security.saml.SAMLAssertionContainer assertionContainerNN() {
		return (com.lanbelor.susi.security.saml.SAMLAssertionContainer) data().getCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY);
	}

	/**
	 * This instance as the given class; an exception when it is none.
	 */
	public <T> T isInstanceOf(Class<T> clazz) throws com.lanbelor.exception.SException {
		if (!clazz.isInstance(this)) throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfo.WrongTransactionClassInstance,
				"expected '" + clazz.getName() + "' received '" + getClass().getName() + "'", location());
		return clazz.cast(this);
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
