/*
 * Turns an HL7 v2.x change patient id message into a PIX V3 duplicates resolved request
 * (PRPA_IN201304UV02) built by ChangePatientIDMapper and sends it with duplicatesResolvedSend.
 * Before mapping, completeDomains runs on PID-3 and on MRG-1, the prior identifier list, and the
 * consumer is configured with setConsumerConnection. The V3 acknowledgement is mapped back with
 * AcknowledgementMapper.map_v3v2_5, which takes no version from the incoming message. A Throwable
 * at any step is logged and answered with an error ACK built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.ChangePatientIDMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Receives an HL7 v2.x change patient id message and sends it to the PIX Manager
 * as a PIX V3 duplicates resolved message.
 */

public class PixPatientUpdateIdentifierT extends BridgeApplication {


    /**
     * This class initializes itself using the given configuration.
     *
     * @param configuration The software configuration for the v2v3 Bridge.
     * @throws ApplicationException if the application can not be instantiated according to the supplied configuration.
     */
    public PixPatientUpdateIdentifierT(DeviceConfiguration configuration) throws ApplicationException {
        super(configuration);
    }

    /**
     * Same order as the merge handler: complete domains, configure the consumer, map, send, then
     * map the acknowledgement.
     */
    public Message execute(Message incoming, List<Pair<String, String>> parameters, STL log_message, Element[] tlsInfo) throws ApplicationException {
        try {
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage start");

            // cto is taken before domain completion and consumer setup, so the first logged
            // duration includes both along with the mapping.
            long cto = System.currentTimeMillis();
            completeDomains(incoming, "PID", 3, true, log_message);
            //MRG Prior Patient Identifier List
            completeDomains(incoming, "MRG", 1, true, log_message);

            PixV3Consumer v3consumer = new PixV3Consumer();
            setConsumerConnection(v3consumer,log_message,tlsInfo);

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage: sending message to:" + v3consumer.getEndpoint().toExternalForm());

            // The cast requires ChangePatientIDMapper to return PRPA_IN201304UV02; another type
            // raises ClassCastException, which ends in the error ACK.
            PRPAIN201304UV02 inv3 = (PRPAIN201304UV02)super.map_v2v3(incoming, parameters, ChangePatientIDMapper.class);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            // The identifier change goes out through the same duplicatesResolvedSend call used for
            // merge and unlink; only the mapper that built inv3 differs.
            MCCIIN000002UV01 outv3 = v3consumer.duplicatesResolvedSend(inv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage: V3 Pix Manager call end in "+(System.currentTimeMillis()-cto) +" ms");

            cto = System.currentTimeMillis();
            // The reply is mapped with the version-less map_v3v2_5, as in the unlink handler.
            Message outv2 = AcknowledgementMapper.map_v3v2_5(outv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            log_message.info(CommandUtils.currentTime() +":[OK]PixPatientUpdateIdentifierT.processMessage: adapting V2 response...");
            return outv2;

        } catch (Throwable e) {
            log_message.error(CommandUtils.currentTime() +":[ERROR]PixPatientUpdateIdentifierT.processMessage", e);
            // Mapping, transport or acknowledgement failures all end here as a logged error and an
            // error ACK for the sender.
            return new MakeACKError(incoming, e).execute();
        }
    }

    /**
     * Fixed action label naming this handler as the identifier update operation.
     */
    protected String getAction() {
        return "HL7 BRIDGE UPDATE IDS";
    }

}
