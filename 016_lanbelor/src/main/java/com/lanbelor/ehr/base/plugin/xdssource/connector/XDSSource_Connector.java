/*
 * Turns client DTO requests into XDS metadata and sends them through an XdsImporter to a SOAP
 * endpoint. The submit path works per document. It reads the content from the upload folder or
 * from inline bytes, can convert it to a CDA level 1 document or an icon, and can sign and encrypt
 * it through encryptDocument. It then combines document, folder and submission set metadata in a
 * MetadataCreator. The update paths build request documents with MetadataUpdateCreator for status
 * changes, metadata updates, deletes, removals and associations, each with a fresh submission set
 * from getSubmission. Moving documents to another patient walks the child tree twice: first to
 * re-register each document under a new UUID, with MoveLink carrying the parent's new UUID down,
 * then to submit the rewired associations.
 */
package com.lanbelor.ehr.base.plugin.xdssource.connector;

import com.lanbelor.dcmutils.icon.IconCreator;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.mapper.xds.XdsMapper;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRsp;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.handler.XdsPatient;
import com.lanbelor.ehr.base.plugin.xdssource.worker.XdsImporter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Holds only static methods; every operation builds its metadata and creates its own XdsImporter
 * per call, so no state is shared between calls.
 */
public abstract class XDSSource_Connector
{
    /**
     * Maps each document in the submission to metadata and content, then imports everything in one
     * call and returns the loader URIs in document order. A document is read from a file when its
     * loader URI names an existing uploaded file; otherwise its inline bytes are used. Encryption
     * applies when the request says so, using certificateRequest. A null document list leaves the
     * metadata and content arrays null, so only the folder and submission set are passed on.
     */
    public static String[] submit (XdsPatient xdsPatient, XdsSrcSubmitReq submitRequest, XdsCertificateUploadRq certificateRequest, SoapEndpoint endpoint, XdsSource xdsSource, CdaEBPAccess cda, XdsAuditParameter auditParameter, STLSoap log) throws Exception
    {
      /* 1. Mapping  */
        
        // documents 
        SourceSubmissionClientDto submission = submitRequest.getSrcSubmission();
        ArrayList<DocumentClientDto> docs = submission.getDocuments();
        SourceDocument[] sDocs = null ;
        DocumentMetadata[] dms = null;
        // Returned to the caller with one slot per document at the same index; a slot holds null
        // or an empty string when that document had no loader URI.
        String[] fileIDs = null ;
        // Holds the inline bytes of the last inline document seen, before encryption or stylesheet
        // insertion; it is only used to write a copy to disk when the import fails.
        byte[] elgaCdaDebugBytes = null;
        if (docs != null) {
          log.info("XDSSource_Connector.submit: creating " + docs.size() + " DocMetadata");
          fileIDs = new String[docs.size()];
          sDocs = new SourceDocument[docs.size()] ;
          dms = new DocumentMetadata[docs.size()];
          
          for (int i = 0; i < docs.size(); i++) {
            DocumentClientDto doc = docs.get(i);
            if (log.levelLogged(STLLevel.TRACE))
                log.trace("XDSSource_Connector.submit: Document= " + doc);
            DocumentMetadataIntegrated dm = null;
            SourceDocument sdoc = null;
            String fileID = doc.getLoaderUri();
            log.info("XDSSource_Connector.submit: fileID= " + fileID);
            fileIDs[i] = fileID;
            // A non-empty loader URI means the content was uploaded earlier as a file; null or
            // empty falls through to the inline-bytes path below.
            if (fileID != null && fileID.length() != 0) {
              // Rejects absolute paths and any ".." segment before the name is resolved under the
              // upload folder; see isInsideUploadFolder.
              if (!isInsideUploadFolder(fileID)) {
                throw new Exception("Invalid file reference for uploaded document: " + fileID);
              }
              // Resolves the name inside the "XdsSrcUploadedFiles" area; if no such file exists,
              // the document is treated as one sent with inline bytes (submitAtOnce).
              File docFile = FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileID);
              if (docFile.exists()) {
                log.info("XDSSource_Connector.submit: found File: " + docFile.getAbsolutePath());
                
                // 1. create CDA level1 if type is "Generate CDA (Level1)" or 2. create ICON if requested
                if (doc.getDocHandlingType() != null && doc.getDocHandlingType().intValue() == 1) {
                  
                  // Handling type 1: the whole file is buffered in memory because the CDA level 1
                  // request takes the original content as a byte array.
                  FileInputStream fin = new FileInputStream(docFile);
                  ByteArrayOutputStream bout = new ByteArrayOutputStream();
                  byte[] buffer = new byte[64*1024];
                  int bytes = 0;
                  while ((bytes = fin.read(buffer)) != -1) {
                    bout.write(buffer, 0, bytes);
                  }
                  fin.close();
                  bout.close();
                  
                  byte[] cdaByteData = null;
                  
                  try {
                    byte[] pdfByteData = bout.toByteArray();
                    // Uses only the first confidentiality code, so the list must have at least one
                    // entry; any failure here, including an empty list, is reported as a
                    // transformation error.
                    CdaLevel1CreationRq cadLevel1Request = new CdaLevel1CreationRq(submitRequest.getPatient(), null, doc.getLanguageCode(), ((IHEClassificationClientDto) doc.getConfidentialityCode().get(0)).getNodeRepresentation(), doc.getTypeCode().getNodeRepresentation(), doc.getName(), pdfByteData, doc.getMimeType());
                    CdaLevel1CreationRsp cdaResponse = cda.createCdaLevel1(cadLevel1Request, log);
                    cdaByteData = cdaResponse.getCda();
                  } catch (Exception e) {
                    e.printStackTrace();
                    // Wraps any failure of the conversion in an EhrException with code
                    // DOCUMENT_FORMAT_TRANSFORMATION and keeps the original as its cause.
                    throw new EhrException(new EhrExceptionCode("DOCUMENT_FORMAT_TRANSFORMATION", "DOCUMENT_FORMAT_TRANSFORMATION"), e);
                  }
                  
                  // Overwrites the uploaded file in place with the generated CDA, so the metadata
                  // and SourceDocument built below see the converted content, not the original.
                  FileOutputStream fout = new FileOutputStream(docFile);
                  ByteArrayInputStream bin = new ByteArrayInputStream(cdaByteData);
                  buffer = new byte[64*1024];
                  int bytes1 = 0;
                  while ((bytes1 = bin.read(buffer)) != -1) {
                    fout.write(buffer, 0, bytes1);
                  }
                  bin.close();
                  fout.close();
                  
                  // Set before createDocMetaData is called below, so the registered mime type
                  // matches the converted XML.
                  doc.setMimeType("text/xml");
                  
                } else if (doc.getDocHandlingType() != null && doc.getDocHandlingType().intValue() == 2) {
                  
                  // Handling type 2: the file is replaced by an icon produced by IconCreator; the
                  // numeric arguments are passed through as given.
                  FileInputStream fin = new FileInputStream(docFile);
                  ByteArrayOutputStream bout = new ByteArrayOutputStream();
                  
                  try {
                    new IconCreator().createIcon(fin, bout, 100000, 100000, 1, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                    throw new EhrException(new EhrExceptionCode("DOCUMENT_FORMAT_TRANSFORMATION", "DOCUMENT_FORMAT_TRANSFORMATION"), e);
                  } finally {
                    fin.close();
                    bout.close();
                  }
                  
                  // Writes the icon bytes over the uploaded file, mirroring the CDA branch above.
                  FileOutputStream fout = new FileOutputStream(docFile);
                  ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
                  byte[] buffer = new byte[64*1024];
                  int bytes = 0;
                  while ((bytes = bin.read(buffer)) != -1) {
                    fout.write(buffer, 0, bytes);
                  }
                  bin.close();
                  fout.close();
                  
                  // As with the CDA branch, this must happen before the metadata is created so the
                  // entry is registered as JPEG.
                  doc.setMimeType("image/jpeg");
                }
                
                dm = EhrXdsSrcMapper.createDocMetaData(doc, xdsPatient.getXdsSourcePatientID(), xdsPatient.getXdsPatientID(), xdsPatient.getPatient(), log);
                // The original mime type is read before the metadata is switched to PKCS#7,
                // because encryptDocument writes it into the Content-Type header of the wrapped
                // part.
                if (submitRequest.isEncrypted()) {
                  String mime = dm.getMimeType().getMimeType();
                  dm.setMimeType(new MimeType("application/pkcs7", "application/pkcs7"));
                  sdoc = new SourceDocument(encryptDocument(certificateRequest, docFile, fileID, mime, log), dm);
                } else {
                  sdoc = new SourceDocument(docFile, dm);
                }
                // Both arrays are filled at the same index as the DTO; continue skips the
                // inline-bytes path for this document.
                dms[i] = dm;
                sDocs[i] = sdoc;
                continue;
              } else {
                log.info("XDSSource_Connector.submit: fileID != null but File not found -> maybe submitAtOnce");
              }
            }
            // Inline path: metadata is always created, even when no bytes follow, so the registry
            // still receives an entry for this document.
            dm = EhrXdsSrcMapper.createDocMetaData(doc, xdsPatient.getXdsSourcePatientID(), xdsPatient.getXdsPatientID(), xdsPatient.getPatient(), log);
            dms[i] = dm;
            log.info("XDSSource_Connector.submit: having a submitAtOnce -> checking the docBytes");
            byte[] docBytes = doc.getBytes();
            elgaCdaDebugBytes = doc.getBytes();
            // Null or empty inline bytes select the registry-only branch at the end of this block.
            if (docBytes != null && docBytes.length != 0) {
              if (submitRequest.isEncrypted()) {
                String mime = dm.getMimeType().getMimeType();
                dm.setMimeType(new MimeType("application/pkcs7", "application/pkcs7"));
                // Encrypts before the XML check below, so an encrypted document carries the PKCS#7
                // mime type and never enters the stylesheet branch.
                docBytes = encryptDocument(certificateRequest, docBytes, "doc.bin", mime, log);
              }
              log.info("XDSSource_Connector.submit: docBytes.length= " + docBytes.length);

              // Only plain XML content is inspected. Content that is exactly the text "dummy" is
              // passed on unchanged.
              if (dm.getMimeType().getMimeType().equals("text/xml")) {
            	  if(!(new String(docBytes).equals("dummy"))) {
            		  // Only documents with class code 11369-6 get an xml-stylesheet processing
            		  // instruction, and only when the document has none yet.
            		  if((dm.getClassCode().getNodeRepresentation()).equals("11369-6")) { //ELGA_eImpf
            	          Document cdaImpf = new XmlReader().read(docBytes);
	           		        //check whether a processing instruction is present
  		                	boolean hasProcessingInstruction = false;
   		                	// Scans every top-level child of the document node, since a processing
   		                	// instruction may sit before or after the root element.
   		                	Node child = cdaImpf.getFirstChild();
		                    while(child != null) {
		                        if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
		                        	hasProcessingInstruction = true;
		                        }
		                        child = child.getNextSibling();
		                    }
		                    if(!hasProcessingInstruction) {
		                    	// Marks the document standalone and inserts the instruction before
		                    	// the root element, then serializes it again so docBytes holds the
		                    	// changed XML.
		                    	cdaImpf.setXmlStandalone(true);
		                        ProcessingInstruction pi = cdaImpf.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"eimpf-stylesheet_v1.0.xsl\"");
		                        cdaImpf.insertBefore(pi, cdaImpf.getDocumentElement());
		           		        	
		                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		           		        new XmlSerializer().serialize(cdaImpf, baos);
	                    	 docBytes = baos.toByteArray();
	                    }
	              	}
            	  } 
            	  // Logs the full content at debug level, after any stylesheet insertion.
            	  log.debug("CDA which is submitted");
            	  log.debug(new String(docBytes));
              }  
              
              sdoc = new SourceDocument(docBytes, dm);
              
              sDocs[i] = sdoc;
            } else {
              log.info("XDSSource_Connector.submit: no bytes found in docMetadata -> assuming that for all doc's -> sending to Registry");
              // Dropping the whole content array sends the submission as metadata only, with no
              // document bytes for any document, as the log line says.
              sDocs = null;
            }
          }
        }
          
        // folder?
        boolean havingFolder = submission.getFolder() != null;
        log.info("XDSSource_Connector.submit: havingFolder= " + havingFolder);        
        // Folder metadata is built only when the submission has a folder; otherwise
        // MetadataCreator receives null.
        FolderMetadata fm = havingFolder
          ? EhrXdsSrcMapper.createFolderMetaData(submission.getFolder(), xdsPatient.getXdsPatientID(), log)
          : null;
        
        // sub set
        SubmissionSetMetadata ss = EhrXdsSrcMapper.createSubmissionSetMetadata(xdsPatient.getXdsPatientID(), submission.getSubmissionSet(), log);
        
        // Combines the document metadata, the submission set and the optional folder; the content
        // in sDocs is passed separately to importData.
        MetadataCreator mc = new MetadataCreator(dms, ss, fm);
        
         
            try {
			  // This is the only importer in this class built with a home community ID as well as
			  // the source ID.
			  XdsImporter imp = new XdsImporter(xdsSource.getSourceId(), submitRequest.getHomeCommunityID());
    	      imp.importData(
                mc,
                sDocs,
                endpoint,
                auditParameter,
                log);
            } catch(Exception e) {
            	// On failure, a copy of the inline content is written for diagnosis and the
            	// original exception is then rethrown. Errors while writing the copy are printed
            	// and swallowed, so the import error is what reaches the caller.
            	log.error("Error on provideAndRegisterDocument", e);
            	try {
            		//only write the cda to file
            		if(elgaCdaDebugBytes != null) {
            			log.info("Try to store Document which should be submited");
            			// Writes to a fixed hidden folder under the user's home directory; the
            			// random UUID file name keeps repeated failures from overwriting each
            			// other.
            			String path = System.getProperty("user.home")+File.separator+".Tiani-Spirit"+File.separator+"submitDebug";
            			File debugDir = new File(path);
            			debugDir.mkdirs();
            			File f = new File(debugDir, UUID.randomUUID().toString());
            			log.info("You will find the file here: "+f.getAbsolutePath());
            			FileOutputStream fos = new FileOutputStream(f);
            			fos.write(elgaCdaDebugBytes);
            			fos.close();
            		}
            	} catch (Exception ex) {
            		ex.printStackTrace();
            	}
            	
            	throw e;
            }
            
            // Reached only when the import succeeded.
            return fileIDs;
    }
    
    /**
     * Reads the whole file into memory and delegates to the byte-array overload, so both upload
     * paths share one signing and encryption routine.
     */
    private static byte[] encryptDocument(XdsCertificateUploadRq request, File sourceData, String filename, String mime, STLSoap log) throws Exception {
      FileInputStream fis = new FileInputStream(sourceData);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[64*1024];
      int bytes = 0;
      while ((bytes = fis.read(buffer)) != -1) {
        baos.write(buffer, 0, bytes);
      }
      fis.close();
      baos.close();
      return encryptDocument(request, baos.toByteArray(), filename, mime, log);
    }
    
    /**
     * Works in three stages. It wraps the data in a MIME part carrying the original content type,
     * signs or digests the serialized part according to the signature type, and then encrypts the
     * result according to the certificate type. Both the signature type and the certificate type
     * must be non-null, since equalsIgnoreCase is called on them.
     */
    private static byte[] encryptDocument(XdsCertificateUploadRq request, byte[] sourceData, String filename, String mime, STLSoap log) throws Exception {
      log.info("XDSSource_Connector.encryptDocument:\n" + request);
      InputStream certificateStream = request.getCertificateInputStream();
      String certificatePassword = request.getCertificatePassword();
      String certificateAlias = request.getCertificateAlias();
      String certificateType = request.getCertificateType();
      
      InputStream signatureStream = request.getSignatureInputStream();
      String signaturePassword = request.getSignaturePassword();
      String signatureAlias = request.getSignatureAlias();
      String signatureType = request.getSignatureType();
      
      // The MIME wrapper keeps the original content type with the payload; the registry metadata
      // itself is switched to PKCS#7 by the caller.
      MimeBodyPart mimeBodyPart = new MimeBodyPart();
      mimeBodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(sourceData)));
      mimeBodyPart.setHeader("MIME-Version", "1.0");
      mimeBodyPart.setHeader("Content-Type", mime);
      mimeBodyPart.setHeader("Content-Transfer-Encoding", "binary");
      // The attachment name is always "doc.bin"; the filename parameter does not affect this
      // header.
      mimeBodyPart.setHeader("Content-Disposition", "attachment; filename=doc.bin");
      
      ByteArrayOutputStream mimeOut = new ByteArrayOutputStream();
      mimeBodyPart.writeTo(mimeOut);
      mimeOut.close();
      // From here on, sourceData is the serialized MIME part, so both the digest and the signature
      // cover the headers as well as the content.
      sourceData = mimeOut.toByteArray();
      
      DENEncryption encrypter = new DENEncryption();
      
      byte[] signedData = null;
      byte[] encryptedData = null;
      
      // "DIGEST" needs no key material; "JKS SIGN" needs a keystore stream and password.
      if (signatureType.equalsIgnoreCase("DIGEST")) {
        
        signedData = encrypter.digest(sourceData);
        
      } else if (signatureType.equalsIgnoreCase("JKS SIGN")) {
        
        if (signatureStream == null) {
          throw new Exception("InputStream for Signature Certificate is null!");
        }
        if (signaturePassword == null) {
          throw new Exception("No password is provided to read the Signature Certificate!");
        }
        CertificateReader reader = new CertificateReader();
        // The same password opens the keystore and is passed to sign as the key password.
        KeyStore ks = reader.readUnknownCertificate(signatureStream, signaturePassword.toCharArray());
        
        // Without an alias, the keystore must hold exactly one entry. The loop counts the aliases
        // and keeps the last one seen, which is the only one when the count is 1. A count of 0
        // also throws.
        if (signatureAlias == null || signatureAlias.length() == 0) {
          Enumeration<String> e = ks.aliases();
          int counter = 0;
          while (e.hasMoreElements()) {
            signatureAlias = e.nextElement();
            counter++;
          }
          if (counter != 1) {
            throw new Exception("Signature Certificate contains more than 1 Alias but no Alias is provided!");
          }
        }
        
        signedData = encrypter.sign(sourceData, ks, signatureAlias, signaturePassword);
        
      }
      
      // Any signature type other than the two handled above leaves signedData null and ends here.
      if (signedData == null) {
        throw new Exception("No signed data created for signature type " + signatureType);
      }
      
      // "PASSWORD" encrypts with the certificate password alone; the other two types need the
      // certificate stream.
      if (certificateType.equalsIgnoreCase("PASSWORD")) {
        
        if (certificatePassword == null) {
          throw new Exception("Provided encryption type is " + certificateType + " but no password is provided!");
        }
        encryptedData = encrypter.encrypt(signedData, certificatePassword);
        
      } else if (certificateType.equalsIgnoreCase("SYMMETRIC")) {
        
        if (certificateStream == null) {
          throw new Exception("InputStream for Symetric Key is null!");
        }
        // The stream is read in full and its contents are hex-decoded into the key bytes, so it
        // must contain hexadecimal text; the third argument is a fixed byte string.
        byte[] symetricKey = getBytes(certificateStream);
        encryptedData = encrypter.encrypt(signedData, Hex.decode(symetricKey), "spirit".getBytes());
        
      } else if (certificateType.equalsIgnoreCase("JKS CRYPT")){
        
        if (certificateStream == null) {
          throw new Exception("InputStream for Crypt Certificate is null!");
        }
        if (certificatePassword == null) {
          throw new Exception("No password is provided to read the Crypt Certificate!");
        }
        CertificateReader reader = new CertificateReader();
        // Same keystore handling as for signing: the certificate password opens the store, and the
        // alias rule below matches the signature branch.
        KeyStore ks = reader.readUnknownCertificate(certificateStream, certificatePassword.toCharArray());
        
        if (certificateAlias == null || certificateAlias.length() == 0) {
          Enumeration<String> e = ks.aliases();
          int counter = 0;
          while (e.hasMoreElements()) {
            certificateAlias = e.nextElement();
            counter++;
          }
          if (counter != 1) {
            throw new Exception("Crypt Certificate contains more than 1 Alias but no Alias is provided!");
          }
        }
        
        encryptedData = encrypter.encrypt(signedData, ks, certificateAlias);
        
      }
      
      // Reached for a certificate type other than the three handled above.
      if (encryptedData == null) {
        throw new Exception("Unsupported encryption type: " + certificateType);
      }
      return encryptedData;
    }
    
    /**
     * Registers a signature as a new document that relates to an existing document with the
     * relationship "signs". Repository ID, size and hash are cleared so values from the signed
     * document are not carried over. The class, format and type codes, the language and the mime
     * type are fixed. The event code comes from the parameter and also becomes the document and
     * submission set name.
     */
    public static void submitSignature(DocumentClientDto document, Code eventCode, byte[] signature, SoapEndpoint endpoint, XdsSource xdsSrcConnCfg, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      document.setRepositoryUniqueId(null);
      document.setSize(null);
      document.setHash(null);
      DocumentMetadata dm = EhrXdsSrcMapper.mapDocument(document);
      dm.setCreationTime(Calendar.getInstance());
      dm.setServiceStartTime(Calendar.getInstance());
      dm.setServiceStopTime(Calendar.getInstance());
      // A fresh unique ID is required because the mapped metadata still carries the signed
      // document's identity.
      dm.setUniqueID(dm.createUniqueID());
      // Must run before the UUID is cleared below, because the parent reference is taken from the
      // signed document's UUID.
      dm.setParentDocumentID(dm.getUUID());
      dm.setParentDocumentRelationship("signs");
      dm.setUUID(null);
      dm.setLanguageCode("art");
      dm.setMimeType(new MimeType("text/xml","text/xml"));
      dm.setClassCode(new IHEClassification("urn:oid:1.3.6.1.4.1.19376.1.2.1.1.1", "Digital Signature", "URN"));
      dm.setFormatCode(new IHEClassification("http://www.w3.org/2000/09/xmldsig#", "Default Signature Style", "URN"));
      dm.setTypeCode(new IHEClassification("E1762", "Full Document", "ASTM"));
      List<IHEClassification> evCode = new ArrayList<IHEClassification>();
      evCode.add(new IHEClassification(eventCode.getCode(), eventCode.getDisplay(), eventCode.getCodingScheme()));
      dm.setEventCode(evCode);
      dm.setName(eventCode.getCode());
      
      SubmissionSetMetadata ss = new SubmissionSetMetadata();
      ss.setSourceID(xdsSrcConnCfg.getSourceId());
      // The submission set takes the patient ID from the document metadata, so both always name
      // the same patient.
      ss.setPatientID(dm.getPatientID());
      ss.setSubmissionTime(Calendar.getInstance());
      ss.setContentTypeCode(new IHEClassification("E1762", "Full Document", "ASTM"));
      ss.setName(eventCode.getCode());
      
      SourceDocument sd = new SourceDocument(signature, dm);
      
      // No folder is involved; the single-document MetadataCreator constructor is used together
      // with a one-element content array.
      MetadataCreator mc = new MetadataCreator(dm, ss, null);
      XdsImporter imp = new XdsImporter(xdsSrcConnCfg.getSourceId());
      imp.importData(mc, new SourceDocument[]{sd}, endpoint, auditParameter, log);
    }
    
    /**
     * Sends one document with recipients, a subject and a text. A given submission set DTO is
     * mapped; otherwise a minimal set is built from the source ID, the document's patient and the
     * current time. Subject and text always overwrite the submission set's name and description,
     * and recipients must be non-null since it is iterated directly.
     */
    public static void submitXdr(DocumentClientDto document, SubmissionSetClientDto submission, byte[] byteDocument, String from, List<String> recipients, String subject, String text, XdsSource source, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      DocumentItem di = EhrXdsConsMapper.mapDtoToDocumentItem(document);
      
      SubmissionSetMetadata ss = null;
      if (submission != null) {
        ss = EhrXdsConsMapper.mapDtoToSubSet(submission);
      } else {
        ss = new SubmissionSetMetadata();
        ss.setSourceID(source.getSourceId());
        ss.setPatientID(di.getPatientID());
        ss.setSubmissionTime(Calendar.getInstance());
        ss.setContentTypeCode(new IHEClassification("E1762", "Full Document", "ASTM"));
      }
      
      // A non-empty sender becomes the telecommunication of the first author. Any existing list on
      // that author is replaced; with no authors, a new author holding only this value is added.
      if (from != null && from.length() != 0) {
        List<AuthorMetadata> authors = ss.getAuthor();
        if (authors == null || authors.size() == 0) {
          List<String> authorTelecommunications = new ArrayList<String>();
          authorTelecommunications.add(from);
          AuthorMetadata author = new AuthorMetadata(null, null, authorTelecommunications);
          authors = new ArrayList<AuthorMetadata>();
          authors.add(author);
          ss.setAuthor(authors);
        } else {
          List<String> authorTelecommunications = new ArrayList<String>();
          authorTelecommunications.add(from);
          AuthorMetadata author = authors.get(0);
          author.setAuthorTelecommunication(authorTelecommunications);
        }
      }
      
      List<IntendedRecipient> intendedRecipients = new ArrayList<IntendedRecipient>();
      for (String recipient : recipients) {
        // Each recipient string fills only the third constructor argument; the other two fields
        // stay null.
        intendedRecipients.add(new IntendedRecipient(null, null, recipient));
      }
      ss.setIntendedRecipients(intendedRecipients);
      ss.setName(subject);
      ss.setDescription(text);
      
      SourceDocument sd = new SourceDocument(byteDocument, di);
      
      MetadataCreator mc = new MetadataCreator(di, ss, null);
      XdsImporter imp = new XdsImporter(source.getSourceId());
      imp.importData(mc, new SourceDocument[]{sd}, endpoint, auditParameter, log);
    }
    
    /**
     * Places already registered documents into an existing folder without sending any content.
     * Each document contributes only its UUID, which becomes the parent document ID of otherwise
     * empty metadata. An empty or null list returns before anything is sent.
     */
    public static void moveDoc(SourceSubmissionClientDto submission, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      ArrayList<DocumentClientDto> documents = submission.getDocuments();
      log.info("XDSSource_Connector.moveDoc: creating " + (documents == null ? 0 : documents.size()) + " DocMetadata");
      if (documents == null || documents.size() == 0) return;
      
      String xdsPatientID = null;
      List<DocumentMetadata> documentMetadataUUIDList = new ArrayList<DocumentMetadata>();
      for (DocumentClientDto document : documents) {
        // The patient ID of the last document in the list is used for the submission set.
        xdsPatientID = document.getPatientId();
        DocumentMetadata dm = new DocumentMetadata();
        if (document.getUUID() == null) {
          throw new Exception("A document which should be moved to a folder contains no uuid!");
        }
        if (document.getUUID().length() == 0) {
          throw new Exception("A document which should be moved to a folder contains an empty uuid!");
        }
        // UUIDs must be non-empty and carry the "urn:uuid:" prefix; the first document that fails
        // stops the whole move before any request is sent.
        if (!document.getUUID().startsWith("urn:uuid:")) {
          throw new Exception("A document which should be moved to a folder contains an uuid which is not prefixed with urn:uuid:");
        }
        dm.setParentDocumentID(document.getUUID());
        documentMetadataUUIDList.add(dm);
      }
      
      FolderMetadata fm = EhrXdsSrcMapper.mapFolder(submission.getFolder());
      // Marks the folder as existing so the request references it instead of creating it.
      fm.setCreateFolder(false);
      
      SubmissionSetMetadata ss = EhrXdsSrcMapper.createSubmissionSetMetadata(xdsPatientID, submission.getSubmissionSet(), log);
      
      MetadataCreator mc = new MetadataCreator(documentMetadataUUIDList.toArray(new DocumentMetadata[0]), ss, fm);
      
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      imp.importData(
        mc,
        null,		// SourceDocument sDocs 
        endpoint,
        auditParameter,
        log);
    }
    
    /**
     * Maps the four DTO lists to query items and sends them as one delete request built by
     * MetadataUpdateCreator.
     */
    public static void deleteDocumentSet(ArrayList<DocumentClientDto> documentContainer, ArrayList<FolderClientDto> folderContainer, ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      Document xdsXml = new MetadataUpdateCreator().createDeleteDocumentSet(
        EhrXdsConsMapper.mapDtosToDocumentItems(documentContainer),
        EhrXdsConsMapper.mapDtosToFolders(folderContainer),
        EhrXdsConsMapper.mapDtosToSubmissionSets(submissionContainer),
        EhrXdsConsMapper.mapDtosToAssociations(associationContainer));
      
      XdsImporter imp = new XdsImporter(xdsSrcConnCfg.getSourceId());
      imp.deleteDocumentSet(xdsXml, endpoint, auditParameter, log);
    }
    
    /**
     * Same pattern as deleteDocumentSet, but only for documents and through the importer's
     * removeDocuments call.
     */
    public static void removeDocuments(ArrayList<DocumentClientDto> documentContainer, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      Document xdsXml = new MetadataUpdateCreator().createRemoveDocuments(
        EhrXdsConsMapper.mapDtosToDocumentItems(documentContainer));
      
      XdsImporter imp = new XdsImporter(xdsSrcConnCfg.getSourceId());
      imp.removeDocuments(xdsXml, endpoint, auditParameter, log);
    }
    
    
    
    /**
     * Thin wrapper that fixes the target status to Approved; see changeStatus.
     */
    public static void approve(FolderClientDto folder, DocumentClientDto document, AssociationClientDto association, SubmissionSetClientDto submissionSet, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      changeStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", folder, document, association, submissionSet, xdsSrcConnCfg, endpoint, auditParameter, log);
    }
    
    /**
     * Thin wrapper that fixes the target status to Deprecated; see changeStatus.
     */
    public static void deprecate(FolderClientDto folder, DocumentClientDto document, AssociationClientDto association, SubmissionSetClientDto submissionSet, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      changeStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", folder, document, association, submissionSet, xdsSrcConnCfg, endpoint, auditParameter, log);
    }
    
    /**
     * Changes the availability status of a single object. The document is used when given, else
     * the folder, else the association, so any others passed alongside are ignored. getSubmission
     * throws when submissionSet is null.
     */
    private static void changeStatus(String status, FolderClientDto folder, DocumentClientDto document, AssociationClientDto association, SubmissionSetClientDto submissionSet, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      Document xdsApprove  = null;
      if (document != null){
        xdsApprove = new MetadataUpdateCreator().createUpdateAvailabilityStatus(
          EhrXdsConsMapper.mapDtoToDocumentItem(document), status, getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      } else if (folder != null){
        xdsApprove = new MetadataUpdateCreator().createUpdateAvailabilityStatus(
          EhrXdsConsMapper.mapDtoToFolder(folder), status, getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      } else if (association != null){
        xdsApprove = new MetadataUpdateCreator().createUpdateAvailabilityStatus(
          EhrXdsConsMapper.mapDtoToAssociation(association), status, getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      }
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      imp.updateMetadata(xdsApprove, endpoint, auditParameter, log);
    }
    
    /**
     * Sends a new version of a document's or folder's metadata; the document takes precedence when
     * both are present. The restricted flag controls both how the request is built and which
     * importer call sends it.
     */
    public static void update(DocumentClientDto document, XdsSrcUpdateRq rq, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      
      FolderClientDto folder = rq.getFolder();
      SubmissionSetClientDto submissionSet = rq.getSubmission();
      
      Document xdsUpdate = null;
      if (document != null){
        DocumentItem documentMetadata  = EhrXdsConsMapper.mapDtoToDocumentItem(document);
        // A missing creation time is filled with the current time before the update request is
        // built.
        if (documentMetadata.getCreationTime() == null) {
          documentMetadata.setCreationTime(Calendar.getInstance());
        }
        xdsUpdate = new MetadataUpdateCreator(rq.isRestrictedUpdate()).createUpdatePreviousVersion(
          documentMetadata,getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      } else if (folder != null){
        xdsUpdate = new MetadataUpdateCreator(rq.isRestrictedUpdate()).createUpdatePreviousVersion(
          EhrXdsConsMapper.mapDtoToFolder(folder),getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      }
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      if (rq.isRestrictedUpdate()) {
        imp.restrictedUpdateMetadata(xdsUpdate, endpoint, auditParameter, log);
      } else {
        imp.updateMetadata(xdsUpdate, endpoint, auditParameter, log);
      }
    }
    
    /**
     * Moves a document to another patient. With isSingleDocumentMove only the document itself is
     * moved and nothing is linked. Otherwise its whole child tree is moved first and the
     * associations are submitted afterwards, once every new UUID exists.
     */
    public static void moveDocumentToOtherPatient(Hl7PatId patientId, DocumentClientDto document, boolean isSingleDocumentMove, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      //first we move our documents then we link them as the folder structure is then valid
      moveToPatient(patientId, document, isSingleDocumentMove, null, xdsSrcConnCfg, endpoint, auditParameter, log);
      if (!isSingleDocumentMove) {
        linkMovedDocument(patientId, document, xdsSrcConnCfg, endpoint, auditParameter, log);
      }
    }
    
    /**
     * Depth-first walk. The MoveLink returned for this document carries its new UUID to each
     * child, so the child's association can be pointed at the parent's new entry.
     * getChildDocuments must be non-null when children are moved.
     */
    private static void moveToPatient(Hl7PatId patientId, DocumentClientDto document, boolean isSingleDocumentMove, MoveLink moveLink, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      moveLink = moveDocument(patientId, document, moveLink, xdsSrcConnCfg, endpoint, auditParameter, log);
      if (!isSingleDocumentMove) {
        List<DocumentClientDto> childs = document.getChildDocuments();
        for (DocumentClientDto child : childs) {
          moveToPatient(patientId, child, false, moveLink, xdsSrcConnCfg, endpoint, auditParameter, log);
        }
      }
    }
    
    /**
     * Second pass over the same tree, run after all moves; it relies on the association lists that
     * moveDocument has already rewritten on the DTOs.
     */
    private static void linkMovedDocument(Hl7PatId patientId, DocumentClientDto document, XdsSource xdsSrcConnCfg, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      linkDocument(patientId, document, xdsSrcConnCfg, endpoint, auditParameter, log);
      List<DocumentClientDto> childs = document.getChildDocuments();
      for (DocumentClientDto child : childs) {
        linkMovedDocument(patientId, child, xdsSrcConnCfg, endpoint, auditParameter, log);
      }
    }
    
    /**
     * Re-registers one document under the new patient with a fresh UUID and rewires its
     * associations for linkDocument. A deprecated document is not moved. Instead its relation is
     * stored on the parent's MoveLink, and that same link is returned, so its children attach to
     * the moved parent.
     */
    private static MoveLink moveDocument(Hl7PatId patientId, DocumentClientDto document, MoveLink moveLink, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      if (document.getSubmissionSet() == null) {
        throw new Exception("Document to move contains no SubmissionSet!");
      }
      
      // Example: parent P moved to new UUID N, child C deprecated with relation RPLC. The link
      // becomes (N, RPLC) and is returned for C, so C's child G gets source G-new, target N and
      // type RPLC.
      if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
        log.debug("XDSSource_Connector.moveDocument: found deprecated document");
        if (moveLink != null) {
          log.debug("XDSSource_Connector.moveDocument: store relation " + document.getParentDocumentRelationShip() + " to add existing childs to parent " + moveLink.getParentUUID());
          moveLink.setRelation(document.getParentDocumentRelationShip());
        }
        return moveLink;
      }
      
      String oldUUID = document.getUUID();
      // Each moved document gets a new random UUID in the "urn:uuid:" form used by moveDoc's
      // checks.
      String newUUID = "urn:uuid:" + UUID.randomUUID();
      
      DocumentItem di = EhrXdsConsMapper.mapDtoToDocumentItem(document);
      di.setPatientID(patientId.createXdsPatId());
      di.setUUID(newUUID);
      // Parent links are cleared here; the relationship to the new parent is restored later
      // through the association submitted by linkDocument.
      di.setParentDocumentID(null);
      di.setParentDocumentRelationship(null);
      
      SubmissionSetItem ssi = getSubmission(document.getSubmissionSet(), xdsSource.getSourceId(), endpoint.getSecurityTokens());
      // The submission set must name the new patient as well, matching the document's patient ID.
      ssi.setPatientID(patientId.createXdsPatId());
      
      Document xdsUpdate = new MetadataUpdateCreator().createUpdatePreviousVersion(di, ssi, false, true);
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      imp.updateMetadata(xdsUpdate, endpoint, auditParameter, log);
      
      List<AssociationClientDto> associations = document.getAssociations();
      List<AssociationClientDto> associationTargets = new ArrayList<AssociationClientDto>();
      for (AssociationClientDto association : associations) {
        // Only associations where this document is the source are rewritten, and only when a
        // parent link exists. The source becomes the new UUID and the target becomes the parent's
        // new UUID.
        if (moveLink != null && association.getSource().equals(oldUUID)) {
          log.debug("XDSSource_Connector.moveDocument: change association");
          log.debug("XDSSource_Connector.moveDocument: source from " + oldUUID + " to " + newUUID);
          log.debug("XDSSource_Connector.moveDocument: target from " + association.getTarget() + " to " + moveLink.getParentUUID());
          log.debug("XDSSource_Connector.moveDocument: type " + association.getAssociationType());
          association.setSource(newUUID);
          association.setTarget(moveLink.getParentUUID());
          if (moveLink.getRelation() != null) {
            String type = association.getAssociationType();
            // When a deprecated ancestor was skipped, relationship-style association types are
            // replaced by the skipped document's stored relation.
            if (type.contains("APND") || type.contains("RPLC") || type.contains("signs") || type.contains("XFRM") || type.contains("XFRM_RPLC")) {
              log.debug("XDSSource_Connector.moveDocument: restore relation " + moveLink.getRelation() + " because parent was deprecated");
              association.setAssociationType(moveLink.getRelation());
            }
          }
        }
        // Compares with the old UUID. Associations pointing at this document belong to its
        // children, who rebuild their own when they are moved, so these are collected for removal.
        if (association.getTarget().equals(oldUUID)) {
          associationTargets.add(association);
        }
      }
      
      // Removal happens after the loop because the list is being iterated above; changing it
      // inside the loop would break the iteration.
      for (AssociationClientDto associationTarget : associationTargets) {
        associations.remove(associationTarget);
      }
      
      // A fresh link with no relation is passed to the children; a relation is only added if a
      // child turns out to be deprecated.
      return new MoveLink(newUUID, null);
    }
    
    /**
     * Submits the associations left on the DTO after moveDocument rewrote them, under a submission
     * set for the new patient. Deprecated documents, a null mapped list, or a null request from
     * the creator all end the method without sending anything.
     */
    private static void linkDocument(Hl7PatId patientId, DocumentClientDto document, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      if (document.getSubmissionSet() == null) {
        throw new Exception("Document to link contains no SubmissionSet!");
      }
      
      if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
        log.debug("XDSSource_Connector.linkDocument: found deprecated document, ignore this association");
        return;
      }
      
      List<AssociationItem> associations = EhrXdsConsMapper.mapDtosToAssociations(document.getAssociations());
      if (associations == null) return;
      
      SubmissionSetItem ssi = getSubmission(document.getSubmissionSet(), xdsSource.getSourceId(), endpoint.getSecurityTokens());
      ssi.setPatientID(patientId.createXdsPatId());
      
      Document xdsAssociation = new MetadataUpdateCreator().createSubmitAssociation(associations, ssi);
      if (xdsAssociation == null) return;
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      imp.updateMetadata(xdsAssociation, endpoint, auditParameter, log);
    }
    
    /**
     * Creates one association between two existing documents and sends it through
     * provideAndRegister with no document content.
     */
    public static void link(DocumentClientDto source, DocumentClientDto target, String relation, SubmissionSetClientDto submissionSet, XdsSource xdsSource, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception{
      
      Document xdsLink = new MetadataUpdateCreator().createSubmitAssociation(
        EhrXdsConsMapper.mapDtoToDocumentItem(source),
        EhrXdsConsMapper.mapDtoToDocumentItem(target),
        relation,
        getSubmission(submissionSet, xdsSource.getSourceId(), endpoint.getSecurityTokens()));
      
      XdsImporter imp = new XdsImporter(xdsSource.getSourceId());
      imp.provideAndRegister(xdsLink, null, endpoint, auditParameter, log);
    }
    
    /**
     * Builds the submission set used by every update request here. The source ID and submission
     * time are always overwritten, and the authors are mapped separately and replace whatever the
     * DTO mapping produced. A null DTO throws before anything is sent.
     */
    private static SubmissionSetItem getSubmission(SubmissionSetClientDto submissionSet, String sourceID, Element[] tokens) throws Exception{
      if (submissionSet == null) {
        throw new Exception("No SubmissionSet given!");
      }
      
      SubmissionSetItem ssi = EhrXdsConsMapper.mapDtoToSubSet(submissionSet);
      ssi.setSourceID(sourceID);
      ssi.setSubmissionTime(Calendar.getInstance());
      List<AuthorMetadata> authorMetadata = XdsMapper.mapDtoToAuthorMetadata(submissionSet.getAuthor());
      ssi.setAuthor(authorMetadata);
      return ssi;
    }
    
    /**
     * Delegates an already built XDM submit request and its documents to the importer unchanged.
     */
    public static void importXdm(XdsSource xdsSrcConnCfg, Document submit_request, SourceDocumentItem[] documents, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception {
      XdsImporter imp = new XdsImporter(xdsSrcConnCfg.getSourceId());
      imp.importXdm(submit_request, documents, endpoint, auditParameter, log);
    }
    
    /**
     * Splits on both '/' and '\\', so "a/../b" yields a, .., b and returns false, while
     * "sub\\file.pdf" returns true. Absolute paths such as "/tmp/x" return false before splitting.
     */
    private static boolean isInsideUploadFolder(String fileID) {
      if (new File(fileID).isAbsolute()) {
        return false;
      }
      for (String part : fileID.split("[/\\\\]")) {
        if (part.equals("..")) {
          return false;
        }
      }
      return true;
    }
    
    /**
     * Reads the stream to its end into memory; the stream is not closed here, so closing it is
     * left to the owner.
     */
    private static byte[] getBytes(InputStream in) throws Exception{
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[64*1024];
      int bytes = 0;
      while ((bytes = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytes);
      }
      return out.toByteArray();
    }
    
    /**
     * Carries, between recursive moveDocument calls, the new UUID of the nearest moved ancestor
     * and the relation of a deprecated document that was skipped below it.
     */
    static class MoveLink {
      private String parentUUID = null;
      private String relation = null;
      
      public MoveLink(String parentUUID, String relation) {
        setParentUUID(parentUUID);
        setRelation(relation);
      }
      
      public void setParentUUID(String parentUUID) {
        this.parentUUID = parentUUID;
      }
      
      public String getParentUUID() {
        return parentUUID;
      }
      
      public void setRelation(String relation) {
        this.relation = relation;
      }
      
      public String getRelation() {
        return relation;
      }
      
    }
    
}
