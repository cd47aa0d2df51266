/*
 * Turns an HL7 v2.x patient update message into a PIX V3 record revised request
 * (PRPA_IN201302UV02) built by RecordRevisedMapper and sends it with recordRevisedSend. Only PID-3
 * goes through completeDomains first, and the consumer is configured with setConsumerConnection.
 * The V3 acknowledgement is mapped back to a v2 message in the incoming message's version. A
 * Throwable at any step is logged and answered with an error ACK built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordRevisedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Receives an HL7 v2.x patient update message and sends a PIX V3 record revised message.
 */
public class PixPatientUpdateT extends BridgeApplication {


    /**
     * This class initializes itself using the given configuration.
     *
     * @param configuration The software configuration for the v2v3 Bridge.
     * @throws ApplicationException if the application can not be instantiated according to the supplied configuration.
     */
    public PixPatientUpdateT(DeviceConfiguration configuration) throws ApplicationException {
        super(configuration);
    }

    /**
     * Unlike the duplicates resolved handlers, this path sends a different request type and does
     * not complete an MRG segment.
     */
    public Message execute(Message incoming, List<Pair<String, String>> parameters, STL log_message, Element[] tlsInfo) throws ApplicationException {
        try {
            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage start");

            //PID Patient Identifier List
            completeDomains(incoming, "PID", 3, true, log_message);

            // cto is taken after domain completion, so the first logged duration covers consumer
            // setup and mapping but not completeDomains.
            long cto = System.currentTimeMillis();
            PixV3Consumer v3consumer = new PixV3Consumer();
            setConsumerConnection(v3consumer,log_message,tlsInfo);

            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage: sending message to:" + v3consumer.getEndpoint().toExternalForm());

            // The cast requires RecordRevisedMapper to return PRPA_IN201302UV02, the type
            // recordRevisedSend takes.
            PRPAIN201302UV02 inv3 = (PRPAIN201302UV02) super.map_v2v3(incoming, parameters, RecordRevisedMapper.class);
            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage: incoming V2 message converted in " + (System.currentTimeMillis() - cto) + " ms");

            cto = System.currentTimeMillis();
            MCCIIN000002UV01 outv3 = v3consumer.recordRevisedSend(inv3);
            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage: V3 Pix Manager call end in " + (System.currentTimeMillis() - cto) + " ms");

            cto = System.currentTimeMillis();
            // The incoming message's version is passed so the acknowledgement matches the sender's
            // v2 version.
            Message outv2 = AcknowledgementMapper.map_v3v2(outv3, incoming.getVersion());
            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage: outgoing V3 message converted in " + (System.currentTimeMillis() - cto) + " ms");

            log_message.info(CommandUtils.currentTime()+":[OK]PixPatientUpdateT.processMessage: adapting V2 response");
            return outv2;

        } catch (Throwable e1) {
            log_message.error(CommandUtils.currentTime()+":[ERROR]PixPatientUpdateT.processMessage", e1);
            // Every failure in the try block is logged and returned as an error ACK rather than
            // thrown.
            return new MakeACKError(incoming, e1).execute();
        }
    }

    /**
     * Fixed action label naming this handler as the patient update operation.
     */
    protected String getAction() {
        return "HL7 BRIDGE UPDATE";
    }

}
