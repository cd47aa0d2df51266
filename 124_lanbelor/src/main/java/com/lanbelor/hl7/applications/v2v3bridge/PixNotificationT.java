/*
 * Converts an HL7 v2 patient update into a v3 PRPA_IN201302UV02 record-revised notification, sends
 * it through a PixV3NotificationConsumer, and maps the v3 acknowledgement back to a v2 ACK. Unlike
 * the other bridge applications in this package shown here, it does not call completeDomains, so
 * PID identifiers are mapped as they arrive. Any failure yields an error ACK from MakeACKError.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3NotificationConsumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordRevisedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementNotificationMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PixNotificationT extends BridgeApplication {

	public PixNotificationT(DeviceConfiguration deviceConfiguration)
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
								+ ":[OK]PixNotificationT.processMessage start");
				// This startTime covers only the mapping step; it is reset before the send and
				// again before the response mapping.
				long startTime = System.currentTimeMillis();
				PRPAIN201302UV02 v3message = (PRPAIN201302UV02) map_v2v3(
						in,
						updatableFields,
						RecordRevisedMapper.class);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixNotificationT.processMessage: incoming V2 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				
				// The consumer is created only after mapping succeeds, so a mapping failure
				// reaches the catch before any connection setup.
				PixV3NotificationConsumer consumer = new PixV3NotificationConsumer();
				this.setConsumerConnection(consumer, log_message, assertions);
				
				log_message.info(CommandUtils.currentTime()
						+ ":[OK]PixNotificationT.processMessage: sending message to:"+consumer.getEndpoint().toExternalForm());
				startTime = System.currentTimeMillis();
				
				MCCIIN000002UV01 v3response = consumer
						.recordRevisedNotificationSend(v3message);

				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixNotificationT.processMessage: V3 Pix Manager call end in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				startTime = System.currentTimeMillis();
				// Uses the inherited map_v3v2 with AcknowledgementNotificationMapper, rather than
				// the static AcknowledgementMapper call used by the record-added and delete paths.
				ret = map_v3v2(v3response,
						AcknowledgementNotificationMapper.class);
				// HL7v3 response ACK-v3 is converted to ACK-v2 INBOUND
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixNotificationT.processMessage: outgoing V3 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");

				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PixNotificationT.processMessage: adapting V2 response");

			 
			
		} catch (Throwable e1) {
			log_message
					.error(CommandUtils.currentTime()
							+ ":[ERROR]PixNotificationT.processMessage", e1);
			
			ret = new MakeACKError(in, e1).execute();
			
		}
		return ret;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE NOTIFICATION";
	}
	
	
	
}
