/*
 * Builds HAPI FHIR generic clients for one endpoint URL and one CustomFhirContext. Each client
 * gets the configured HTTP headers added to its requests, and every request and response is
 * written to an STL logger at DEBUG level. The context and URL come either from a FhirClient or
 * from a new context (R4 by default) with server validation switched off. The WSE constructor also
 * copies the endpoint's non-payload connection properties into httpHeaders and, for secure
 * endpoints, applies the client SSL config. The logging interceptor saves the URI and headers of
 * the most recent request from any client made here into finalEndpoint and exchangedHttpHeaders.
 */
package com.lanbelor.fhir;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.impl.GenericClient;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.hl7v3.clients.AuditClientConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FhirConsumer
{
    
//#############################################################################
//  PROPERTIES
//#############################################################################    
    protected URL endpoint;
    /**
     * Every client from createClient is built from this context, and setSSLConfiguration,
     * setEnconding and setValidationMode change it in place.
     */
    protected CustomFhirContext ctx;
//  audit support
    protected boolean auditEnabled = false;
    private AuditClientConfiguration auditConfiguration = null; 
    /**
     * Null means createClient registers no header interceptor. The interceptor reads this field on
     * each request, so it does not take a copy when the client is built.
     */
    protected Hashtable<String,String> httpHeaders = null;
    /**
     * Stays null until the first request passes through a logging interceptor, and each later
     * request overwrites it.
     */
    protected String finalEndpoint = null;
    protected Map<String,List<String>> exchangedHttpHeaders;     
    
    
//#############################################################################
//  CONSTRUCTORS
//#############################################################################    
    public FhirConsumer(FhirClient fhirClient) throws Exception
    {
        // The FhirClient's context is used as it is, so the NEVER validation mode set by the other
        // constructors is not applied here.
        this.ctx = fhirClient.getContext();
        this.endpoint = fhirClient.getEndpoint().URL();
        
        // Only headers are taken from the endpoint here; unlike the WSE constructor, no SSL
        // configuration is applied.
        setHTTPHeaders(fhirClient.getEndpoint());        
    }
    
    public FhirConsumer(
        WSE endpoint
    ) throws Exception
    {
        this(FhirVersionEnum.R4, endpoint.URL());
        
        // Runs after the delegated constructor, which sets only the context and URL and leaves
        // headers and SSL untouched.
        setHTTPHeaders(endpoint);    
        
        if( endpoint.isSecure() )
            setSSLConfiguration( endpoint.sslConfig(SSLConfigType.Client) );
    }
    
    public FhirConsumer(
        URL endpoint
    )
    {
        this(FhirVersionEnum.R4, endpoint );
    }
    
    public FhirConsumer(
        FhirVersionEnum version,
        URL endpoint
    )
    {
        this.ctx = new CustomFhirContext( version );
        // NEVER stops the client from checking the server's capability statement before it sends
        // its first request.
        this.ctx.getRestfulClientFactory().setServerValidationMode( ServerValidationModeEnum.NEVER);
        this.endpoint = endpoint;
    }
    
    public void setHttpHeaders(Hashtable<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }    

    
    public void setValidationMode(ServerValidationModeEnum validationMode)
    {
        this.ctx.getRestfulClientFactory().setServerValidationMode(validationMode);
    }    
    
    
    public boolean isAuditEnabled()
    {
        return auditEnabled;
    }
    
    
    public void setAuditEnabled(boolean auditEnabled)
    {
        this.auditEnabled = auditEnabled;
    }    
    
    
    public AuditClientConfiguration getAuditConfiguration() {
        return auditConfiguration;
    }

    
    public FhirContext getFhirContext(){
        return ctx;
    }
    
    
    public void setAuditConfiguration(AuditClientConfiguration auditConfiguration) {
        this.auditConfiguration = auditConfiguration;
    }
    
    
//#############################################################################
//  METHODS
//#############################################################################       
    public void setSSLConfiguration(SSLConfig sslConfiguration) throws Exception{
        ctx.setSSLContext( sslConfiguration );
    }    
    
    public void setEnconding(EncodingEnum encoding){
        ctx.setEncoding( encoding );
    }
    
    
    /**
     * Leaves httpHeaders unchanged when the endpoint has no connection properties; otherwise it
     * replaces the table. Payload properties are skipped and a repeated key keeps the last value.
     * A failed read, or a null value that Hashtable rejects, is wrapped in a RuntimeException that
     * escapes the constructor.
     */
    private void setHTTPHeaders(WSE endpoint)
    {
        if( 
            endpoint.connectionProperties() != null &&
            ! endpoint.connectionProperties().connectProperties().isEmpty()
        )
        {
            Hashtable<String, String> httpHeaders = new Hashtable<>();
            
            
            endpoint.connectionProperties().connectProperties().forEach((k,v)->{
                if( ! v.isPayload() ){
                    try{
                        httpHeaders.put(v.key(), v.value(null,null) );
                    }catch(Exception e){
                        throw new RuntimeException("Unable to read HTTP header", e);
                    }                    
                }
            });

            this.httpHeaders = httpHeaders;
        }    
    }       
    
    /**
     * Same as the two-argument form with no token.
     */
    public IGenericClient createClient(final STL logger) throws Exception
    {
        return createClient(logger, null);
    }
    
    
    /**
     * Any encoding other than JSON, null included, gets an XML parser.
     */
    public IParser getParser(EncodingEnum encoding){
        IParser parser = null;   
                
        if( encoding == EncodingEnum.JSON ){
            parser = getFhirContext().newJsonParser();
        }
        else{
            parser = getFhirContext().newXmlParser();
        }  
                
        
        return parser;
    }
    
    
    /**
     * Each call builds a new client. The token goes to the context's client factory, and the
     * result is cast to GenericClient so interceptors can be registered on it.
     */
    public IGenericClient createClient(final STL logger, TokenHolder token) throws Exception
    {

        // Create a client
        GenericClient iclient = (GenericClient) ctx.newRestfulGenericClient(endpoint.toExternalForm(), token);
        
        
        // Add the configured HTTP headers to every request
        if( httpHeaders != null ){
            iclient.registerInterceptor(new IClientInterceptor() {
                @Override
                public void interceptResponse(IHttpResponse theResponse) throws IOException {

                }

                @Override
                public void interceptRequest(IHttpRequest theRequest) {

                    Set<String> keys = httpHeaders.keySet();

                    for (String key : keys) {
                        theRequest.addHeader(key, httpHeaders.get(key));
                    }
                }
            });
        }


        // Register a client interceptor for logging
        IClientInterceptor loggingInterceptor = new IClientInterceptor(){
            @Override
            public void interceptRequest(IHttpRequest theRequest) {
                try{
                    // Saved before logging starts, so these values are set even if building the
                    // log entry fails afterwards.
                    finalEndpoint = theRequest.getUri();
                    exchangedHttpHeaders = theRequest.getAllHeaders();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    logRequest(theRequest, baos);
                    logger.addContent(STLLevel.DEBUG, new STLContentByteArray(baos.toByteArray(), "fhir request"));
                    baos.close();
                } catch (Exception e) {
                    // The failure is thrown out of the interceptor rather than swallowed, so the
                    // request does not go ahead quietly.
                    throw new RuntimeException("An error happened when logging the request!", e);
                }         
            }

            @Override
            public void interceptResponse(IHttpResponse theResponse) {
                try{
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // logResponse closes the stream itself; closing a ByteArrayOutputStream does
                    // not stop toByteArray from working.
                    logResponse(theResponse, baos);
                    logger.addContent(STLLevel.DEBUG, new STLContentByteArray(baos.toByteArray(), "fhir response"));
                    baos.close();
                } catch (Exception e) {
                    throw new RuntimeException("An error happened when logging the response!", e);
                }
            }
        };
        iclient.registerInterceptor(loggingInterceptor);

        return iclient;
    }

    
    /**
     * Writes each header as "key: " and then each value followed by a newline and a space, then
     * the query and the body. For example, Accept with one value becomes "Accept:
     * application/fhir+json\n " and is followed by "query: <uri>\nbody: ...". Text is encoded with
     * the platform default charset.
     */
    protected void logRequest(IHttpRequest theRequest, OutputStream outputStream) throws IOException
    {

        //request headers
        Map<String, List<String>> headers = theRequest.getAllHeaders();
        for(Iterator<String> it = headers.keySet().iterator(); it.hasNext();){
            String key = it.next();
            List<String> values = headers.get(key);

            outputStream.write((key+": ").getBytes());
            for(String value : values){
                outputStream.write((value + "\n ").getBytes());
            }
        }

        //request query and body
        outputStream.write(("query: " + theRequest.getUri() ).getBytes());
        outputStream.write(("\nbody: " + theRequest.getRequestBodyFromStream()).getBytes());
    }    
    

    protected void logResponse(IHttpResponse theResponse, OutputStream outputStream) throws IOException
    {
        // response headers
        Map<String, List<String>> headers = theResponse.getAllHeaders();
        for(Iterator<String> it = headers.keySet().iterator(); it.hasNext();){
            String key = it.next();
            List<String> values = headers.get(key);

            outputStream.write((key+": ").getBytes());
            for(String value : values){
                outputStream.write((value + "\n ").getBytes());
            }
        }

        // response status and body
        outputStream.write(("status: " + theResponse.getStatus()).getBytes());

        // Buffers the body first so that HAPI can still read and parse it after it has been copied
        // into the log.
        theResponse.bufferEntity();
        InputStream in = theResponse.readEntity();
        if( in != null ){
            // The body is copied in 64 KiB chunks until read returns -1; a null entity adds
            // nothing after the status.
            byte[] buffer= new byte[65536];

            int bytes = 0;
            while ((bytes=in.read(buffer))!=-1) {
                outputStream.write(buffer, 0, bytes);
            }
        }

        // close it for writting
        outputStream.close();
    }    
    
    
}
