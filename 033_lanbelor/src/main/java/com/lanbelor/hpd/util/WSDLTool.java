package com.lanbelor.hpd.util;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Basic methods to get the used WSDLs.
 */
public class WSDLTool {

	protected static final String	WSDL_ROOT_PATH	= "com/lanbelor/hpd/client/wsdl/";
	
	/**
	 * Get the WSDL file from the inner Jar.
	 * 
	 * @param path sub directory
	 * @param file WSDL file name
	 * @return URL
	 */
	protected URL getlocalWSDL(String path, String file) {
		// Path must end with a slash because the two parts are joined as is; a missing resource
		// yields null.
		URL url = this.getClass().getClassLoader().getResource(path + file);		
		return url;
	}
	
	protected QName getQName(String nsURI, String servicename) {
		return new QName(nsURI, servicename);
	}

}
