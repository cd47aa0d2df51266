/*
 * Handles a patient transfer. The incoming V2 message has its patient and visit identifiers
 * completed and is mapped to a V3 patient location changed interaction. It is then sent through a
 * PAM V3 consumer, whose acknowledgement is mapped back to V2 in the incoming version and
 * returned. The flow matches the cancellation handler step for step; only the mapper, the consumer
 * call, the action label and the extra stack trace print differ.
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
import com.lanbelor.hl7v3.mapping.v2v3.pam.PatientLocationChangedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientTransfer extends BridgeApplication
{

    public PatientTransfer( DeviceConfiguration deviceConfiguration ) throws ApplicationException
    {
        super( deviceConfiguration );
    }

    @Override
    public Message execute( Message in, List<Pair<String, String>> updatableFields,
            STL log_message, Element[] assertions ) throws ApplicationException
    {
        try
        {
            // These calls run before the mapping below, so the mapper reads the message as they
            // leave it, in the same order as the other handlers.
            completeDomains( in, "PID", 3, true, log_message );
            setVisitIdentifier( in );
            completeDomains( in, "PV1", 19, false, log_message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage start" );

            // Timing starts before the consumer setup, so the logged conversion time covers the
            // connection as well.
            long startTime = System.currentTimeMillis();

            PamV3Consumer consumer = new PamV3Consumer();
            setConsumerConnection( (V3Client)consumer, log_message, assertions );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage: URL Configured to:"
                    + consumer.getEndpoint().toExternalForm() );

            PRPAIN302011UV02 v3message = map_v2v3(in, updatableFields, PatientLocationChangedMapper.class );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage: incoming V2 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            // The endpoint used here is the one set by setConsumerConnection and logged above.
            MCCIIN000002UV01 v3response = consumer.patientLocationChangedSend( v3message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage: V3 Patient Encounter Consumer call ends in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            Message v2response = AcknowledgementMapper.map_v3v2( v3response, in.getVersion() );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage: outgoing V3 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientTransfer.processMessage: adapting V2 response" );

            return v2response;
        }
        catch ( Throwable e )
        {
            // Unlike the other handlers, the stack trace is also printed to standard error in
            // addition to the log.
            e.printStackTrace();
            log_message.error( CommandUtils.currentTime() + ":[ERROR]PatientTransfer.processMessage",
                    e );
            return new MakeACKError( in, e ).execute();
        }

    }

    @Override
    protected String getAction()
    {
        // A distinct label from the other handlers, which return HL7 BRIDGE ENCOUNTER.
        return "HL7 BRIDGE PATIENT TRANSFER";
    }
}
