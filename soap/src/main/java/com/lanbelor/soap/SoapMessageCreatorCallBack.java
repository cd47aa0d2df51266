package com.lanbelor.soap;

import javax.xml.soap.SOAPMessage;

/**
 * Told of each SOAP message a SoapMessageCreator creates.
 */
public interface SoapMessageCreatorCallBack {

	void created(SOAPMessage msg);
}
