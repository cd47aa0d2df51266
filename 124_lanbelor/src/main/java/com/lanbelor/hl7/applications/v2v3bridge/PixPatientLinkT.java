/*
 * Forwards an HL7 v2 message to a v3 identifier service as a PRPA_IN201304UV02 built by
 * PatientLinkMapper. execute completes domains on the first PID segment found, sends the mapped
 * message via duplicatesResolvedSend on a PixV3Consumer, and converts the v3 acknowledgement with
 * map_v3v2_5. Failures are logged and turned into an error ACK.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.SegmentFinder;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.PatientLinkMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PixPatientLinkT extends BridgeApplication {

	public PixPatientLinkT(DeviceConfiguration deviceConfiguration)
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
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixPatientLinkT.processMessage start");
				// This startTime also covers domain completion and connection setup, so the
				// conversion time logged after mapping includes those steps.
				long startTime = System.currentTimeMillis();
				
				// SegmentFinder searches through the message structure, so the PID is found even
				// when it sits inside a group; findSegment with repetition 0 returns the first
				// PID.
				SegmentFinder finder = new SegmentFinder(in);
				// Only that first PID is completed; any other PID in the message reaches the
				// mapper as received.
				completeDomains(finder.findSegment("PID", 0), 3, true, log_message);
				
				
				completeDomains(finder.findSegment("PID", 0), 3, true, log_message);
				
				PixV3Consumer consumer = new PixV3Consumer();
				this.setConsumerConnection(consumer, log_message, assertions);
				
				log_message.info(CommandUtils.currentTime()
						+ ":[OK]PixPatientLinkT.processMessage: sending message to:"+consumer.getEndpoint().toExternalForm());
				PRPAIN201304UV02 v3message = (PRPAIN201304UV02) map_v2v3(
						in,
						updatableFields,
						PatientLinkMapper.class);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixPatientLinkT.processMessage: incoming V2 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				startTime = System.currentTimeMillis();
				MCCIIN000002UV01 v3response = (MCCIIN000002UV01) consumer
						.duplicatesResolvedSend(v3message);

				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixPatientLinkT.processMessage: V3 Pix Manager call end in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				startTime = System.currentTimeMillis();
				// Unlike the admit and delete paths, no version is taken from the incoming
				// message; map_v3v2_5 is called with the v3 response only.
				ret = AcknowledgementMapper
						.map_v3v2_5(v3response);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixPatientLinkT.processMessage: outgoing V3 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");

				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixPatientLinkT.processMessage: adapting V2 response...");

			
		} catch (Throwable e1) {
			log_message
					.error(CommandUtils.currentTime()
							+ ":[ERROR]PixPatientLinkT.processMessage", e1);
			ret = new MakeACKError(in, e1).execute();
			}
		return ret;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE LINK";
	}
	
	
	
}
