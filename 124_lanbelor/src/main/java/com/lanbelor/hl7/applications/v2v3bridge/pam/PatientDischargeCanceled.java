/*
 * Turns an incoming HL7 v2 discharge-cancel message into an inpatient discharge-cancelled HL7 v3
 * interaction and answers with a v2 acknowledgement. After completing the PID-3 and PV1-19
 * identifier domains and setting the visit identifier, execute maps every message with
 * InpatientEncounterDischargeCancelledMapper and sends it with inpatientDischargeCanceledSend. The
 * PV1 patient class is not read, so every message takes this single path. The v3 acknowledgement
 * is converted back to v2, and any Throwable yields an error ACK.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterDischargeCancelledMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientDischargeCanceled extends BridgeApplication {
	/**
	 * A mapper instance is created per handler in the constructor and given the base class's
	 * mapper configuration.
	 */
	private InpatientEncounterDischargeCancelledMapper inpatientMapper = null;

	public PatientDischargeCanceled(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		super(deviceConfiguration);
		// This runs after super returns, so getMapperConfiguration is called on a fully
		// constructed base class.
		this.inpatientMapper = new InpatientEncounterDischargeCancelledMapper();
		this.inpatientMapper.setMapperConfiguration(getMapperConfiguration());
	}

	@Override
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message,
			Element[] assertions) throws ApplicationException {
		try {
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage start");	
			PRPAIN402007UV02 pamInput = null;
			MCCIIN000002UV01 pamOutput = null;
			// Timing starts before consumer setup, so the conversion time logged next includes
			// that setup.
			long startTime = System.currentTimeMillis();
			PamV3Consumer pamConsumer = new PamV3Consumer();
			setConsumerConnection(pamConsumer, log_message, assertions);
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage: URL Configured to:"+pamConsumer.getEndpoint().toExternalForm());
			pamInput = map_v2v3(in, updatableFields, InpatientEncounterDischargeCancelledMapper.class);
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
			startTime = System.currentTimeMillis();
			pamOutput = pamConsumer.inpatientDischargeCanceledSend(pamInput);
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage: V3 Patient Encounter Consumer call end in "+(System.currentTimeMillis()-startTime)+" ms");
			startTime = System.currentTimeMillis();
			Message v2Response = AcknowledgementMapper.map_v3v2(pamOutput, in.getVersion());
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
			log_message.info(CommandUtils.currentTime()+":[OK]InpatientDischargeCanceled.processMessage: adapting V2 response");			
			return v2Response;
		} catch (Throwable th) {
			log_message.error(CommandUtils.currentTime()+":[ERROR]InpatientDischargeCanceled.processMessage", th);
			// Any failure in the steps above, including endpoint setup, returns an error ACK built
			// from the incoming message.
			return new MakeACKError(in, th).execute();
		}
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE DISCHARGE CANCELLED";
	}

}
