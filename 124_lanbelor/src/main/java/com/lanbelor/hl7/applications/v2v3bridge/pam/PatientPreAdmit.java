/*
 * Handles a pre-admission V2 message in two stages. After its patient and visit identifiers are
 * completed, the message is first forwarded as is to a V2 listener on localhost port 2900. Only
 * when that reply's MSA-1 is not an error or reject code is the message mapped to a V3 scheduled
 * inpatient admission and sent through a PAM V3 consumer. The V3 acknowledgement is then mapped
 * back into a V2 message of the incoming version and returned. A failure at any step is logged and
 * answered with an error acknowledgement built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.Util;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientAdmissionScheduledMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientPreAdmit extends BridgeApplication
{

    public PatientPreAdmit( DeviceConfiguration deviceConfiguration ) throws ApplicationException
    {
        super( deviceConfiguration );
    }

    @Override
    public Message execute( Message in, List<Pair<String, String>> updatableFields,
            STL log_message, Element[] assertions ) throws ApplicationException
    {
        try
        {
            // These calls run on the incoming message before anything is sent: PID-3 domains
            // first, then setVisitIdentifier, then PV1-19 domains. Whatever they change in the
            // message is what both the forward and the V3 mapping see.
            completeDomains( in, "PID", 3, true, log_message );
            setVisitIdentifier( in );
            completeDomains( in, "PV1", 19, false, log_message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage start" );

            long startTime = System.currentTimeMillis();

            PamV3Consumer consumer = new PamV3Consumer();
            // The consumer is connected before the PIX forward even though it is only used
            // afterwards, so if the connection setup fails, the handler stops before any message
            // leaves.
            setConsumerConnection( (V3Client)consumer, log_message, assertions );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: URL Configured to:"
                    + consumer.getEndpoint().toExternalForm() );
            Message pixResponse = Util.sendAndReceiveV2Message( in, "localhost", 2900, log_message );
            // This elapsed time also includes the consumer setup done after startTime was taken.
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: Forward to PIX ends in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );
            // An error or reject code in MSA-1 (AE, AR, CE or CR) stops processing. Any other code
            // continues to the V3 step.
            // The exception ends in the catch below, so the V3 consumer is never called.
            String pixAckCode = Terser.get( (Segment)pixResponse.get( "MSA" ), 1, 0, 1, 1 );
            if ( "AE".equals( pixAckCode ) || "AR".equals( pixAckCode )
                    || "CE".equals( pixAckCode ) || "CR".equals( pixAckCode ) )
            {
                throw new Exception(
                        "An error occured when forwarding the encounter message to the PIX Manager" );
            }
            startTime = System.currentTimeMillis();

            // The mapper class chooses the V3 interaction, and updatableFields is passed through
            // to the base class mapping.
            PRPAIN412001UV02 v3message = map_v2v3( in, updatableFields,
                    InpatientAdmissionScheduledMapper.class );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: incoming V2 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            MCCIIN000002UV01 v3response = consumer.inpatientAdmissionScheduledSend( v3message );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: V3 Patient Encounter Consumer call ends in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            startTime = System.currentTimeMillis();
            // The V2 reply takes the version of the incoming message rather than a fixed one.
            Message v2response = AcknowledgementMapper
                    .map_v3v2( v3response, in.getVersion() );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: outgoing V3 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientPreAdmit.processMessage: adapting V2 response" );

            return v2response;
        }
        catch ( Throwable e )
        {

            log_message.error( CommandUtils.currentTime() + ":[ERROR]PatientPreAdmit.processMessage",
                    e );
            // Because Throwable is caught, a rejected PIX forward and any mapping or transport
            // error all end in the same error acknowledgement.
            return new MakeACKError( in, e ).execute();
        }

    }

    @Override
    protected String getAction()
    {
        return "HL7 BRIDGE ENCOUNTER";
    }
}
