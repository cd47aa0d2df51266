/*
 * Logs every request a FHIR client sends and every response it receives. The verb, URI and status
 * go out at INFO level, and the bodies are added as DEBUG content under the labels "FHIR request"
 * and "FHIR response".
 */
package com.lanbelor.hsb.handler.http;

import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes each request of a FHIR client and its response to the transaction log.
 */
public class LoggingInterceptor implements IClientInterceptor
{
    private final STL stl;

    public LoggingInterceptor(STL stl) {
        this.stl = stl;
    }

    @Override
    public void interceptRequest(IHttpRequest theRequest) {
        stl.info("FHIR request: " + theRequest.getHttpVerbName() + " " + theRequest.getUri());
        try {
            // If reading the request body fails, the error is only logged as a warning and the
            // request still goes ahead.
            String body = theRequest.getRequestBodyFromStream();
            if (body != null)
                stl.addContent(STLLevel.DEBUG, new STLContentString(body, "FHIR request"));
        } catch (IOException e) {
            stl.warn("unable to read the FHIR request body", e);
        }
    }

    @Override
    public void interceptResponse(IHttpResponse theResponse) throws IOException {
        stl.info("FHIR response: " + theResponse.getStatus() + " " + theResponse.getStatusInfo());
        // buffered, so the client can still read the body
        theResponse.bufferEntity();
        // The buffered entity is decoded as UTF-8, and try-with-resources closes the stream that
        // was read. A null stream adds no content.
        try (InputStream in = theResponse.readEntity()) {
            if (in != null)
                stl.addContent(STLLevel.DEBUG, new STLContentString(new String(in.readAllBytes(), StandardCharsets.UTF_8), "FHIR response"));
        }
    }
}
