package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapSecurityEndpoint;

/**
 * What a SOAP request is created for: the endpoint and the WS-Addressing action.
 */
public class SoapParameter {

	private final SoapSecurityEndpoint endpoint;
	private final String action;
	private String replyTo = null;
	private String faultTo = null;
	private String messageID = null;
	private String relatesTo = null;

	public SoapParameter(SoapSecurityEndpoint endpoint, String action) {
		this.endpoint = endpoint;
		this.action = action;
	}

	/**
	 * With the addresses answers and faults go to (WS-Addressing ReplyTo and FaultTo; null: none).
	 */
	public SoapParameter(SoapSecurityEndpoint endpoint, String action, String replyTo, String faultTo) {
		this(endpoint, action);
		this.replyTo = replyTo;
		this.faultTo = faultTo;
	}

	/**
	 * With the message id as well (null: a new one).
	 */
	public SoapParameter(SoapSecurityEndpoint endpoint, String action, String replyTo, String faultTo, String messageID) {
		this(endpoint, action, replyTo, faultTo);
		this.messageID = messageID;
	}

	/**
	 * With the id of the message this one answers as well (WS-Addressing RelatesTo; null: none).
	 */
	public SoapParameter(SoapSecurityEndpoint endpoint, String action, String replyTo, String faultTo, String messageID, String relatesTo) {
		this(endpoint, action, replyTo, faultTo, messageID);
		this.relatesTo = relatesTo;
	}

	public String getRelatesTo() {
		return relatesTo;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getFaultTo() {
		return faultTo;
	}

	/**
	 * The message id (WS-Addressing MessageID), null for a new one.
	 */
	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public SoapSecurityEndpoint getEndpoint() {
		return endpoint;
	}

	public String getAction() {
		return action;
	}
}
