/*
 * Handles the cancellation of a scheduled admission. After the patient and visit identifiers of
 * the incoming V2 message are completed, the message is mapped to a V3 scheduled admission
 * cancelled interaction and sent through a PAM V3 consumer. The V3 acknowledgement is then mapped
 * back to a V2 message of the incoming version. Unlike the pre-admit handler, no copy goes to the
 * local PIX listener first. Failures are logged and answered with an error acknowledgement built
 * from the incoming message.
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
import com.lanbelor.hl7v3.mapping.v2v3.pam.ScheduledInpatientAdmissionCancelledMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientPreAdmitCancelled extends BridgeApplication
{

    public PatientPreAdmitCancelled( DeviceConfiguration deviceConfiguration )
            throws ApplicationException
    {
        super( deviceConfiguration );
    }

    @Override
    public Message execute( Message in, List<Pair<String, String>> updatableFields,
            STL log_message, Element[] assertions ) throws ApplicationException
    {
        try
        {
            // Runs on the incoming message before mapping, PID-3 domains first and PV1-19 last,
            // with the visit identifier set in between, so the mapper sees whatever these calls
            // change.
            completeDomains( in, "PID", 3, true, log_message );
            setVisitIdentifier( in );
            completeDomains( in, "PV1", 19, false, log_message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage start" );

            // startTime is taken before the consumer is connected, so the conversion time logged
            // below includes that setup as well as the mapping.
            long startTime = System.currentTimeMillis();

            PamV3Consumer consumer = new PamV3Consumer();
            setConsumerConnection( (V3Client)consumer, log_message, assertions );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage: URL Configured to:"
                    + consumer.getEndpoint().toExternalForm() );

            PRSCIN020101UV01 v3message = map_v2v3( in, updatableFields,
                    ScheduledInpatientAdmissionCancelledMapper.class );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage: incoming V2 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            // Each timed step takes startTime again, so every later log line reports only its own
            // step.
            MCCIIN000002UV01 v3response = consumer.scheduledInpatientAdmissionCanceledSend( v3message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage: V3 Patient Encounter Consumer call ends in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            Message v2response = AcknowledgementMapper.map_v3v2( v3response, in.getVersion() );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage: outgoing V3 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmitCancelled.processMessage: adapting V2 response" );

            return v2response;
        }
        catch ( Throwable e )
        {

            log_message.error(
                    CommandUtils.currentTime() + ":[ERROR]PatientPreAdmitCancelled.processMessage",
                    e );
            // On any Throwable the sender gets the MakeACKError result built from the incoming
            // message, rather than an exception.
            return new MakeACKError( in, e ).execute();
        }

    }

    @Override
    protected String getAction()
    {
        return "HL7 BRIDGE ENCOUNTER";
    }

}
