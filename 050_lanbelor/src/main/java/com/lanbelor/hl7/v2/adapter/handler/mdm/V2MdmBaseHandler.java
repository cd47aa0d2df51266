/*
 * Turns the document payload carried in an MDM message into one temporary file per transaction,
 * which the inherited XDS submission then picks up as the source document.
 * extractAdditionalDocumentData walks the configured fileResolver entries and passes each decoded
 * part to addToDoc, which opens the file on first use and appends to it. getFile hands that file
 * to the base class, and doXdsSubmit removes temp files after submitting. Per-transaction state
 * (stream, file, linked file) lives in an MDMPropContainer cached in the transaction data. The
 * T02, T06 and T08 handlers each call clearValues before extracting.
 */
package com.lanbelor.hl7.v2.adapter.handler.mdm;

import ca.uhn.hl7v2.parser.DefaultXMLParser;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.hl7.v2.adapter.handler.V2XDSBaseHandler;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.transform.Transform;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.transformation.XmlTransformer;
import com.melvitro.dto.base.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Document;

/**
 * MDM specific base-handler
 * 
 */
public class V2MdmBaseHandler extends V2XDSBaseHandler {

    /**
     * The cached container is looked up by this key, so every method reaching it for the same
     * transaction gets the same instance.
     */
    private static final String MDM_PROP_CONTAINER_KEY = "MDM_PROP_CONTAINER";   //name of top-level-entry in the preinstanciation cache
    
    /**
     * Configuration tree whose children are keyed "encode", "link", "docblock" or any other key;
     * those other keys are expected to carry "value" and "decoder" children. When it is null,
     * extraction writes nothing.
     */
    private ValueResolverBase     fileResolver = null;
    /**
     * Read once at class load (default false) and passed by subclasses when they submit or look up
     * a parent document.
     */
    private boolean               pDocFallback = false;
    /**
     * Directory shared by all transactions of this handler; addToDoc creates the temp files here
     * and clearTmpDir scans it.
     */
    private String                tmpDir = null; //stores temporary additionalFiles
    /**
     * File name of the XSLT looked up under the "CiscoXmlToCda" data directory; it defaults to
     * "HL7_To_CDA.xslt".
     */
    private String                cfgTransform = null;
    
    /**
     * Evaluate obligatory configuration
     */
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        
        /* some special config */
        this.fileResolver = (ValueResolverBase)(Object)handler().getCP("fileResolver");
        
        this.pDocFallback = handler().getAttrValBool("pDocFallback", false);

        this.tmpDir = handler().wrkFileCore("Hl7Adps").getAbsolutePath();
        
        this.cfgTransform = handler().getAttrVal("cfgTransform", "HL7_To_CDA.xslt");
        
        //check/create tmp-dir
        File adpDir = new File(this.tmpDir);
        // The directory is created only when it is missing; a failed mkdirs is not reported here
        // and only shows up later when a temp file cannot be created.
        if(!adpDir.exists()) {
            if(adpDir.mkdirs()) {
                new STLSoapSysOut().info(getClass()+"Created Directory ="+this.tmpDir);
            }
        }
    }
    
    /**
     * Clear ALL values of the current transaction, regardless of the type of transaction
     */
    @Override
    protected void clearValues(V2AdpTransactionInstance trans) throws SException
    {
        super.clearValues(trans);
        // Resets the MDM container as well, so a stream or file left from an earlier message in
        // the same transaction data does not get appended to.
        this.getMDMPropContainer(trans).clearValues();
    }
    
    protected MDMPropContainer getMDMPropContainer(V2AdpTransactionInstance trans) throws SException
    {
        try
        {
            // Creates the container on the first call for a transaction and returns the cached one
            // afterwards; any cache failure is wrapped as an UnexpectedError SException.
            return (MDMPropContainer) trans.data().getCachedObject(MDM_PROP_CONTAINER_KEY, 
                                                                   key -> new MDMPropContainer());
        }
        catch(Exception e) {
            throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }
    }
    
    
    /**
     * Is the use of a parent-document-uid fallback allowed?
     * 
     */
    public boolean useParentDocumentFallback() { return this.pDocFallback; }
    
    
    /**
     * Extracts ANY (base64-)encoded data from HL7-message as defined by
     * current-configuration and writes extracted binary-data as in a tmp-file
     * into pre-defined tmp-folder.
     * If no file has been defined/encoded therefore do nothing and return.
     * If data extraction fails throw an exception !
     * 
     * @throws SException
     */
    protected void extractAdditionalDocumentData(V2AdpTransactionInstance trans)
            throws SException
    {
        trans.stl().startPart(this.getClass(), "extractAdditionalDocumentData");
        try {

            // Stays "noEncode" unless an "encode" entry resolves, so the htmlToPdf step further
            // down runs only when that entry is configured.
            String encode = "noEncode"; //nothing as default
            MDMPropContainer mdmPropContainer = getMDMPropContainer(trans);
            
            // Clearing the stream forces addToDoc to open a fresh temp file on the first part of
            // this extraction.
            mdmPropContainer.setOutDoc(null);
            try {
                if(this.fileResolver != null) {
                    trans.stl().debug(new Object[]{"Found specialized entries in HL7.", 
                                                   this.fileResolver.resolveValueList(trans.data(), null, trans.stl()).toString()
                                                  });
                    
                    // The entries are handled in configuration order, and each written part is
                    // appended, so this order is the byte order of the resulting file.
                    List<? extends CodeObject> subValuesList = fileResolver.getChilds();
                    for(CodeObject vrEntry : subValuesList) {
                    	
                        //fetch the key of the entry
                        String key = ((ValueResolverBase)vrEntry).getKey();
                        
                        //get the value of the current entry
                        String resolvedVal = null;
                        try {
                            resolvedVal = ((ValueResolverBase)vrEntry).resolveValue(trans.data(), null, trans.stl());
                        } 
                        catch(Exception e) {
                        	// A resolve error only skips this entry; errors thrown later while
                        	// handling child entries abort the whole extraction instead.
                        	trans.stl().debug(new Object[]{"Value in ValuesResolver with key='"+key+"' is null! Contiue with next...", e});
                            continue; //continue with next entry, which has a resolvable value
                        }
                        
                        /* do some work only if value != null */
                        if(key != null && resolvedVal != null && resolvedVal.replace("^", "").trim().length() > 0) {
                        	trans.stl().debug("Found key='"+key+"' and resolved the HL7 entry as follows : \n"+resolvedVal);
                            if(!key.equals("encode") && !key.equals("link") && !key.equals("docblock")) {
                                //this is definitely not a special-entry, means
                                // 1. it is not the special encode-entry, defining "how" the additional file is encoded within the hl7 stream
                                // 2. it is not a special linked entry, which has to be read as a WHOLE FILE into a byte[]
                            	
                            	//no encode, no link, no docblock, just a value[byte[](base64-encoded), text] follows
                            	String value = null;
                            	String decoder = null;
                            	
                            	// Both children must be present; if either "value" or "decoder" is
                            	// missing the entry contributes nothing to the file.
                            	List<? extends CodeObject> docObjList = vrEntry.getChilds();
                            	for(CodeObject linkObj : docObjList) {
                            	    if(linkObj != null &&  //skip this one wrong-entries
                            	    	   linkObj instanceof ValueResolverBase) {
                            	    	
                            	    	if(linkObj.getKey().equals("value")) value = ((ValueResolverBase)linkObj).resolveValue(trans.data(), null, trans.stl());
                            	        if(linkObj.getKey().equals("decoder")) decoder = ((ValueResolverBase)linkObj).resolveValue(trans.data(), null, trans.stl());
                            	    }
                            	}
                            	trans.stl().debug("Unspecified child in FileResolver found, checking for value(="+value+")-decoder (="+decoder+") pair, will be ignored if not found...");
                            	
                            	if(value != null && decoder != null) {
                            	    addToDoc(trans, value, decoder);
                            	}
                            }
                            else {
	                            switch(key) {
		                            case "encode" :
		                                // The last resolved "encode" entry wins; it is only used
		                                // after all parts are written.
		                                encode = resolvedVal;
		                                break;
		                            case "link" : {
		                                //fetch the link, and identify the file behind it
		                                String type = null;
		                                String value = null;
		                                
		                                List<? extends CodeObject> linkList = vrEntry.getChilds();
		                                for(CodeObject linkObj : linkList) {
		                                    if(linkObj != null &&  //skip this one wrong-entries
		                                       linkObj instanceof ValueResolverBase) {
		                                        
		                                        if(linkObj.getKey().equals("type")) {
		                                            type = ((ValueResolverBase)linkObj).resolveValue(trans.data(), null, trans.stl());
		                                            
		                                        }
		                                        if(linkObj.getKey().equals("value")) {
		                                            value = ((ValueResolverBase)linkObj).resolveValue(trans.data(), null, trans.stl());
		                                        }
		                                    }
		                                }
		                                
		                                // Both type and value must be non-empty; any type other
		                                // than "FILE" or "HTTP" is silently ignored.
		                                if(type != null && type.length() > 0 &&
		                                   value != null && value.length() > 0) {
		                                    
		                                    if(type.equals("FILE")) {
		                                        File linkedFile = new File(value); 
		                                        // The link is recorded in the container even when
		                                        // the file turns out not to exist and the next check
		                                        // throws.
		                                        mdmPropContainer.setLinkedFile(linkedFile);
		                                                                              
		                                        if(linkedFile.exists()){
		                                            // The whole file is read into memory and written raw
		                                            // through the "byte[]" decoder.
		                                            this.addToDoc(trans, FileSystemUtil.readFromFile(linkedFile), "byte[]");
		                                        }
		                                        else {
		                                            throw new Exception("file for LINK not found :"+value);
		                                        }
		                                    }
		                                    else if(type.equals("HTTP")) {
		                                        //download file from specified URL
		                                        //simplest case, no proxy
		                                        URL url = new URL(value);
		                                        HttpURLConnection urlConn = (HttpURLConnection)url.openConnection( );
		                                        // The read timeout is 120000 ms, i.e. two minutes;
		                                        // no connect timeout is set, and the full response
		                                        // is buffered in memory before it is written.
		                                        urlConn.setReadTimeout(120000);
		                                        urlConn.setDoOutput(true);
		                                        urlConn.setDoInput(true);
		                                        urlConn.setRequestMethod("GET");
		                                        urlConn.connect();
		                                        InputStream in = urlConn.getInputStream();
		                                        try {
		                                            ByteArrayOutputStream out = new ByteArrayOutputStream();
		                                            FileSystemUtil.copyInOut(in, out);
		                                            
		                                            this.addToDoc(trans, out.toByteArray(), "byte[]");
		                                        }
		                                        finally {
		                                            in.close();
		                                        }
		                                    }
		                                }
		                            }
		                            break;
		                            case "docblock" : { //multiple value-objects
		                            	List<String> docBlock = null;
		                            	String decoder = null;
		                            	
		                            	List<? extends CodeObject> docObjList = vrEntry.getChilds();
		                            	for(CodeObject docObj : docObjList) {
		                            	    if(docObj != null &&  //skip this one wrong-entries
		                            	       docObj instanceof ValueResolverBase) {
		                            	    	
		                            	    	// "main" overwrites whatever was set before, while
		                            	    	// "alt" is taken only if no list has been set yet.
		                            	    	// So "main" wins in either order unless it resolves
		                            	    	// to null.
		                            	    	if(docObj.getKey().equals("main")) docBlock = ((ValueResolverBase)docObj).resolveValueList(trans.data(), null, trans.stl());
		                            	    	if(docBlock == null && docObj.getKey().equals("alt")) docBlock = ((ValueResolverBase)docObj).resolveValueList(trans.data(), null, trans.stl());
		                            	        if(docObj.getKey().equals("decoder")) decoder = ((ValueResolverBase)docObj).resolveValue(trans.data(), null, trans.stl());
		                            	    }
		                            	}
		                            	
		                            	if(docBlock != null && docBlock.size() > 0 &&
		                            	   decoder != null) {
		                            	    // Each block is decoded with the same decoder and
		                            	    // appended in list order to the same temp file.
		                            	    for(String doc : docBlock) this.addToDoc(trans, doc, decoder);
		                            	}
		                            }
		                            break;
		                            
		                            default :
		                                //log and skip this one
		                                trans.stl().error("Unable to resolve key='"+key+"' with Value="+resolvedVal);
		                                break;
	                            }
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                // Any failure inside the loop, including a missing linked file or a failed
                // download, is reported as an UnableToExtractFileFromMessage error with the
                // original cause attached.
                throw new SException(SExceptionInfoHl7V2Adapters.UnableToExtractFileFromMessage, 
                                                   trans.actHandlerExecuted().buildCfgHierarchyInfo(),
                                                   e);
            }
            finally {
                // Closing here flushes the appended parts, so the file on disk is complete before
                // the htmlToPdf step reads it and before getFile hands it on.
                if(mdmPropContainer.getOutDoc() != null) {
                    try {mdmPropContainer.getOutDoc().close();} catch(IOException e) {
                        trans.stl().debug(getName() + ": error closing FileOutputStream: " + e.getMessage());
                    }
                    if(mdmPropContainer.getAdditionalDoc() != null) {
                        trans.stl().info(getName() + ": additionalDoc >" + mdmPropContainer.getAdditionalDoc().getAbsolutePath() + " len >" + mdmPropContainer.getAdditionalDoc().length());
                    }
                    else {
                        trans.stl().debug(getName() + ": additionalDoc == null");
                    }
                }
            }
            
            /*
             * Special-Handling, DURING extraction of additional doc, 
             * means within this method
             */
            if(encode.startsWith("htmlToPdf")) {
                
                // The charset can be chosen after the first underscore. For example,
                // "htmlToPdf_ISO-8859-1" yields "ISO-8859-1", while plain "htmlToPdf" keeps UTF-8.
                String encoding = "UTF-8";
                if(encode.indexOf("_") != -1) {
                	encoding = encode.substring(encode.indexOf("_")+1);
                }
                
                try {
                    // The whole file is read before the next line opens it without append, because
                    // that constructor truncates the file to zero length.
                    byte[] bb = FileSystemUtil.readFromFile(mdmPropContainer.getAdditionalDoc());
                    mdmPropContainer.setOutDoc(new FileOutputStream(mdmPropContainer.getAdditionalDoc()));
                    String htmlAsStr = new String(bb);
                    Transform cdaTransform = new Transform();
                    htmlAsStr = cdaTransform.embedContentInHtml(htmlAsStr);
                    // The PDF replaces the HTML in the same file, so getFile later returns the
                    // converted document under the same path.
                    cdaTransform.transformHtmlToPdf(new ByteArrayInputStream(htmlAsStr.getBytes()), null, encoding, mdmPropContainer.getOutDoc());
                    
                }
                catch(Exception e) {
                    // The cause is not attached to this exception, so the underlying conversion
                    // error is not carried along with it.
                    throw new SException(SExceptionInfoHl7V2Adapters.ErrorCreatingCdaWithIncludedFile, 
                                                       trans.actHandlerExecuted().buildCfgHierarchyInfo());
                }
                finally {
                    if(mdmPropContainer.getOutDoc() != null) {
                        try { mdmPropContainer.getOutDoc().close(); } 
                        catch(IOException e){
                            trans.stl().debug(getName() + ": error closing FileOutputStream: " + e.getMessage());
                        }
                    }
                }
            }
        }
        finally {
            trans.stl().stopActPart();
        }
    
    }
    
    /**
     * Appends one decoded part to the transaction's temp file and creates that file on the first
     * call. The decoder string selects the path: Base64CiscoXmlToCda, Base64 or byte[], all
     * matched case-insensitively; anything else, including null, writes the part's String bytes.
     */
    private void addToDoc(V2AdpTransactionInstance trans, Object docPart, String decoderType) throws Exception
    {
        trans.stl().startPart(this.getClass(), "addToDoc");
        try {
	        MDMPropContainer mdmPropContainer = getMDMPropContainer(trans);
	        trans.stl().debug(new Object[]{docPart, decoderType, mdmPropContainer.getOutDoc()});
	        // A null part becomes an empty string, so the String paths write nothing instead of
	        // failing on null.
	        if(docPart == null) {
	            docPart = "";
	        }
	        if(mdmPropContainer.getOutDoc() == null) {
	            // The name starts with a generated GUID and ends in ".tmp", which is the pattern
	            // clearTmpDir later matches. The stream is opened in append mode so that every
	            // later part is added to the end of the file.
	            mdmPropContainer.setAdditionalDoc(File.createTempFile(Utilities.generateGUID(new Object()), ".tmp", new File(this.tmpDir)));
	            // Registers the file for deletion when the JVM exits, in addition to the explicit
	            // deletion after submit.
	            mdmPropContainer.getAdditionalDoc().deleteOnExit();
	            mdmPropContainer.setOutDoc(new FileOutputStream(mdmPropContainer.getAdditionalDoc(), true));
	        }
	        
	        if(decoderType != null && decoderType.equalsIgnoreCase("Base64CiscoXmlToCda")) {
	            byte[] b = Base64Util.decodeB64ToByteA(docPart + "");
	            //translate enriched ADT_* into CDA
	            DefaultXMLParser xmlParser = new DefaultXMLParser();
	            // Builds an ADT_A28 from the current message and serialises it as HL7 v2 XML, so
	            // that patient data sits next to the decoded content inside the XSL input.
	            String adtStr = xmlParser.encode(this.createAdt_A28Msg(trans, true));
	            
	            //remove xml declaration from ADT_* stream
	            adtStr = adtStr.replaceFirst("<\\?xml version=\"1.0\"\\?>", "");
	            
	            //remove namespace from ADT_* stream
	            adtStr = adtStr.replaceFirst(" xmlns=\"urn:hl7-org:v2xml\"", "");
	            
	            String orgMsgStr = new String(b);
	            // The ADT XML, with its declaration and default namespace stripped above, is
	            // inserted just before the first closing HL7Message tag of the decoded payload.
	            // This lets it be parsed as one document.
	            orgMsgStr = orgMsgStr.replaceFirst("</HL7Message>", adtStr+"\n</HL7Message>");
	            
	            //do the transformation
	            b = orgMsgStr.getBytes();
	            XmlReader reader = new XmlReader();
	            Document doc = reader.read(b);
	            
	            //select the transform by using the data of the CiscoXml-Message
	            File fTransform = new File(handler().dataFileCore("CiscoXmlToCda"), this.cfgTransform);
	            // A missing stylesheet aborts the extraction through the caller's catch, and
	            // nothing is written for this part.
	            if(!fTransform.exists()) {
	                throw new Exception("CiscoXmlToCda transform file not existing :" + fTransform.getAbsolutePath());
	            }
	            XmlTransformer transformer = new XmlTransformer();
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            transformer.transform(doc, fTransform, out);
	            b = out.toByteArray();
	            mdmPropContainer.getOutDoc().write(b);
	        }
	        else if(decoderType != null && decoderType.equalsIgnoreCase("Base64")){
	            // The part must be a String here; its Base64 text is decoded and the raw bytes are
	            // appended.
	            byte[] b = Base64Util.decodeB64ToByteA((String)docPart);
	            mdmPropContainer.getOutDoc().write(b);                                                
	        }
	        else if(decoderType != null && decoderType.equalsIgnoreCase("byte[]")){
	            // Used by the "link" branches, which already pass raw bytes.
	            mdmPropContainer.getOutDoc().write((byte[])docPart);                                                
	        }
	        else {
	            // Both the plain-text path and the String conversions above use the platform
	            // default charset.
	            mdmPropContainer.getOutDoc().write(((String)docPart).getBytes());
	        }
        }
        finally {
            trans.stl().stopActPart();
        }
    }
    
    /**
     * Place the additional File within the Transaction
     */
    @Override
    protected SourceDocument getFile(V2AdpTransactionInstance trans)
            throws SException
    {
        // Returns null when no part was written during extraction, because only addToDoc sets the
        // additional document.
        SourceDocument ret = null;
        MDMPropContainer mdmPropContainer = getMDMPropContainer(trans);
        if(mdmPropContainer.getAdditionalDoc() != null) {
            ret = new SourceDocument(mdmPropContainer.getAdditionalDoc(), null);
        }
        return ret;
    }
    
    /**
     * Do the submit, then delete the tmp-file(s) of the tmpDir.
     * 
     */
    @Override
    protected void doXdsSubmit(SourceDocumentItem[] sdi,
                               DocumentMetadata[] dm,
                               SubmissionSetMetadata ssm,
                               V2AdpTransactionInstance trans)
            throws SException
    {
        // Cleanup runs only after the inherited submit returns; if it throws, the temp files are
        // left in place.
        super.doXdsSubmit(sdi, dm, ssm, trans);
 
        // When the "deleteAllTmpFiles" attribute is true, every .tmp file in the shared directory
        // is removed, including files of other transactions. Otherwise only this transaction's
        // file is deleted.
        boolean deleteAll = trans.actHandlerExecuted().getAttrValBool("deleteAllTmpFiles", false);
        if(deleteAll) {
            if(this.clearTmpDir(trans.stl())) {
                trans.stl().debug("Cleared TmpFiles from TmpDir : "+this.tmpDir);
            }
            else {
                trans.stl().warn("Unable to delete all TmpFiles from TmpDir :"+this.tmpDir);
            }
        }
        else {
            if(this.deleteTmpFile(trans, trans.stl())) {
                trans.stl().debug("cleared file within this trans");
            }
            else {
                trans.stl().warn("unable to clear file within this trans");
            }
        }
    }
    
    /**
     * Deletes all matching files in tmpDir and keeps going after a failure. It returns false if
     * any single deletion failed or threw.
     */
    private boolean clearTmpDir(STL stl)
    {
        String tmpFile = null;
        boolean deletedAll = true; //assume we deleted ALL files...
        
        File tmp = new File(this.tmpDir);
        String[] tmpFiles = tmp.list(new FilenameFilter()
        {
           public boolean accept(File dir, String name)
           {
              // The name needs a dot after its first character and must end in ".tmp". For
              // example, "a1b2.tmp" matches, while ".tmp" does not, because lastIndexOf('.') is 0.
              if((name.lastIndexOf('.') > 0) &&
                 (name.endsWith(".tmp")))
              {
                 // We got a match!
                 return true;
              }

              //if we got here, there was no match
              return false;
           }
        });
        
        for(int i = 0; i < tmpFiles.length; i++){
            try {
                tmpFile = tmpFiles[i];
                stl.debug("deleting tmp file: "+tmpFiles[i]+"...");
                // The path is joined with a "/" unless tmpDir already ends with one.
                if(new File((this.tmpDir.endsWith("/") ? this.tmpDir : this.tmpDir+"/") + tmpFile).delete()) {
                    stl.debug("deleted tmp file:"+tmpFiles[i]);
                }
                else {
                    stl.warn("Unable to delete File '"+tmpFiles[i]+"'");
                    deletedAll = false;
                }
            }
            catch(Exception e){
                stl.warn("Unable to delete File '"+tmpFiles[i]+"'");
                deletedAll = false;
            }
        }
    
        return deletedAll;
    }
    
    /**
     * Deletes only the file recorded in this transaction's container. Failures are logged as
     * errors and reported as false instead of being thrown.
     */
    private boolean deleteTmpFile(V2AdpTransactionInstance trans, STL stl)
    {
        MDMPropContainer mdmPropContainer = null;
        try {
            mdmPropContainer = getMDMPropContainer(trans);
        }
        catch(SException e) {
            stl.error(e.getMessage(), e);
            return false;
        }
        
        if(mdmPropContainer == null) {
            stl.error("MDMPropContainer is null, unable to delete file!");
            return false;
        }
        try {
            // An exception here, for example when no additional document was recorded, is caught
            // below and also yields false.
            String tmpFile = mdmPropContainer.getAdditionalDoc().getAbsolutePath();
            stl.debug("deleting tmp file: "+tmpFile+"...");
            if(mdmPropContainer.getAdditionalDoc().delete()) {
                stl.debug("deleted tmp file:"+tmpFile);
            }
            else {
                stl.error("Unable to delete file - "+tmpFile);
                return false;
            }
            return true;
        }
        catch(Exception e) {
            stl.error(e.getMessage(), e);
            return false;
        }
    }
}
