package com.lanbelor.ipack.ws.client;

import java.net.URL;

public class WSDLurl {

	private static final String DEFAULT_WSDL_PATH = "com.lanbelor.ipack.ws.wsdl";
	private static final String SESSION_SERVICE_WSDL = "SessionService.wsdl";
	private static final String DOCUMENT_SERVICE_WSDL = "DocumentService.wsdl";
	
	public URL getSessionServiceWSDL() {
		// The name is a plain concatenation, for example
		// "com.lanbelor.ipack.ws.wsdlSessionService.wsdl", looked up from the classpath root. It is
		// null when no such resource exists.
		URL u = getClass().getClassLoader().getResource(DEFAULT_WSDL_PATH + SESSION_SERVICE_WSDL);
		return u;
	}

	public URL getDocumentServiceWSDL() {
		URL u = getClass().getClassLoader().getResource(DEFAULT_WSDL_PATH + DOCUMENT_SERVICE_WSDL);
		return u;
	}

}
