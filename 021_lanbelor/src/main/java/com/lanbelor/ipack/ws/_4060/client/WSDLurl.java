/*
 * Looks up the session and document WSDLs as class loader resources, joining a fixed prefix and a
 * file name; getResource yields null when nothing matches.
 */
package com.lanbelor.ipack.ws._4060.client;

import java.net.URL;

public class WSDLurl {

	private static final String DEFAULT_WSDL_PATH = "com.lanbelor.ipack.ws._4060.wsdl";
	
	private static final String SESSION_SERVICE_WSDL = "SessionService.wsdl";
	
	private static final String DOCUMENT_SERVICE_WSDL = "DocumentService.wsdl";

	public URL getSessionServiceWSDL() {
		URL u = this.getClass().getClassLoader()
				.getResource(DEFAULT_WSDL_PATH+SESSION_SERVICE_WSDL);
		return u;		
	}

	public URL getDocumentServiceWSDL() {
		URL u = this.getClass().getClassLoader()
				.getResource(DEFAULT_WSDL_PATH+DOCUMENT_SERVICE_WSDL);
		return u;		
	}
}
