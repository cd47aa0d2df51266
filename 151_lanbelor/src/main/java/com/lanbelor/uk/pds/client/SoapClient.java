/*
 * Sends a SAAJ request to the endpoint named by its WS-Addressing To header and returns the
 * response. Both messages are logged as DEBUG byte content labelled PDS_RQ and PDS_RSP.
 */
package com.lanbelor.uk.pds.client;

import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import com.lanbelor.uk.pds.factory.MessageFactory;

/**
 * Sends a PDS request to the address of its wsa:To header and answers the response; both are logged.
 */
public class SoapClient {

	/**
	 * For a request of a susi HTTP transaction.
	 */
	public SOAPMessage processSoap(SOAPMessage rq, SusiHttpTransactionInstance trans, STL stl) throws SOAPException, IOException {
		// Logs the transaction's location, then sends the message through the two-argument
		// overload.
		stl.debug("PDS request of " + trans.location());
		return processSoap(rq, stl);
	}

	public SOAPMessage processSoap(SOAPMessage rq, STL stl) throws SOAPException, IOException {
		String endpoint = null;
		Iterator<?> it = rq.getSOAPHeader().examineAllHeaderElements();
		// Looks at every header element. If there is more than one wsa:To header, the last one
		// wins.
		while (it.hasNext()) {
			SOAPHeaderElement h = (SOAPHeaderElement) it.next();
			if (MessageFactory.WSA_NS.equals(h.getNamespaceURI()) && "To".equals(h.getLocalName())) endpoint = h.getTextContent().trim();
		}
		// A missing or blank address fails before anything is logged or sent.
		if (endpoint == null || endpoint.isEmpty()) throw new SOAPException("PDS request without wsa:To address");
		stl.addContent(STLLevel.DEBUG, new STLContentByteArray(bytes(rq), "PDS_RQ"));
		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		try {
			SOAPMessage rsp = connection.call(rq, endpoint);
			stl.addContent(STLLevel.DEBUG, new STLContentByteArray(bytes(rsp), "PDS_RSP"));
			return rsp;
		} finally {
			connection.close();
		}
	}

	/**
	 * Serialises the whole message, headers included, into bytes for the log.
	 */
	private static byte[] bytes(SOAPMessage msg) throws SOAPException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		return out.toByteArray();
	}
}
