/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

/**
 * One SOAP request (an HTTP request) as it runs through a SOAP service's handler chain.
 */
public class SusiSoapTransactionInstance extends SusiHttpTransactionInstance {

	public SusiSoapTransactionInstance(STLSoap stl, SusiSoapTransactionData data) {
		super(stl, data);
	}

	/**
	 * The instance of a configured transaction, run by the service.
	 */
	public SusiSoapTransactionInstance(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, com.lanbelor.susi.core.service.transaction.SusiTransaction transaction,
			com.lanbelor.translog.log.msg.STL stl, com.lanbelor.susi.core.service.SusiService service) {
		super(data, transaction, stl, service);
	}

	private com.lanbelor.config.interfaces.WSE forwardTo = null;
	private String forwardAction = null;
	private com.lanbelor.susi.http.SusiHttpTransactionData.SusiSoapType forwardType = null;

	/**
	 * After its EXECUTE handlers the service sends the request to the endpoint, with the action and
	 * as the type given.
	 */
	public void setForwardTo(com.lanbelor.config.interfaces.WSE wse, String action, String replyTo, com.lanbelor.susi.http.SusiHttpTransactionData.SusiSoapType type) {
		this.forwardTo = wse;
		this.forwardAction = action;
		this.forwardType = type;
	}

	public com.lanbelor.config.interfaces.WSE forwardTo() {
		return forwardTo;
	}

	public String forwardAction() {
		return forwardAction;
	}

	public com.lanbelor.susi.http.SusiHttpTransactionData.SusiSoapType forwardType() {
		return forwardType;
	}

	/**
	 * Whether the message is multipart (has attachments).
	 */
	public static boolean isMultipartSoap(javax.xml.soap.SOAPMessage msg) {
		return msg.countAttachments() > 0;
	}

	@Override
	public SusiSoapTransactionData data() {
		return (SusiSoapTransactionData) super.data();
	}

	@Override
	public STLSoap stl() {
		return (STLSoap) super.stl();
	}
}
