/*
 * Handles a cancelled patient transfer; PEConsumer routes ADT_A12 here. The incoming v2 message
 * first has its PID-3 and PV1-19 domains completed and its visit identifier set. It is then mapped
 * to a V3 PRPAIN302012UV02 request and sent through a PamV3Consumer. The V3 acknowledgement that
 * comes back is mapped into a v2 reply. Any failure along the way is logged, and the caller gets
 * an error ACK built from the original message instead.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.PatientLocationChangedCancelledMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientTransferCancelled extends BridgeApplication
{
public PatientTransferCancelled( final DeviceConfiguration deviceConfiguration ) throws ApplicationException
{
	super( deviceConfiguration );
}


@SuppressWarnings("unchecked")
public Message execute( final Message in, final List< Pair< String, String > > updatableFields, final STL log_message, final Element[] assertions ) throws
		ApplicationException
{
	try
	{
		// These three calls change the incoming message in place. They must run before map_v2v3 so
		// that the mapper reads the completed PID-3 and PV1-19 values.
		completeDomains(in, "PID", 3, true, log_message);
		setVisitIdentifier( in );
		completeDomains(in, "PV1", 19, false, log_message);

		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage start" );
		long startTime = System.currentTimeMillis();
		//Build the consumer
		final PamV3Consumer consumer = new PamV3Consumer();
		// The connection, including the caller's assertions, is set before the endpoint is read
		// for logging and before the send, since both depend on it.
		setConsumerConnection( ( V3Client ) consumer, log_message, assertions );
		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage: URL Configured to:" +
				consumer.getEndpoint().toExternalForm() );
		
		//Convert the V2 message into V3
		final PRPAIN302012UV02 v3message = map_v2v3(in, updatableFields, PatientLocationChangedCancelledMapper.class);
		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage: incoming V2 message converted in " +
				( System.currentTimeMillis() - startTime ) + " ms" );
		//Invoke the consumer
		startTime = System.currentTimeMillis();
		final MCCIIN000002UV01 v3response =  consumer.patientLocationChangeCancelledSend( v3message );
		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage: V3 Patient Encounter Consumer call ends in " +
				( System.currentTimeMillis() - startTime ) + " ms" );
		//Transform the V3 response into V2
		startTime = System.currentTimeMillis();
		// The reply is built in the same v2 version as the incoming message, so a client that sent
		// one version gets its acknowledgement back in that version.
		final Message v2response = AcknowledgementMapper.map_v3v2( v3response, in.getVersion() );
		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage: outgoing V3 message converted in " +
				( System.currentTimeMillis() - startTime ) + " ms" );
		log_message.info( CommandUtils.currentTime() + ":[OK]PatientTransferCancelled.processMessage: adapting V2 response" );
		return v2response;
	} catch ( final Throwable e ) {
		log_message.error( CommandUtils.currentTime() + ":[ERROR]PatientTransferCancelled.processMessage", e );
		return new MakeACKError( in, e ).execute();
	}
}


/**
 * Label under which the base class identifies this handler.
 */
@Override
protected String getAction()
{
	return "HL7 BRIDGE PATIENT TRANSFER CANCELLED";
}
}
