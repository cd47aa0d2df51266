package com.lanbelor.hl7v3.messages.creators;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Creates an accept acknowledgement (MCCI_IN000002UV01): a new message id and creation time,
 * production processing, no acknowledgement asked for; the caller adds sender, receivers and the
 * acknowledgement of the target message.
 */
public class AcknowledgementCreator {

	public static final String INTERACTION_ROOT = "2.16.840.1.113883.1.6";

	private final MCCIIN000002UV01 message = new MCCIIN000002UV01();

	public AcknowledgementCreator() {
		II id = new II();
		id.setRoot(UUID.randomUUID().toString());
		message.setId(id);
		TS time = new TS();
		time.setValue(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		message.setCreationTime(time);
		II interaction = new II();
		interaction.setRoot(INTERACTION_ROOT);
		interaction.setExtension("MCCI_IN000002UV01");
		message.setInteractionId(interaction);
		message.setProcessingCode(cs("P"));
		message.setProcessingModeCode(cs("T"));
		message.setAcceptAckCode(cs("NE"));
	}

	/**
	 * The sending device and the organisation it represents (none when null).
	 */
	public void setSender(II device, II organization) {
		MCCIMT000100UV01Sender sender = new MCCIMT000100UV01Sender();
		sender.setDevice(device(device, organization));
		message.setSender(sender);
	}

	/**
	 * Adds a receiving device and the organisation it represents (none when null).
	 */
	public void addReceiver(II device, II organization) {
		MCCIMT000100UV01Receiver receiver = new MCCIMT000100UV01Receiver();
		receiver.setDevice(device(device, organization));
		message.getReceiver().add(receiver);
	}

	/**
	 * Acknowledges the target message as accepted (AA).
	 */
	public void addINFOAcknowledgement(II targetMessageId) {
		acknowledgement("AA", targetMessageId);
	}

	/**
	 * Acknowledges the target message with an application error (AE): an error detail with the code
	 * (none when null), the text and the location (none when null).
	 */
	public void addERRORAcknowledgement(II targetMessageId, String text, CE code, String location) {
		detail(acknowledgement("AE", targetMessageId), "E", text, code, location);
	}

	/**
	 * Acknowledges the target message as accepted (AA) with an information detail: the code (none
	 * when null), the text and the location (none when null).
	 */
	public void addINFOAcknowledgement(II targetMessageId, String text, CE code, String location) {
		detail(acknowledgement("AA", targetMessageId), "I", text, code, location);
	}

	private static void detail(MCCIMT000300UV01Acknowledgement ack, String typeCode, String text, CE code, String location) {
		MCCIMT000300UV01AcknowledgementDetail detail = new MCCIMT000300UV01AcknowledgementDetail();
		detail.setTypeCode(typeCode);
		detail.setCode(code);
		if (text != null) {
			ED ed = new ED();
			ed.setValue(text);
			detail.setText(ed);
		}
		if (location != null) {
			ST st = new ST();
			st.setValue(location);
			detail.getLocation().add(st);
		}
		ack.getAcknowledgementDetail().add(detail);
	}

	public Message getMessage() {
		return message;
	}

	private MCCIMT000300UV01Acknowledgement acknowledgement(String typeCode, II targetMessageId) {
		MCCIMT000300UV01Acknowledgement ack = new MCCIMT000300UV01Acknowledgement();
		ack.setTypeCode(cs(typeCode));
		MCCIMT000300UV01TargetMessage target = new MCCIMT000300UV01TargetMessage();
		target.setId(targetMessageId);
		ack.setTargetMessage(target);
		message.getAcknowledgement().add(ack);
		return ack;
	}

	private static MCCIMT000100UV01Device device(II id, II organization) {
		MCCIMT000100UV01Device device = new MCCIMT000100UV01Device();
		device.setClassCode("DEV");
		device.setDeterminerCode("INSTANCE");
		if (id != null) device.getId().add(id);
		if (organization != null) {
			MCCIMT000100UV01Organization org = new MCCIMT000100UV01Organization();
			org.setClassCode("ORG");
			org.setDeterminerCode("INSTANCE");
			org.getId().add(organization);
			MCCIMT000100UV01Agent agent = new MCCIMT000100UV01Agent();
			agent.setClassCode("AGNT");
			agent.setRepresentedOrganization(org);
			device.setAsAgent(agent);
		}
		return device;
	}

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}
}
