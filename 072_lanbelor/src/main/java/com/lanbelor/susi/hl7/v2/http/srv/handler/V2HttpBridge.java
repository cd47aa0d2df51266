/*
 * Forwards an HL7 v2 message received as an HTTP request body to an HL7 v2 client, then writes the
 * client's reply back as the HTTP response body. execute checks the Content-Type, reads and parses
 * the body, and keeps the request's control ID from MSH-10. It then sends the message, parses the
 * reply and requires the reply's MSA-2 to match that ID before writing it. Bad input ends with a
 * plain-text 400, an unparsable reply with a plain-text 500, and a reply ID problem with a 500
 * plus an SException. The client is looked up in classLoaded, which must run before execute.
 */
package com.lanbelor.susi.hl7.v2.http.srv.handler;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.hl7.v2.llp.TmedLLPReader;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class V2HttpBridge extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

  private HL7V2Client v2Client;

  /**
   * Content types accepted in the request header; a request declaring any other type, such as
   * text/plain, gets a 400 whose body lists these.
   */
  private static final Set<String> SUPPPORTED_CONTENTTYPES = new HashSet<>();

  static {

    SUPPPORTED_CONTENTTYPES.add("x-application/hl7-v2+er7");
  }

  public V2HttpBridge() {

  }

  @Override
  public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
    try {
      trans.stl().startPart(this.getClass(), getName());
      String contentType = trans.data().httpRq().getHeader("Content-Type");
      // A request with no Content-Type header is not rejected and goes on to parsing.
      if (contentType != null && !SUPPPORTED_CONTENTTYPES.contains(contentType)) {
        trans.data().httpRsp().setStatus(400);
        trans.data().httpRsp().addHeader("Content-Type", "text/plain");
        try {
          trans.data().httpRsp().getOutputStream()
              .write(("Invalid Content-Type header, expected one of [" + String.join(",", SUPPPORTED_CONTENTTYPES) + "]")
                  .getBytes());
        } catch (IOException e) {
          throw new SException(SExceptionInfo.ErrorHandlingDidNotHappen, e.getMessage(), trans.location());
        }
        // Returns a stop condition instead of throwing, because the error response has already
        // been written.
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
      }
      trans.data().httpRsp().setHeader("Date", new Date().toString());
      trans.stl().debug("extracting payload from request");
      PipeParser pipeParser = new PipeParser();
      SusiHttpServer.SusiHttpInputData inputData = trans.data().inputData();
      byte[] payloadBytes = null;
      try {
        payloadBytes = inputData.data();
      } catch (IOException e) {
        trans.stl().error(e.getMessage(), e);
        trans.data().httpRsp().setStatus(500);
        // A body that cannot be read counts as a server-side failure: status 500 and an
        // SException, with no response body written here.
        throw new SException(SExceptionInfoSoap.HttpProcessingFailed, e.getMessage(), trans.location());
      }
      trans.stl().debug("parsing inputBytes into v2 Message object");
      Message msg = null;
      String msgString = null;
      try {
        TmedLLPReader tmedLLPReader = new TmedLLPReader(new ByteArrayInputStream(payloadBytes), trans.stl(), payloadBytes.length);
        // HL7 v2 separates segments with carriage returns, so line feeds are converted before
        // parsing; this converted string is also what gets forwarded.
        msgString = tmedLLPReader.read().replace("\n", "\r");
        msg = pipeParser.parse(msgString);
      } catch (IOException | LLPException | HL7Exception e) {
        trans.stl().error(e.getMessage(), e);
        trans.data().httpRsp().setStatus(400);
        trans.data().httpRsp().addHeader("Content-Type", "text/plain");
        try {
          trans.data().httpRsp().getOutputStream().write(e.getMessage().getBytes());
        } catch (IOException e1) {
          throw new SException(SExceptionInfo.ErrorHandlingDidNotHappen, e.getMessage(), trans.location());
        }
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
      }
      trans.stl().debug("creating Terser to obtain required values");
      Terser terser = new Terser(msg);
      String messageID;
      try {
        // MSH-10-1 is the message control ID; it is kept so the reply can be checked against it
        // later.
        messageID = terser.get("/MSH-10-1");
        trans.stl().info("messageId = " + messageID);
      } catch (HL7Exception e) {
        trans.stl().error(e.getMessage(), e);
        trans.data().httpRsp().setStatus(400);
        trans.data().httpRsp().addHeader("Content-Type", "text/plain");
        try {
          trans.data().httpRsp().getOutputStream().write(e.getMessage().getBytes());
        } catch (IOException e1) {
          throw new SException(SExceptionInfo.ErrorHandlingDidNotHappen, e.getMessage(), trans.location());
        }
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
      }
      // Forwards the normalized text rather than the parsed Message, and receives the reply as a
      // string.
      String rsp = v2Client.send(trans.stl(), msgString, false);
      Message msgRsp;
      try {
        // A reply that cannot be parsed is reported as a server failure: status 500, with the
        // parser message as plain text.
        msgRsp = pipeParser.parse(rsp);
      } catch (HL7Exception e) {
        trans.stl().error(e.getMessage(), e);
        trans.data().httpRsp().setStatus(500);
        trans.data().httpRsp().addHeader("Content-Type", "text/plain");
        try {
          trans.data().httpRsp().getOutputStream().write(e.getMessage().getBytes());
        } catch (IOException e1) {
          throw new SException(SExceptionInfo.ErrorHandlingDidNotHappen, e.getMessage(), trans.location());
        }
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
      }
      String msgID = null;
      try {
        // In an acknowledgement, MSA-2 echoes the control ID of the message being answered.
        msgID = new Terser(msgRsp).get("/MSA-2");
      } catch (HL7Exception e) {
        trans.data().httpRsp().setStatus(500);
        throw new SException(SExceptionInfoHL7V2Server.UnableToReadMsgIDFromResponse, e.getMessage(),
            handler().buildCfgHierarchyInfo(), e);
      }
      // A null or different MSA-2 means the reply does not belong to this request; both cases set
      // 500 and throw, so no reply body is written.
      if(msgID == null){
        trans.data().httpRsp().setStatus(500);
        throw new SException(SExceptionInfoHL7V2Server.MsgIDInResponseIsNull,
          "response message ID should be '" + messageID  + "' but is null", handler().buildCfgHierarchyInfo());
      }else{
        if(!msgID.equals(messageID)){
          trans.data().httpRsp().setStatus(500);
          throw new SException(SExceptionInfoHL7V2Server.WrongResponseMsgID,
            "expect '" + messageID + "' but but received :" + msgID, handler().buildCfgHierarchyInfo());
        }else{
          // Only a reply whose MSA-2 equals the request's control ID reaches the response body; a
          // failure while writing it is wrapped below as an SException.
          trans.stl().trace("received correct messageID '" + messageID + "' in response");
          //write response
          trans.data().httpRsp().getOutputStream().write(rsp.getBytes());
        }
      }
    } catch (SException e) {
      // SExceptions raised above pass through unchanged, so only other IOExceptions are wrapped.
      throw e;
    } catch (IOException e) {
      throw new SException(SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed, e.getMessage(), trans.location());
    } finally {
      // Runs on every exit from the try block, including the early returns and throws, so the part
      // opened by startPart is closed on each path.
      trans.stl().stopActPart();
    }
    // Reached only after the reply has been written.
    return HandlerTerminationCondition.CONTINUE;  	

  }

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    // v2Client is assigned only here, from the handler's configuration entry named V2_Client, and
    // execute relies on it being set.
    v2Client = (HL7V2Client) handler().getCINotNull("V2_Client");
  }

}
