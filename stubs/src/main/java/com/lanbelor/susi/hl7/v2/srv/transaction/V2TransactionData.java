/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;

import org.w3c.dom.Document;

/**
 * The data of one HL7 v2 transaction: the request message and the response message the handlers set.
 */
public class V2TransactionData extends SusiTransactionDataImpl {

	private Message rqMsg = null;
	private Message rspMsg = null;
	private boolean checkResponse = true;

	public V2TransactionData(Message rqMsg) {
		this.rqMsg = rqMsg;
	}

	/**
	 * The data of a message received as bytes (in MLLP framing or without) on the server's
	 * connection handler.
	 */
	public V2TransactionData(com.lanbelor.translog.log.msg.STL stl, java.io.ByteArrayOutputStream in, com.lanbelor.susi.hl7.v2.srv.V2NettyBaseHandler handler) throws HL7Exception {
		String msg = new String(in.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).replace("\u000B", "").replace("\u001C", "").trim().replace("\r\n", "\r").replace('\n', '\r');
		this.rqMsg = handler.server().parser().parse(msg);
		stl.debug("received HL7 v2 message " + rqMsgType() + " (" + rqMsgID() + ")");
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
	 * A terser on the request, to read its fields by path (e.g. "/PV1-2").
	 */
	public Terser rqMsgTerser() {
		return new Terser(rqMsg);
	}

	/**
	 * The request's message type and trigger event (MSH-9-1 "_" MSH-9-2), e.g. "ADT_A40".
	 */
	public String rqMsgType() {
		Terser t = rqMsgTerser();
		try {
			return t.get("/MSH-9-1") + "_" + t.get("/MSH-9-2");
		} catch (HL7Exception e) {
			throw new IllegalStateException("unable to read MSH-9 of the request", e);
		}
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

	/**
	 * The request's message control id (MSH-10).
	 */
	public String rqMsgID() {
		try {
			return new Terser(rqMsg).get("/MSH-10");
		} catch (HL7Exception e) {
			throw new IllegalStateException("unable to read MSH-10", e);
		}
	}

	/**
	 * The patient identifiers of the request (PID-3), none without a PID segment.
	 */
	public PatIDList rqMsgPIDs() {
		return ids("PID", 3);
	}

	/**
	 * The prior patient identifiers of the request (MRG-1), none without an MRG segment.
	 */
	public PatIDList rqMsgMRGs() {
		return ids("MRG", 1);
	}

	/**
	 * The identifiers (CX) of the field of the first segment of that name.
	 */
	private PatIDList ids(String segName, int field) {
		PatIDList list = new PatIDList();
		Segment seg;
		try {
			seg = new Terser(rqMsg).getSegment("/." + segName);
		} catch (HL7Exception e) {
			// the message's structure has no such segment
			return list;
		}
		try {
			for (int rep = 0; rep < seg.getField(field).length; rep++) {
				String id = Terser.get(seg, field, rep, 1, 1);
				if (id == null || id.length() == 0) continue;
				list.add(new PatIdImpl(id, Terser.get(seg, field, rep, 4, 2), Terser.get(seg, field, rep, 4, 3), Terser.get(seg, field, rep, 4, 1), Terser.get(seg, field, rep, 5, 1)));
			}
		} catch (HL7Exception e) {
			throw new IllegalStateException("unable to read " + segName + "-" + field, e);
		}
		return list;
	}

	/**
	 * Sets the success answer: the accept acknowledgement (AA) of the request.
	 */
	public void setSuccessRsp() {
		try {
			rspMsg = rqMsg.generateACK();
		} catch (HL7Exception | java.io.IOException e) {
			throw new IllegalStateException("unable to build the acknowledgement", e);
		}
	}

	/**
	 * Whether the host checks the response a handler set before it answers with it (false: the
	 * response is sent as the handler built it).
	 */
	public void checkResponse(boolean checkResponse) {
		this.checkResponse = checkResponse;
	}
}
