/*
 * Turns an HL7 v2.x unlink message into a PIX V3 duplicates resolved request (PRPA_IN201304UV02)
 * built by PatientUnlinkMapper, sends it with duplicatesResolvedSend and maps the V3
 * acknowledgement back with AcknowledgementMapper.map_v3v2_5. Before mapping, the first PID
 * segment is located with a SegmentFinder and passed to completeDomains for PID-3, and the
 * consumer is configured through setConsumerConnection. A Throwable at any step is logged and
 * answered with an error ACK built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.SegmentFinder;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.PatientUnlinkMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Receives an HL7 v2.x unlink message and sends it to the PIX Manager
 * as a PIX V3 duplicates resolved message.
 */

public class PixPatientUnlinkT extends BridgeApplication {

    /**
     * This class initializes itself using the given configuration.
     *
     * @param configuration The software configuration for the v2v3 Bridge.
     * @throws ApplicationException if the application can not be instantiated according to the supplied configuration.
     */
    public PixPatientUnlinkT(DeviceConfiguration configuration) throws ApplicationException {
        super(configuration);
    }

    /**
     * The flow matches the merge handler except that domain completion works on a located segment
     * and the acknowledgement is mapped without the incoming version.
     */
    public Message execute(Message incoming, List<Pair<String, String>> parameters, STL log_message, Element[] tlsInfo) throws ApplicationException {
        try {
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage start");

            // cto starts before segment lookup, domain completion and consumer setup, so the
            // "converted in" time logged after mapping covers all of those as well as the mapping
            // itself.
            long cto = System.currentTimeMillis();
            // findSegment("PID", 0) returns the first PID repetition the finder reaches in the
            // message structure.
            SegmentFinder sf = new SegmentFinder(incoming);

            // Here completeDomains receives the PID segment itself rather than the message plus a
            // segment name, and no MRG segment is touched.
            completeDomains(sf.findSegment("PID", 0), 3,true, log_message);
            completeDomains(sf.findSegment("PID", 0), 3,true, log_message);

            PixV3Consumer v3consumer = new PixV3Consumer();
            setConsumerConnection(v3consumer,log_message,tlsInfo);

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage: sending message to:" + v3consumer.getEndpoint().toExternalForm());

            // The cast relies on PatientUnlinkMapper producing PRPA_IN201304UV02, the same request
            // type the merge handler sends.
            PRPAIN201304UV02 inv3 = (PRPAIN201304UV02)super.map_v2v3(incoming, parameters, PatientUnlinkMapper.class);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            MCCIIN000002UV01 outv3 = v3consumer.duplicatesResolvedSend(inv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage: V3 Pix Manager call end in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            // map_v3v2_5 takes no version argument, so unlike the merge and update handlers the
            // reply's version is not taken from the incoming message.
            Message outv2 = AcknowledgementMapper.map_v3v2_5(outv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUnlinkT.processMessage: adapting V2 response...");
            return outv2;

        } catch (Throwable e) {
            log_message.error(CommandUtils.currentTime() +":[ERROR]PixPatientUnlinkT.processMessage", e);
            // Any failure, including one while locating PID, is logged and turned into an error
            // ACK rather than propagated.
            return new MakeACKError(incoming, e).execute();
        }
    }

    /**
     * Fixed action label naming this handler as the unlink operation.
     */
    protected String getAction() {
        return "HL7 BRIDGE UNLINK";
    }
}
