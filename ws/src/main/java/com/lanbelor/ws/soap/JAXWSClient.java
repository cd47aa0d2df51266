package com.lanbelor.ws.soap;

import javax.xml.soap.SOAPException;
import javax.xml.ws.BindingProvider;

/**
 * Base class of the JAX-WS clients. A client builds its service from the WSDL it loads and asks
 * this class how to set up the port it makes from it.
 */
public abstract class JAXWSClient {

	/**
	 * Whether ports are made with WS-Addressing enabled and required. Clients send plain SOAP
	 * unless a subclass overrides this.
	 */
	protected boolean isAddressingFeature() {
		return false;
	}

	/**
	 * Called before each request with the client's port. The port keeps the endpoint address of
	 * the WSDL port it was made from; this class adds no further connection settings to it.
	 */
	protected void setConnectionProperties(BindingProvider port) throws SOAPException {
	}

}
