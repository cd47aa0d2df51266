package com.lanbelor.saml;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * SAML 2 helpers on OpenSAML's XML objects (OpenSAML must be initialized, see WSTrustLib.init()).
 */
public class SAML2Utilities {

	/**
	 * @return the DOM element of the SAML object, marshalled with the marshaller registered for it
	 */
	public static Element toElement(XMLObject obj) throws MarshallingException {
		Marshaller marshaller = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(obj);
		if (marshaller == null) {
			throw new MarshallingException("no marshaller for " + obj.getElementQName());
		}
		return marshaller.marshall(obj);
	}
}
