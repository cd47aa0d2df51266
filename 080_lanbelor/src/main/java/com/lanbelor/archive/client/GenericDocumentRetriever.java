/*
 * Downloads a generic file from the archive with an export request and hands the content of the
 * response's SOAP part to FileContainerParser. Callers get it in one of three forms: a stream, a
 * parsed FileContainer, or a file written to a given path. The three public methods share the same
 * request, logging and error handling and differ only in the parser call at the end. Any
 * Throwable, Errors included, is wrapped as DocumentRetrieveFailed unless it already is an
 * SException.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.soap.ExportGenericFileCreator;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;
import java.nio.file.Path;

import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * This class retrieves a Document if given its GenericFilePK.
 */
public class GenericDocumentRetriever extends ArchiveClient {
	
	public GenericDocumentRetriever(WSE endpoint) {
        super(endpoint);
    }
    
    public GenericDocumentRetriever(WSE endpoint, boolean logSoap) {
        super(endpoint, logSoap);
    }

    /**
     * Returns what parseToInputStream yields. ret stays null until parsing succeeds, so a value is
     * returned only when no exception escaped.
     */
    public InputStream retrieveDocumentContent(String genericFilePK, STLSoap stl) throws SException {
    	InputStream ret = null;        
        try {
        	stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");
            SOAPMessage rsp = createAndSend(new ExportGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            		endpoint.userAuthentication().password(), genericFilePK), stl);
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            stl.info(DateTimeUtils.currentTime() + ": Extracting SoapPart");                        
            // getContent() on the SOAP part gives the envelope as a javax.xml.transform.Source, so
            // the parser reads the raw reply rather than a DOM body.
            SOAPPart part = rsp.getSOAPPart(); // RETRIEVE THE SOAP PART FROM THE SOAP MESSAGE
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Source Content");            
            ret = new FileContainerParser(part.getContent()).parseToInputStream(stl);            
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");            
        } catch(Throwable th) {
        	// Catching Throwable means even Errors end up as DocumentRetrieveFailed with the
        	// original as cause, while an SException is passed on as is.
        	if (th instanceof SException) {
                throw (SException) th;
            }
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, th.getMessage(), "DocumentRetrieve", th);
        }
        
        return ret;
    }
    
    /**
     * Uses the same request and error wrapping as retrieveDocumentContent, but parse returns the
     * whole FileContainer instead of only a content stream.
     */
    public FileContainer retrieveDocument(String genericFilePK, STLSoap stl) throws SException {
    	FileContainer ret = null;        
        try {
        	stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");
            SOAPMessage rsp = createAndSend(new ExportGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            		endpoint.userAuthentication().password(), genericFilePK), stl);
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            stl.info(DateTimeUtils.currentTime() + ": Extracting SoapPart");                        
            SOAPPart part = rsp.getSOAPPart(); // RETRIEVE THE SOAP PART FROM THE SOAP MESSAGE
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Source Content");            
            ret = new FileContainerParser(part.getContent()).parse(stl);            
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");            
        } catch(Throwable th) {
        	if (th instanceof SException) {
                throw (SException) th;
            }
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, th.getMessage(), "DocumentRetrieve", th);
        }
        
        return ret;
    }
    
    /**
     * Returns nothing: the only result is what parseAndSave writes to filePath, and failure is
     * signalled solely by the thrown SException.
     */
    public void retrieveAndSaveDocument(String genericFilePK, Path filePath, STLSoap stl) throws SException {        
        try {
        	stl.info(DateTimeUtils.currentTime() + ": Creating And Sending SOAP Request Message");
            SOAPMessage rsp = createAndSend(new ExportGenericFileCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            		endpoint.userAuthentication().password(), genericFilePK), stl);
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Archive Response");
            stl.info(DateTimeUtils.currentTime() + ": Extracting SoapPart");                        
            SOAPPart part = rsp.getSOAPPart(); // RETRIEVE THE SOAP PART FROM THE SOAP MESSAGE
            
            stl.info(DateTimeUtils.currentTime() + ": Parsing Source Content");            
            new FileContainerParser(part.getContent()).parseAndSave(stl, filePath);            
            stl.info(DateTimeUtils.currentTime() + ": Archive Response Parsed Successfully!");            
        } catch(Throwable th) {
        	if (th instanceof SException) {
                throw (SException) th;
            }
            throw new SException(SExceptionInfoArchiveClient.DocumentRetrieveFailed, th.getMessage(), "DocumentRetrieve", th);
        }
    } 
}
