/*
 * Turns an HL7 v2.x merge message into a PIX V3 duplicates resolved request (PRPA_IN201304UV02),
 * sends it through a PixV3Consumer and maps the V3 acknowledgement back to a v2 message in the
 * incoming message's version. execute runs completeDomains on PID-3 and MRG-1, configures the
 * consumer with setConsumerConnection, maps with DuplicatesResolvedMapper, calls
 * duplicatesResolvedSend and maps the reply with AcknowledgementMapper. A Throwable at any step is
 * logged and answered with an error ACK built from the incoming message, so the caller gets a
 * reply instead of an exception.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.DuplicatesResolvedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Receives an HL7 v2.x merge message and sends a PIX V3 duplicates resolved message
 * to the Patient Identifier Cross-reference Manager.
 */

public class PixPatientMergeT extends BridgeApplication {


    /**
     * This class initializes itself using the given configuration.
     *
     * @param configuration The software configuration for the v2v3 Bridge.
     * @throws ApplicationException if the application can not be instantiated according to the supplied configuration.
     */
    public PixPatientMergeT(DeviceConfiguration configuration) throws ApplicationException {
        // This class declares no fields, so all configuration handling is whatever
        // BridgeApplication does with the given configuration.
        super(configuration);
    }

    /**
     * The steps must run in this order: domains are completed on incoming before mapping, so the
     * mapper works on the message after those calls, and the consumer is configured before its
     * endpoint is logged or used. Each timed stage logs its elapsed milliseconds.
     */
    public Message execute(Message incoming, List<Pair<String, String>> parameters, STL log_message, Element[] tlsInfo) throws ApplicationException {
        try {
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage start");

            //PID Patient Identifier List
            completeDomains(incoming, "PID", 3, true, log_message);
            //MRG Prior Patient Identifier List
            completeDomains(incoming, "MRG", 1, true, log_message);

            PixV3Consumer v3consumer = new PixV3Consumer();
            setConsumerConnection(v3consumer,log_message,tlsInfo);

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage: sending message to:" + v3consumer.getEndpoint().toExternalForm());

            // cto marks the start of each timed stage and is reset before the next one; if it
            // reads 1200 here and 1245 after mapping, the log shows 45 ms.
            long cto = System.currentTimeMillis();
            // The cast holds only while DuplicatesResolvedMapper yields PRPA_IN201304UV02; any
            // other type throws ClassCastException, which the catch below turns into an error ACK.
            PRPAIN201304UV02 inv3 = (PRPAIN201304UV02)super.map_v2v3(incoming, parameters, DuplicatesResolvedMapper.class);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            MCCIIN000002UV01 outv3 = v3consumer.duplicatesResolvedSend(inv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage: V3 Pix Manager call end in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            // The version string of the incoming message is passed in, so the acknowledgement is
            // built for the same v2 version the sender used.
            Message outv2 = AcknowledgementMapper.map_v3v2(outv3, incoming.getVersion());
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientMergeT.processMessage: adapting V2 response");

            return outv2;

        } catch (Throwable e) {
            // Catching Throwable sends mapping, transport and even Error failures here; the
            // failure is logged with its stack trace and the error ACK is returned as a normal
            // result.
            log_message.error(CommandUtils.currentTime() +":[ERROR]PixPatientMergeT.processMessage", e);
            return new MakeACKError(incoming, e).execute();
        }
    }

    /**
     * Fixed action label naming this handler as the merge operation.
     */
    protected String getAction() {
        return "HL7 BRIDGE MERGE";
    }

}
