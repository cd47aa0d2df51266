/*
 * Forwards an HL7 v2 patient-link message to a V3 PIX manager as a duplicates-resolved
 * notification and returns the acknowledgement in v2. execute completes the identifier domains of
 * PID-3 and MRG-1, maps the message with PatientXPIDLinkMapper to PRPA_IN201304UV02, and sends it
 * through a PixV3Consumer. The MCCI_IN000002UV01 reply becomes a v2 acknowledgement. Any Throwable
 * raised on the way is logged and answered with a MakeACKError acknowledgement built from the
 * received message.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.PatientXPIDLinkMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PixXPIDPatientLinkT extends BridgeApplication {

	public PixXPIDPatientLinkT(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	@Override
	public Message execute(Message in,
			List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions)
			throws ApplicationException {
		Message processMessage;
		try {
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixXPIDPatientLinkT.processMessage start");
			completeDomains(in, "PID", 3, true, log_message);
			completeDomains(in, "MRG", 1, true, log_message);
			// startTime is taken before the consumer is built and configured, so the logged
			// conversion time also covers that connection setup.
			long startTime = System.currentTimeMillis();

			PixV3Consumer consumer = new PixV3Consumer();
			setConsumerConnection((V3Client) consumer, log_message, assertions);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixXPIDPatientLinkT.processMessage: sending message to:"
							+ consumer.getEndpoint().toExternalForm());
			
			PRPAIN201304UV02 v3message = map_v2v3(in, updatableFields,
					PatientXPIDLinkMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixXPIDPatientLinkT.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			MCCIIN000002UV01 v3response = consumer
					.duplicatesResolvedSend(v3message);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixXPIDPatientLinkT.processMessage: V3 Pix Manager call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			// The acknowledgement is always built by map_v3v2_5, without reference to the version
			// of the received message.
			Message v2response = AcknowledgementMapper.map_v3v2_5(v3response);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixXPIDPatientLinkT.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixXPIDPatientLinkT.processMessage: adapting V2 response...");
			processMessage = v2response;
		} catch (Throwable e1) {
			log_message.error(CommandUtils.currentTime()
					+ ":[ERROR]PixXPIDPatientLinkT.processMessage", e1);
			MakeACKError makeACKError = new MakeACKError(in, e1);
			processMessage = makeACKError.execute();
		}
		return processMessage;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE XPID LINK";
	}
}
