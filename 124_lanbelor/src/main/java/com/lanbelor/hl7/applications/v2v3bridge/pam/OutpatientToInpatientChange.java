/*
 * Turns an HL7 v2 change from outpatient to inpatient into two V3 patient-encounter notifications,
 * sent in order over one PamV3Consumer. The first is ambulatory encounter completed
 * (PRPA_IN401003UV02), then inpatient encounter started (PRPA_IN402001UV02), both mapped from the
 * same prepared message and updatable fields. The second goes out only when MSA-1 in the v2
 * acknowledgement of the first is AA or CA; otherwise that acknowledgement is returned. The
 * acknowledgement of the second, in the received message's HL7 version, is the result, and any
 * Throwable yields a MakeACKError acknowledgement.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.AmbulatoryEncounterCompletedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterStartedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class OutpatientToInpatientChange extends BridgeApplication {

	public OutpatientToInpatientChange(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	@Override
	public Message execute(Message in,
			List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions)
			throws ApplicationException {
		Message processMessage;
		try {
			// The received message is changed in place before mapping: PID-3 domains first, then
			// setVisitIdentifier, then PV1-19 domains, so both mappings read the same prepared
			// message.
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);

			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage start");
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: sending an ambulatory Encounter Completed message");
			// startTime is taken before the consumer is built and configured, so the first
			// conversion time also covers that setup.
			long startTime = System.currentTimeMillis();
			PamV3Consumer consumer = new PamV3Consumer();
			setConsumerConnection((V3Client) consumer, log_message, assertions);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: URL Configured to:"
							+ consumer.getEndpoint().toExternalForm());
			PRPAIN401003UV02 outpatientMessage = map_v2v3(in, updatableFields,
					AmbulatoryEncounterCompletedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			MCCIIN000002UV01 v3response = consumer
					.ambulatoryEncounterCompletedSend(outpatientMessage);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: V3 Patient Encounter Supplier call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			Message outpatientAck = AcknowledgementMapper.map_v3v2(v3response,
					in.getVersion());
			String outpatientAckCode = new Terser(outpatientAck).get("/.MSA-1");
			// A missing MSA-1 (null) fails both equals tests, so it stops the flow here just as
			// AE, AR or any other code apart from AA and CA does.
			if (!"AA".equals(outpatientAckCode) && !"CA".equals(outpatientAckCode)) {
				log_message
						.error(CommandUtils.currentTime()
								+ ":[ERROR]OutpatientToInpatientChange.processMessage: ambulatory Encounter Completed not acknowledged: "
								+ outpatientAckCode);
				// Returning here sends no inpatient message, and the ambulatory completion already
				// sent is not reversed.
				return outpatientAck;
			}
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: sending an inpatient Encounter Started message");
			startTime = System.currentTimeMillis();
			PRPAIN402001UV02 inpatientMessage = map_v2v3(in, updatableFields,
					InpatientEncounterStartedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			// The same consumer and endpoint serve both calls, and this reply replaces the first
			// acknowledgement in v3response.
			v3response = consumer.inpatientEncounterStartedSend(inpatientMessage);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: V3 Patient Encounter Consumer call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			Message v2response = AcknowledgementMapper.map_v3v2(v3response,
					in.getVersion());
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]OutpatientToInpatientChange.processMessage: adapting V2 response");
			processMessage = v2response;
		} catch (Throwable e1) {
			log_message
					.error(CommandUtils.currentTime()
							+ ":[ERROR]OutpatientToInpatientChange.processMessage", e1);
			MakeACKError makeACKError = new MakeACKError(in, e1);
			processMessage = makeACKError.execute();
		}
		return processMessage;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE OUTPATIENT TO INPATIENT";
	}
}
