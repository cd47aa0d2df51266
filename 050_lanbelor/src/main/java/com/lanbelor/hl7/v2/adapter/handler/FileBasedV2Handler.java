/*
 * Builds an HL7 v2 response from a message stored in a file rather than from the request content.
 * The file is read, parsed with HAPI, given a fresh MSH-7 timestamp and MSH-10 control ID, and,
 * unless disabled, addressed back to the request's sender by copying its MSH-3..6 crosswise; the
 * result is stored as the transaction's response.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;

public class FileBasedV2Handler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {
        try {
            trans.stl().info(CommandUtils.currentTime() + ":" + "Generating Response Message");
            // Lines are joined with carriage returns because HL7 v2 pipe encoding separates
            // segments with CR; readAllLines drops the file's own line endings.
            Message msg = new PipeParser().parse(
                    Files.readAllLines(Paths.get(handler().getAttrVal("hl7FilePath"))).
                            stream().collect(Collectors.joining("\r")));

            SegmentFinder finder = new SegmentFinder(msg);
            Segment MSH = finder.findSegment("MSH", 0);
            // Indices are field, repetition, component, subcomponent; stamping here gives each
            // returned copy its own send time and control ID instead of the file's.
            Terser.set(MSH, 7, 0, 1, 1, CommonTS.toHl7TSFormat(new GregorianCalendar()));
            Terser.set(MSH, 10, 0, 1, 1, Hl7V2MsgIDGenerator.instance().createNewMsgID());


            // Defaults to true, so the swap happens when the attribute is absent.
            if (handler().getAttrValBool("alignToRequest", true)) {
                finder = new SegmentFinder(trans.data().rqMsg());
                Segment inMSH = finder.findSegment("MSH", 0);

                // swap sending and receiving application/facility of the request
                Terser.set(MSH, 3, 0, 1, 1, Terser.get(inMSH, 5, 0, 1, 1));
                Terser.set(MSH, 4, 0, 1, 1, Terser.get(inMSH, 6, 0, 1, 1));

                Terser.set(MSH, 5, 0, 1, 1, Terser.get(inMSH, 3, 0, 1, 1));
                Terser.set(MSH, 6, 0, 1,1 , Terser.get(inMSH, 4, 0, 1, 1));
            }

            trans.stl().info(CommandUtils.currentTime() + ": Response Message Returned");
            trans.data().rspMsg(msg);

        } catch (Exception e) {
            // SExceptions pass through as they are; anything else, including I/O and parse
            // failures, is wrapped with the handler's configuration hierarchy.
            if (e instanceof SException) {
                throw (SException) e;
            }
            throw new SException(SExceptionInfo.GenericProcessingException,
                    "An error occured when registering the Patient", handler().buildCfgHierarchyInfo(), e);
        }

        return HandlerTerminationCondition.CONTINUE;
    }
}
