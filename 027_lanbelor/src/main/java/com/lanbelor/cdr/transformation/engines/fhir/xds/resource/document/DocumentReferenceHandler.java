/*
 * Builds FHIR DSTU3 DocumentReference resources from XDS document metadata and keeps links between
 * documents in their relatesTo lists. mergeDocument fills an existing resource and writeDocument
 * fills a new one. Both go through _writeDocument. When binary data is given, _writeDocument
 * checks it against the declared size and SHA-1 hash. Other methods copy version, relations and
 * attachment from one resource to another, and add or remove association links keyed by
 * association UUIDs. The ebXML metadata is kept as bytes on the resource, so any change to it is a
 * read, edit and write-back of that element.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document;

import com.lanbelor.cdr.transformation.engines.cfg.PrivateSlotHandler;
import com.lanbelor.cdr.transformation.engines.fhir.util.EbxmlUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.Attachment;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Reference;
import org.w3c.dom.Element;

public class DocumentReferenceHandler extends DocumentReferenceDefinition
{
    
    
    /**
     * Delegates to readUUID; extractAssociationExtension uses the result to stamp each association
     * with its source document.
     */
    public String getEbxmlUUID(DocumentReference doc)
    {
        return readUUID(doc);
    }
    
    /**
     * The FHIR status and the stored ebXML copy are both updated. The element is parsed from the
     * stored bytes, edited and serialized back, so skipping the final write would leave the ebXML
     * with the old status.
     */
    public void setStatus(DocumentReference res,String code,STL log) throws Exception
    {
       this.setFhirStatus(res,code);
       Element el = this.readEbxmlByteAAsElement(res);
       new EbxmlUtil().updateStatus(code, el, log);
       this.writeEbxmlElementAsByteA(el, res, log);
    }
    
    /**
     * Runs in order: relations, version bump, attachment. moveAttachment can throw on a size or
     * hash mismatch, and by then targetDoc already holds the copied relations and the new version.
     */
    public void updateDoc(DocumentReference sourceDoc,DocumentReference targetDoc,STL log) throws SException
    {
        moveDocRelates(sourceDoc,targetDoc);
        setNewVersion(sourceDoc,targetDoc,log);
        moveAttachment(sourceDoc, targetDoc);
    }
    
    public void moveDocRelates(DocumentReference sourceDoc,DocumentReference targetDoc)
    {
        // Replaces the target's relatesTo list with the source's list rather than merging the two.
        targetDoc.setRelatesTo(sourceDoc.getRelatesTo());       
    }
    
    /**
     * Compares only the first content attachment of each resource. The size is checked first, then
     * the hash bytes decoded as UTF-8, and either mismatch throws. A null hash reads as an empty
     * string, so two missing hashes count as equal. Data is copied only when the source has some;
     * otherwise the target keeps its own.
     */
    public void moveAttachment(DocumentReference sourceDoc,DocumentReference targetDoc) throws SException
    {
        Attachment sourceAttach = sourceDoc.getContentFirstRep().getAttachment();
        Attachment targetAttach = targetDoc.getContentFirstRep().getAttachment();
        
        int tsize = targetAttach.getSize();
        int ssize = sourceAttach.getSize();
        if(tsize != ssize)throw new SException(SExceptionInfoXDS.IHE_XDSNonIdenticalSize,"old Size:" + ssize + "  new Size:" + tsize);
        
        try
        {
            byte[] thash  = targetAttach.getHash();
            byte[] shash  = sourceAttach.getHash();
            
            String thashS = (thash == null) ? "" : new String(thash, "UTF-8");
            String shashS = (shash == null) ? "" : new String(shash, "UTF-8");
            
            if(!shashS.equals(thashS))throw new SException(SExceptionInfoXDS.IHE_XDSNonIdenticalSize,"old Hash:" + shashS + "  new Hash:" + thashS);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new SException(SExceptionInfo.EncodingException,"Try to convert hash byte[] to String UTF8.",e);
        }
        
        byte[] data = sourceAttach.getData();
        
        if(data != null)targetAttach.setData(data);
    }
    
    
    public void setNewVersion(DocumentReference sourceDoc,DocumentReference targetDoc,STL log)
    {
        
        // The source versionId must be a decimal integer, or parseInt throws. For example, "3"
        // becomes "4" on the target.
        String version = sourceDoc.getMeta().getVersionId(); 
        int vers = Integer.parseInt(version);
        version = "" + (vers + 1);
        log.debug("Doc setNewVersion: set:" + version + " i:" + vers);
        // withVersion keeps the target's own id part and only replaces the version.
        IdType id = targetDoc.getIdElement().withVersion(version);
        targetDoc.setId(id);
    }
    
    
    
    
  
    
    /**
     * Compares the id part of the target resource with the id part of each relatesTo reference and
     * stops at the first match. An empty relatesTo list gives false.
     */
    private boolean _relatesToExists(DocumentReference relationHolderDoc,DocumentReferenceFhirResource targetDoc,STL log)
    {
        String tid = targetDoc.getFhirAsDomainResource().getIdElement().getIdPart();
        for(DocumentReference.DocumentReferenceRelatesToComponent rt : relationHolderDoc.getRelatesTo())
        {
           Reference target = rt.getTarget();
           String refeid = target.getReferenceElement().getIdPart();
           log.debug("_relatesToExists: id to check: " +  tid + " contained:" + refeid);
           if(tid.equals(refeid))return true;
        }
        
        return false;
    }
   
    
    /**
     * The four methods below return fixed path strings for the relatesTo code, the target
     * reference and the association identifier with its system code.
     */
    public static String getPathForAssocType()
    {
        return "relatesTo.code";
    }
    
    public static String getPathForAssocTargetReference()
    {
        return "relatesTo.target.reference";
    }
    
    public static String getPathForAssocUUID()  //identifier
    {
        return "assoc";
    }
    
    public static String getPathForAssocUUIDSystem()
    {
        return "identifier.type.coding.code"; // -> assoc
    }
    
    
    
    /**
     * The identifier list is filtered first by the list overload, using the same assocUUID. Then
     * the first relatesTo entry whose target identifier value equals assocUUID is removed and
     * returned; null means no match. Returning right after remove keeps the loop from iterating
     * the changed list, and only one entry is removed per call.
     */
    public DocumentReference.DocumentReferenceRelatesToComponent removeReferenceByAssocUUID(DocumentReference doc,String assocUUID,STL log) throws Exception
    {
        doc.setIdentifier(removeReferenceByAssocUUID(doc.getIdentifier(), assocUUID, log));
        
        for(DocumentReference.DocumentReferenceRelatesToComponent entry : doc.getRelatesTo())
        {
            Reference target = entry.getTarget();
            Identifier identi = target.getIdentifier();
            String id = identi.getValue();
            
            if(!assocUUID.equals(id))continue;
            
            boolean res = doc.getRelatesTo().remove(entry);
            
            log.debug("removeRelationByAssocUUID: " + id + " -> " + assocUUID + " doc.getRelatesTo().remove:" + res);
            return entry;
        }
        
        
        return null;
    }
    
    
    /**
     * Creates one MyAssoc per relatesTo entry through readRelation, each carrying this document's
     * ebXML UUID as its source. A document with no relations yields an empty list.
     */
    public List<MyAssoc> extractAssociationExtension(DocumentReference doc,STL log) throws Exception
    {
        List<MyAssoc> list = new ArrayList<MyAssoc>();
        for(DocumentReference.DocumentReferenceRelatesToComponent entry : doc.getRelatesTo())
        {
            Reference target = entry.getTarget();
            MyAssoc assoc = readRelation(target);
            String sourceEbxmlUUID = getEbxmlUUID(doc);
            assoc.setSourceEbxmlUUID(sourceEbxmlUUID);
            list.add(assoc);
        }
        return list;
    }
    
    public boolean hasRelations(DocumentReference doc,STL log) throws Exception
    {
        return !doc.getRelatesTo().isEmpty(); 
    }
    
    
    /**
     * Does nothing when the holder already relates to targetDoc's id, so repeated calls don't add
     * duplicates. Otherwise it adds a relatesTo entry coded with the association type and writes
     * the association UUID, the target id and the association extension into the holder's
     * identifiers and the new reference. A REPLACES link also marks the target document
     * deprecated.
     */
    public void addDocRelatesToDoc(DocumentReference relationHolderDoc,DocumentReferenceFhirResource targetDoc,AssocResource assoc,STL log,boolean addAssocExtension) throws Exception
    {
        if(_relatesToExists(relationHolderDoc, targetDoc, log))
        {
            log.debug("addDocRelatesToDoc already exists for docuuid:" + targetDoc.getFhirAsDomainResource().getId());
            return;
        }
        
        DocumentReference.DocumentRelationshipType fhirAssocType = assoc.getAssocType(log);
        DocumentReference.DocumentReferenceRelatesToComponent rt = relationHolderDoc.addRelatesTo();
        rt.setCode(fhirAssocType);
        Reference target = rt.getTarget();
        
        writeRelation(relationHolderDoc.getIdentifier(), target, assoc.getEbxmlUUID(), targetDoc.getFhirAsDomainResource().getIdElement(), assoc.getAssocExtension());
        
        log.debug("addDocRelatesToDoc fhirAssocType:" + fhirAssocType + " targetDoc:" + targetDoc.getFhir().getId());
        
        if(fhirAssocType == DocumentReference.DocumentRelationshipType.REPLACES)
        {
           targetDoc.setDeprecatedStaus(log);
        }        
    }
    
    /**
     * 
     * Document with only correct Metadata and without Binary Data !
     *
     * @param docref
     * @param doc
     * @param soap
     * @param log
     * @param addAssocExtension
     * @param slotnames
     * @param repuid
     * @param mimeTypesForStringL
     * @param mimeTypesForTikaL
     * @return
     * @throws Exception
     */
    public DocumentReferenceFhirResource mergeDocument(DocumentReference docref,XdsDoc doc,SOAPMessage soap,STL log,boolean addAssocExtension,PrivateSlotHandler slotnames,String repuid,Set<String> mimeTypesForStringL,Set<String> mimeTypesForTikaL) throws Exception
    {
        // Only the first identifier in the UUID system is removed, before _writeDocument writes
        // the UUID again from the XDS id.
        Identifier ident = fac.readIdentifieForCodeSystem(docref.getIdentifier(), this._getUUIDSystem());
        if(ident != null)docref.getIdentifier().remove(ident);
        
        // With data null, _writeDocument takes size, hash and repositoryUniqueId from the metadata
        // instead of computing them.
        DocumentReferenceFhirResource myfhir = _writeDocument(docref,doc,null,repuid,log);
        
        writeFhirAuthor(doc, myfhir);
        writeFhirLegalAuthenticator(doc, myfhir);
        
        // Private slots are written only when the slot handler is active; the same rule holds in
        // writeDocument.
        if(slotnames.isActive())writeFhirPrivateSlots(doc,myfhir.getFhir(),slotnames);
        
        return myfhir;
    }
    
    
    /**
     * 
     * Document with full Metadata and Binary Data !
     *
     * @param doc
     * @param soap
     * @param log
     * @param addAssocExtension
     * @param slotnames
     * @param repuid
     * @param mimeTypesForStringL
     * @param mimeTypesForTikaL
     * @return
     * @throws Exception
     */
    
    public DocumentReferenceFhirResource writeDocument(XdsDoc doc,SOAPMessage soap,STL log,boolean addAssocExtension,PrivateSlotHandler slotnames,String repuid,Set<String> mimeTypesForStringL,Set<String> mimeTypesForTikaL) throws Exception
    {      
        //data extract
        byte[] data = (soap == null) ? null : doc.attachmentForUUID(soap, log);
        
        // Without a SOAP message there is no data, so this path then behaves like the
        // metadata-only case.
        DocumentReferenceFhirResource myfhir = _writeDocument(null,doc,data,repuid,log);
        
     // Binary to FHIR
        writeFhirBinary(doc, myfhir, data,mimeTypesForStringL,mimeTypesForTikaL,log);
        
        writeFhirAuthor(doc, myfhir);
        writeFhirLegalAuthenticator(doc, myfhir);
        
        if(slotnames.isActive())writeFhirPrivateSlots(doc,myfhir.getFhir(),slotnames);
        
        return myfhir;
    }
    
    
    
    
    /**
     * The logical id must equal the entry id. A missing or empty lid falls back to id; for
     * example, lid "" with id "urn:uuid:a" becomes "urn:uuid:a" and passes the check. A new
     * DocumentReference is created only when none is passed in.
     */
    private DocumentReferenceFhirResource _writeDocument(DocumentReference docref,XdsDoc doc,byte[] data,String repuid,STL log) throws Exception
    {
        //IDs extract
        String lid = (String) doc.getLid().value();
        String id = (String) doc.getId().value(); 
        
        if (lid == null || lid.length() == 0) lid = id;
        
        if(!lid.equals(id)) throw new Exception("ID not equal LID ! (" + id +"," + lid + ")");
        
        if(docref == null)docref = new DocumentReference();
        
        // docStatus is always set to FINAL here, while writeFhirDocumentStatus below maps the XDS
        // availability status separately.
        docref.setDocStatus(DocumentReference.ReferredDocumentStatus.FINAL);           
           
        writeFhirUUID(docref, id);

        writeFhirLID(docref, lid);

        String docUniqueID = writeFhirUniqueID(doc, docref);

        writeFhirPatId(doc, docref);

        writeFhirTypeCode(doc, docref);

        writeFhirClassCode(doc, docref);

        writeFhirCreationTime(doc, docref);
        
        writeFhirIndexedTime(docref);

        writeFhirDocumentStatus(doc, docref);       
        
        writeFhirName(doc, docref);
        
        writeFhirConfidentialityCode(doc,docref);
        
        // getContentFirstRep adds a content entry when the list is empty, so attach is never null.
        // Mime type, language, description, size and hash all go on this one attachment.
        Attachment attach = docref.getContentFirstRep().getAttachment();
        
        writeFhirMimeType(doc,attach); 
        
        writeFhirLanguageCode(doc,attach);    
        
        
        writeFhirDescription(doc, attach);

        writeFhirFormatCode(doc, docref);

        writeFhirEventCode(doc, docref);

        writeFhirServiceTime(doc, docref);

        writeFhirHealthcareFacilityTypeCode(doc, docref);

        writeFhirPracticeSettingCode(doc, docref);
        
        writeFhirReferenceIdList(doc,docref);
        
        writeFhirSourcePatientIDAndInfo(doc,docref);
        
        
        
        DocumentReferenceFhirResource myfhir = new DocumentReferenceFhirResource(docref, StoreMode.CREATE, log);       
        // The ebXML copy is stored before the updateEbxmlSlot calls below, which edit the stored
        // ebXML on myfhir.
        this.writeEbxmlElementAsByteA(doc, myfhir.getFhir());
        
        if(data == null)
        {
            this.writeFhirSize(doc, attach);
            this.writeFhirHash(doc, attach);
            this.writeFhirRepositoryUniqueId(doc, attach);
        }
        else
        {
            String xmlDocSizeS = (String)XdsDoc.T_Size.getXValue(doc).value();
            String xmlHash = (String) XdsDoc.T_Hash.getXValue(doc).value();
            String docsizeS = "" + data.length;
            
            // An empty attachment is rejected before hashing. docsizeS is still "0" at this point
            // but is never used.
            if(data.length == 0)throw new Exception("Received attachment (" + docUniqueID +  ") wihout Data (size=0)!");
                
            // Reading the stream to the end feeds every byte into md, so md.digest() returns the
            // 20-byte SHA-1 of the whole attachment.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            
            ByteArrayInputStream bdata = new ByteArrayInputStream(data);
            DigestInputStream dos = new DigestInputStream(bdata, md);
            while (dos.read() != -1);

            String sha1String = _getsha1String(md.digest());
            
            // A declared hash is compared case-insensitively because the computed hex is
            // lowercase. An absent or empty slot skips the check.
            if(xmlHash != null && xmlHash.length() > 0)
            {
                if(!xmlHash.equalsIgnoreCase(sha1String)) 
                throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,"Submited Slot Tag called hash:" + xmlHash + " is different to calculated Hash:" + sha1String);
            }

            // The size is compared as exact text: data of 1024 bytes matches "1024" but not
            // "01024". An absent or empty slot skips the check.
            if(xmlDocSizeS != null && xmlDocSizeS.length() > 0)
            {
                if(!xmlDocSizeS.equals(docsizeS)) 
                throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,"Submited Slot Tag called size:" + xmlDocSizeS + " is different to calculated Size:" + docsizeS);
            }
            
            
            // The hash is stored as the UTF-8 bytes of the hex text, which is why moveAttachment
            // decodes hashes with UTF-8 before comparing them.
            attach.setHash(sha1String.getBytes("UTF-8"));
            attach.setSize(data.length);
            
            // The ebXML slots are overwritten with the computed size and hash and the given
            // repository id, so they agree with the attachment fields.
            myfhir.updateEbxmlSlot("size", docsizeS, log);
            myfhir.updateEbxmlSlot("hash", sha1String, log);
            myfhir.updateEbxmlSlot("repositoryUniqueId", repuid, log);
        }
      
         
        return myfhir;
    }
    
    /**
     * Turns digest bytes into lowercase hex, two characters per byte. The 0xff mask stops sign
     * extension, so byte -1 gives "ff" and not "ffffffff". Single digits get a leading zero, so
     * 0x0a gives "0a", and a SHA-1 digest always yields 40 characters.
     */
    private String _getsha1String(byte[] newHash)
    {
        StringBuffer newHashStringBuffer = new StringBuffer();

        for (int i = 0; i < newHash.length; i++) 
        {
            String hs = Integer.toHexString(newHash[i]& 0xff);
            if (hs.length() == 1) hs = "0" + hs;
            newHashStringBuffer.append(hs);
        }

        return newHashStringBuffer.toString();
    }
    
}
