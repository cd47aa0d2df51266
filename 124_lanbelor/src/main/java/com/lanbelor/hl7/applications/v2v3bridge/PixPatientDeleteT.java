/*
 * Forwards an HL7 v2 patient delete to a v3 identifier service as a PRPA_IN201303UV02 built by
 * RecordNullifiedMapper and sent with recordNullifiedSend. It answers with the v2 ACK that
 * AcknowledgementMapper produces for the incoming message's version. PID-3 domains are completed
 * on the incoming message before any mapping, and every failure becomes an error ACK.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordNullifiedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PixPatientDeleteT extends BridgeApplication {

	public PixPatientDeleteT(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	public Message execute(
			Message in,
			List<Pair<String, String>> updatableFields,
			STL log_message, Element[] assertions)
			throws ApplicationException {
		Message ret = null;
		try {
			// Runs first, on the same message object later passed to map_v2v3, so the mapper sees
			// whatever this call changed in PID-3.
			completeDomains(in, "PID", 3, true, log_message);
			
			PixV3Consumer consumer = new PixV3Consumer();
			// The endpoint is configured before mapping, so the log line below can report where
			// the message will be sent.
			this.setConsumerConnection(consumer, log_message, assertions);
			
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixPatientDeleteT.processMessage: sending message to:"+consumer.getEndpoint().toExternalForm());
			
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixPatientDeleteT.processMessage start");
			// startTime is reset before each stage so the logged durations do not overlap.
			long startTime = System.currentTimeMillis();
			PRPAIN201303UV02 v3message = (PRPAIN201303UV02) map_v2v3(
					in,
					updatableFields,
					RecordNullifiedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixPatientDeleteT.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			MCCIIN000002UV01 v3response = consumer.recordNullifiedSend(
					v3message);

			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixPatientDeleteT.processMessage: V3 Pix Manager call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			// Same acknowledgement mapping as the admit path, driven by the request's v2 version.
			ret = AcknowledgementMapper.map_v3v2 (v3response, in.getVersion());
			
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixPatientDeleteT.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixPatientDeleteT.processMessage: adapting V2 response");
		} catch (Throwable e1) {
			log_message
			.error(CommandUtils
					.currentTime()
					+ ":[ERROR]PixPatientDeleteT.processMessage",
					e1);
			
			ret = new MakeACKError(in, e1).execute();
		}
		return ret;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE DELETE";
	}
	
	
	
}
