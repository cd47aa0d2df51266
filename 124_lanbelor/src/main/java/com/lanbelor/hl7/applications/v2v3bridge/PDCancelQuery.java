/*
 * Bridges a v2 PDQ query-cancel request to the v3 query-cancel service. execute configures a PDQ
 * client from the device settings, maps the inbound message to a v3 cancel, sends it, and maps the
 * acknowledgement back to v2, logging the time of each step. A failure in any of these steps is
 * logged and answered with a v2 PDQ error response built from the inbound message rather than
 * thrown.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakePdqRSPError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pdq.FindCandidatesQueryCancelMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pdq.CancelQueryResponseMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PDCancelQuery extends BridgeApplication {

	public PDCancelQuery(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		super(deviceConfiguration);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions) throws ApplicationException {
		Message v2response = null;
		try {
			
			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage start");

			PdqV3Consumer consumer = new PdqV3Consumer();
			setConsumerConnection(consumer, log_message, assertions);
			
			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage: URL Configured to:"+consumer.getEndpoint().toExternalForm());
			
			// startTime is reset after each step, so each log line reports only that step's
			// duration.
			long startTime = System.currentTimeMillis();
			
			// MAP V2 TO V3
			
			QUQIIN000003UV01Type v3message = map_v2v3(in, updatableFields, FindCandidatesQueryCancelMapper.class);
			
			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage: incoming V2 message converted in "+(System.currentTimeMillis() - startTime)+" ms");
			startTime = System.currentTimeMillis();
			
			MCCIIN000002UV01 v3response = consumer.activateQueryCancelSend(v3message);

			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage: V3 Pix Manager call end in "+(System.currentTimeMillis() - startTime)+" ms");
			startTime = System.currentTimeMillis();
			
			v2response = map_v3v2(v3response, CancelQueryResponseMapper.class);
			
			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis() - startTime)+" ms");
			log_message.info(CommandUtils.currentTime()+":[OK]PDCancelQuery.processMessage: adapting V2 response");

			
			return v2response;
			
		} catch (Throwable e1) {
			log_message.error(CommandUtils.currentTime()+":[ERROR]PDCancelQuery.processMessage", e1);
			// The error reply is returned like a normal reply, so processMessage also stamps its
			// header from the inbound message.
			return new MakePdqRSPError(in, e1).execute();
		}
	}

	@Override
	protected String getAction() {
		// Used as the action of the transaction log and as the prefix of the request and response
		// log descriptions.
		return "HL7 BRIDGE PDQ Cancel QUERY";
	}

}
