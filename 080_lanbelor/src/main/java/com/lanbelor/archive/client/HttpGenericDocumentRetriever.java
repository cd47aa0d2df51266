/*
 * Fetches a generic file's content over plain HTTP without ArchiveClient. It builds the export
 * request as a DOM, serializes it to UTF-8 bytes, POSTs it through SusiHttpClient, and reads the
 * reply as MIME multipart. The first body part is SAX-parsed by FileContainerStreamHandler, and
 * the content comes either inline from that handler or from the attachment it refers to.
 * processRequest owns the write and the status check, readDocumentToInputStream owns the parsing,
 * and retrieveDocumentContent releases the stream and connection only when something fails.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.ExportGenericFileCreator;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.bytes.InputDataSource;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLRequestSize;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;

public class HttpGenericDocumentRetriever {

    /**
     * This is the content type reported by the data source handed to MimeMultipart. It is a fixed
     * value, not one read from the response headers.
     */
    private static final String EXPECTED_CONTENT_TYPE = "text/xml; charset=UTF-8";

    static {
        // Set once when the class loads, before any MimeMultipart here is built. Being a system
        // property, it applies to all JavaMail multipart parsing in the JVM, not only to this
        // class.
        System.setProperty("mail.mime.multipart.bmparse","false");
    }

    private WSE endpoint;

    public HttpGenericDocumentRetriever(WSE endpoint) {        
        this.endpoint = endpoint;
    }

    /**
     * On success neither result nor connection is closed here; only the catch block releases them
     * before rethrowing. The SOAPAction header names the same exportGenericFile operation that
     * ExportGenericFileCreator builds.
     */
    public InputStream retrieveDocumentContent(String genericFilePK, STLSoap stl) throws SException {
        InputStream ret = null;
        HttpURLConnection connection = null;
        InputStream result = null;
        try {
        	stl.info(DateTimeUtils.currentTime() + ": Creating Request Content");
            Document request = (new ExportGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(),
                    endpoint.userAuthentication().password(), genericFilePK)).createSOAPDocument();
        	
            // PREPARE THE REQUEST BYTES
            byte[] requestContent = new XmlSerializer().serialize(request).getBytes(StandardCharsets.UTF_8);
            // The serialized request is logged at DEBUG level before sending, so the exact bytes
            // that went out are kept in the transaction log.
            stl.addContent(STLLevel.DEBUG, new STLContentByteArray(requestContent, "Retrieve Request"));
        	
        	stl.info(DateTimeUtils.currentTime() + ": Creating HTTP Client");
        	Map<String, String> rqHeaders = new HashMap<>();
    		rqHeaders.put("Content-Type", "text/xml");
    		rqHeaders.put("SOAPAction", "urn:exportGenericFile");
    		SusiHttpClient susiHttpClient = new SusiHttpClient(endpoint, stl, "Archive Retrieve", null, rqHeaders, false);

    		stl.info(DateTimeUtils.currentTime() + ": Connecting to the Server");
        	connection = susiHttpClient.connect(SusiHttpClient.HttpMethod.POST);
        	
        	stl.info(DateTimeUtils.currentTime() + ": Calling the Server");
        	result = processRequest(requestContent, connection, stl);
        	
        	stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
        	stl.info(DateTimeUtils.currentTime() + ": Parsing Mime SoapPart");
            MimeMultipart mp = new MimeMultipart(new InputDataSource(result, EXPECTED_CONTENT_TYPE));
            ret = readDocumentToInputStream(mp, stl);
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");
            
            // available() counts only bytes readable without blocking, so 0 means nothing is
            // buffered. One such case is readDocumentToInputStream returning null because the
            // handler found neither inline data nor an href. The SException thrown here passes
            // through the catch below, which closes result and disconnects before rethrowing it
            // unchanged.
            if(ret == null || ret.available() <= 0) {
                throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed,
                        "Could Not Retrieve Document from Archive: Size 0!", "DocumentRetrieve");
            }
        } catch(Throwable th) {            
            // Cleanup runs only on failure, and an error while closing is logged as a notice so it
            // does not hide the original exception.
            if(result != null) {
                try {
                    result.close();
                } catch(IOException e) {
                    stl.notice(" 'unable to close inputstream' " + e.getMessage(), e);
                }
            }
            if(connection != null) {
                connection.disconnect();
            }
            if(th instanceof SException) {
                throw (SException)th;
            }
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, th.getMessage(), "DocumentRetrieve", th);
        }
        return ret;
    }
    
    /**
     * Parses the first body part of the multipart response and returns the file content,
     * falling back to the referenced attachment when the body holds no content.
     *
     * @param multipart the multipart response of the server
     * @param stl
     * @return the file content, or null if none was found
     * @throws SException
     */
    private InputStream readDocumentToInputStream(MimeMultipart multipart, STL stl) throws SException {
        // Returns null only when the handler captured no inline content and no include reference.
        // Any parsing or lookup failure becomes DocumentRetrieveFailed with a fixed message and
        // the cause attached.
        InputStream ret = null;
        
        try {
            stl.info(DateTimeUtils.currentTime() + ": Parsing Incoming Stream into FileContainer");

            // PARSE THE CONTAINER USING THE FILE CONTAINER STREAM HANDLER
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // DO NOT RESOLVE EXTERNAL ENTITIES
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // With the previous setting, neither external general nor external parameter entities
            // are resolved, so parsing the server reply does not fetch outside resources.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = factory.newSAXParser();
            FileContainerStreamHandler handler = new FileContainerStreamHandler(stl);

            // Only part 0 is parsed as the envelope; other parts are reached solely through the
            // href the handler finds.
            BodyPart body = multipart.getBodyPart(0);
            // The part's stream is closed as soon as parsing ends, before the handler's results
            // are read.
            try (InputStream is=body.getInputStream()){
                saxParser.parse(is, handler);
            }

            stl.info(DateTimeUtils.currentTime() + ": Container parsed successfully");
            ret = handler.getFileInputStream();
            // This is the fallback for content sent as a separate part: the href is used as the
            // Content-ID for getBodyPart(String). If no part matches, that call returns null, the
            // next call fails, and the catch turns the failure into DocumentRetrieveFailed.
            if (ret == null && handler.getIncludeHRef() != null) {
                stl.info(DateTimeUtils.currentTime() + ": Body Content buffer was null! Retrieving the Attachment");
                ret = multipart.getBodyPart(handler.getIncludeHRef()).getDataHandler().getInputStream();
            }

            return ret;
        } catch(Exception e) {
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, "Could Not Parse Document from Archive",
                    "DocumentRetrieve", e);
        }
    }

    /**
     * Process the request with the response.
     * <p>
     * To Note: This method closes the output stream.
     *
     * @param message the message to be sent if not, pass null.
     * @param urlConnection
     * @param stl
     * @return
     * @throws Exception
     */
    private InputStream processRequest(byte[] message, HttpURLConnection urlConnection, STL stl) throws Exception {
        // startPart here and stopActPart in the finally block bracket the exchange as one
        // communication part in the log, even when an exception leaves early.
        stl.startPart(this.getClass(), "Quering the Server");
        stl.getActPart().setIsCommunicationPart();
        OutputStream outx = null;
        InputStream in;
        try {
            stl.info(DateTimeUtils.currentTime() + ": calling the Server");
            // A null message skips the body entirely. setDoOutput(true) must come before
            // getOutputStream, which HttpURLConnection otherwise refuses.
            if(message != null) {
                stl.setRqSize(new STLRequestSize(message.length));
                stl.trace("process request content of size: " + message.length);
                // write out the message
                urlConnection.setDoOutput(true);
                outx = urlConnection.getOutputStream();
                outx.write(message);
            }

            // Asking for the response code completes the request. Codes from 200 to 399 count as
            // success, so a 302 is accepted, while a 404 or 500 takes the error branch.
            int lastRspCode = urlConnection.getResponseCode();
            stl.trace("getResponseCode is: " + lastRspCode + "/" + urlConnection.getResponseMessage());

            if(!((lastRspCode >= HttpURLConnection.HTTP_OK) && (lastRspCode < HttpURLConnection.HTTP_BAD_REQUEST))){ // SOME ERROR HAS OCCURRED
                InputStream errorStream = urlConnection.getErrorStream();
                String content = "";
                // getErrorStream may be null when the server sent no body. content then stays
                // empty, and the exception message ends after the status text.
                if(errorStream != null) {
                    try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(errorStream, StandardCharsets.UTF_8))) {
                        content = reader.lines().collect(Collectors.joining("\n"));
                    }
                }
                throw new Exception("An error returned from the Server: " + lastRspCode + "/"
                        + urlConnection.getResponseMessage() + " " + content);
            }
            
            // retrieve the input stream
            in = urlConnection.getInputStream();
            stl.info(DateTimeUtils.currentTime() + ": Server Called successfully; Returning the Response InputStream");

        } finally {
            // The output stream is closed only here, after the response code was read. A close
            // failure is logged rather than thrown, so it cannot replace the result or an earlier
            // exception.
            if(outx != null) {
                try {
                    outx.close();
                } catch(IOException e) {
                    stl.notice(" 'unable to close outputstream' " + e.getMessage(), e);
                }
            }
            stl.stopActPart();
        }
        return in;
    }
}
