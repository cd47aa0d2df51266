/*
 * Turns an incoming HL7 v2 admit-cancel message into an encounter-nullified HL7 v3 interaction and
 * answers with a v2 acknowledgement. After completing identifier domains in PID-3 and PV1-19 and
 * setting the visit identifier, execute reads the PV1 patient class and configures a
 * PamV3Consumer. It then maps and sends through the nullified mapper and send method for that
 * class. Unlike the admit handler, there is no forward to a local v2 listener. The v3
 * acknowledgement is mapped back to a v2 message, and any Throwable yields an error ACK built from
 * the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.GetPV1PatientClass;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.applications.v2v3bridge.command.NoPatientClassFoundException;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.AmbulatoryEncounterNullifiedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.EmergencyEncounterNullifiedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterEventNullifiedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientAdmitRegisterCanceled extends BridgeApplication {

	public PatientAdmitRegisterCanceled(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		super(deviceConfiguration);
	}


	@Override
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message,
			Element[] assertions) throws ApplicationException {
		try {
			// Identifier completion runs before the patient class is read and before any mapping.
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage start");	
			// The class is read before the consumer is configured, so if the lookup throws, the
			// error ACK is returned without any endpoint setup.
			String patientClass = new GetPV1PatientClass(in, log_message).execute();
			// Each patient class has its own v3 message type, so there is one typed input per
			// branch, and only the one for the matched class is filled.
			PRPAIN402006UV02 pamInput = null;
			PRPAIN401006UV02 pamInput2 = null;
			PRPAIN403006UV02 pamInput3 = null;
			MCCIIN000002UV01 pamOutput = null;
			// The clock starts before the consumer is created, so the conversion time logged in a
			// branch includes consumer setup as well as mapping.
			long startTime = System.currentTimeMillis(); 
			PamV3Consumer pamConsumer = new PamV3Consumer();
			setConsumerConnection(pamConsumer, log_message, assertions);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: URL Configured to:"+pamConsumer.getEndpoint().toExternalForm());
			if ("I".equals(patientClass)) {
				pamInput = map_v2v3(in, updatableFields, InpatientEncounterEventNullifiedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.inpatientEncounterEventNullifiedSend(pamInput);
			} else if("O".equals(patientClass)) {
				pamInput2 = map_v2v3(in,updatableFields, AmbulatoryEncounterNullifiedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.ambulatoryEncounterNullifiedSend(pamInput2);
			} else if("E".equals(patientClass)) {
				pamInput3 = map_v2v3(in,updatableFields, EmergencyEncounterNullifiedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.emergencyEncounterNullifiedSend(pamInput3);
			} else if(!"P".equals(patientClass)) {
				throw new NoPatientClassFoundException("NO VALID PATIENT CLASS FOUND");
			}
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: V3 Patient Encounter Consumer call end in "+(System.currentTimeMillis()-startTime)+" ms");
			startTime = System.currentTimeMillis();
			Message v2Response = AcknowledgementMapper.map_v3v2(pamOutput, in.getVersion());
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegisterCanceled.processMessage: adapting V2 response");			
			return v2Response;
		} catch (Throwable th) {
			log_message.error(CommandUtils.currentTime()+":[ERROR]PatientAdmitRegisterCanceled.processMessage", th);
			return new MakeACKError(in, th).execute();
		}
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE REGISTRATION CANCELLED";
	}

}
