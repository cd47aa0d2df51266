package com.lanbelor.hl7v3.extractor;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Reads the transmission wrapper of HL7 v3 messages: sender and receiver device and organisation ids,
 * the control act's reason codes. Each answers null when the message does not hold the value.
 */
public class MessageExtractor {

	/**
	 * The (first) id of the sending device.
	 */
	public static II extractSenderID(Message msg) {
		return msg.getSender() != null ? deviceId(msg.getSender().getDevice()) : null;
	}

	/**
	 * The (first) id of the organisation the sending device represents.
	 */
	public static II extractSenderOrganizationID(Message msg) {
		return msg.getSender() != null ? organizationId(msg.getSender().getDevice()) : null;
	}

	/**
	 * The (first) id of the (first) receiving device.
	 */
	public static II extractReceiverID(Message msg) {
		return msg.getReceiver() != null && !msg.getReceiver().isEmpty() ? deviceId(msg.getReceiver().get(0).getDevice()) : null;
	}

	/**
	 * The (first) id of the organisation the (first) receiving device represents.
	 */
	public static II extractReceiverOrganizationID(Message msg) {
		return msg.getReceiver() != null && !msg.getReceiver().isEmpty() ? organizationId(msg.getReceiver().get(0).getDevice()) : null;
	}

	/**
	 * The reason code at this position of the control act (of a duplicates resolved message).
	 */
	public static CD extractReasonCode(Message msg, int index) {
		if (!(msg instanceof PRPAIN201304UV02) || ((PRPAIN201304UV02) msg).getControlActProcess() == null) return null;
		List<CE> codes = ((PRPAIN201304UV02) msg).getControlActProcess().getReasonCode();
		return codes.size() > index ? codes.get(index) : null;
	}

	/**
	 * The code of the first reason code of the message's control act.
	 */
	public static String extractReasonCode(Message msg) {
		if (msg.getControlActProcess() == null || msg.getControlActProcess().getReasonCode().isEmpty()) return null;
		return msg.getControlActProcess().getReasonCode().get(0).getCode();
	}

	private static II deviceId(MCCIMT000100UV01Device device) {
		return device != null ? first(device.getId()) : null;
	}

	private static II organizationId(MCCIMT000100UV01Device device) {
		if (device == null || device.getAsAgent() == null || device.getAsAgent().getRepresentedOrganization() == null) return null;
		return first(device.getAsAgent().getRepresentedOrganization().getId());
	}

	private static II first(List<II> ids) {
		return ids != null && !ids.isEmpty() ? ids.get(0) : null;
	}
}
