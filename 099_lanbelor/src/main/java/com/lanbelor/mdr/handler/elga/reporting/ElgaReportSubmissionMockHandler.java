/*
 * Mocks a report-submission endpoint. Every HTTP request gets a small JSON acknowledgement with a
 * fresh random ackID, and the handler chain then continues.
 */
package com.lanbelor.mdr.handler.elga.reporting;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.io.IOException;
import java.util.UUID;

public class ElgaReportSubmissionMockHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
        try {
            // getBytes() encodes the JSON with the platform default charset.
            trans.data().httpRsp().getOutputStream().write(createResponse().getBytes());
            trans.data().httpRsp().addHeader("Content-Type", "application/json");
        } catch (Throwable t) {
            // Any Throwable from writing, including Errors, is wrapped in an SException. Its
            // location is the request URL, then "/", then this handler's name.
            throw new SException(SExceptionInfoSoap.UnableToWriteToServletOutPutStream,
                    trans.data().httpRqContent().getRequestURL() + "/" + this.getName(), t);
        } finally {
            try {
                // The close runs even after a failed write. A failure here is only logged, so it
                // cannot replace the exception thrown above or the CONTINUE result.
                trans.data().httpRsp().getOutputStream().close();
            } catch (IOException e) {
                trans.stl().warn("Unable to close servlet output stream", e);
            }
        }
        return HandlerTerminationCondition.CONTINUE;
    }
    private static String createResponse() throws JSONException {
        JSONObject json = new JSONObject();
        // A new random UUID is made on each call, so separate acknowledgements carry different
        // ackIDs.
        json.put("ackID", UUID.randomUUID().toString());
        return json.toString();
    }
}
