/*
 * Forwards an HL7 v2 patient admit or registration message to a v3 identifier service and answers
 * with a v2 acknowledgement. execute fills PID-3 domains and maps the message to a
 * PRPA_IN201301UV02 with RecordAddedMapper. It sends that message with recordAddedSend through a
 * PixV3Consumer, then converts the v3 acknowledgement back using the version of the incoming
 * message.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientAdmitRegister extends BridgeApplication {

	public PatientAdmitRegister(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	public Message execute(
			Message in,
			List<Pair<String, String>> updatableFields,
			STL log_message, Element[] assertions) {
		Message ret = null;
		try {
			PixV3Consumer consumer = new PixV3Consumer();
			// The connection is configured before domain completion and mapping, so a connection
			// setup failure ends in the error ACK before any conversion work is done.
			this.setConsumerConnection(consumer, log_message, assertions);
			
			completeDomains(in, "PID", 3, true, log_message);
			/*
			 * send the PatientAdmitRegister's message to a Pix Manager that
			 * speaks only with HL7v3
			 */

			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PatientAdmitRegister.processMessage start");
			// startTime is reset before each stage, so each log line reports only that stage's
			// duration.
			long startTime = System.currentTimeMillis();
			PRPAIN201301UV02 v3message = (PRPAIN201301UV02) map_v2v3(
					in,
					updatableFields,
					RecordAddedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PatientAdmitRegister.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PatientAdmitRegister.processMessage: sending message to:"+consumer.getEndpoint().toExternalForm());
			
			startTime = System.currentTimeMillis();

			MCCIIN000002UV01 v3response = consumer
					.recordAddedSend(v3message);

			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PatientAdmitRegister.processMessage: V3 Pix Manager call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			
			// The request's v2 version is passed along so the mapper can build the ACK for that
			// version.
			ret = AcknowledgementMapper.map_v3v2 (v3response, in.getVersion());
			
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PatientAdmitRegister.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");

			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PatientAdmitRegister.processMessage: adapting V2 response");

		} catch (Throwable e1) {
			log_message
					.error(CommandUtils.currentTime()
							+ ":[ERROR]PatientAdmitRegister.processMessage",
							e1);
			
			ret = new MakeACKError(in, e1).execute();
		}
		return ret;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE FEED";
	}

}
