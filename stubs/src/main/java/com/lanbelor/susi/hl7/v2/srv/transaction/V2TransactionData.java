/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;

import org.w3c.dom.Document;

/**
 * The data of one HL7 v2 transaction: the request message and the response message the handlers set.
 */
public class V2TransactionData extends SusiTransactionDataImpl {

	private Message rqMsg = null;
	private Message rspMsg = null;

	public V2TransactionData(Message rqMsg) {
		this.rqMsg = rqMsg;
	}

	public Message rqMsg() {
		return rqMsg;
	}

	public void rqMsg(Message rqMsg) {
		this.rqMsg = rqMsg;
	}

	public Message rspMsg() {
		return rspMsg;
	}

	public void rspMsg(Message rspMsg) {
		this.rspMsg = rspMsg;
	}

	/**
	 * The request in its XML form (a new document on each call).
	 */
	public Document rqMsgXml() throws HL7Exception {
		return new DefaultXMLParser().encodeDocument(rqMsg);
	}

	/**
	 * The response in its XML form (a new document on each call).
	 */
	public Document rspMsgXml() throws HL7Exception {
		if (rspMsg == null) throw new HL7Exception("no response message set");
		return new DefaultXMLParser().encodeDocument(rspMsg);
	}
}
