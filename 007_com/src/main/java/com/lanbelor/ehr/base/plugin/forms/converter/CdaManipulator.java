package com.lanbelor.ehr.base.plugin.forms.converter;

import static com.lanbelor.ehr.base.plugin.forms.constant.ConstRFD.NS_HL7;

import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.ehr.base.plugin.forms.FormsEBPCfg;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This Class manipulates the CDA Document (i.e. Discharge Summary), received from the given byte[] of the constructor.
 */
public class CdaManipulator {
	/**
	 * The bytes are parsed once in the constructor, and every method edits the same DOM. Calling
	 * appendParentDocument twice on one instance replaces the first relatedDocument and overwrites
	 * the id root again.
	 */
	private STLSoap log;
	
	/**
	 * Kept unchanged so that non-CDA input can be returned as it came in.
	 */
	private byte[] byteOriginDocument;
	private Document xmlDocument;
	private boolean bolIsClinicalDocument;
	
	public CdaManipulator(STLSoap log, byte[] byteDocument) throws Exception {
		this.log = log;
		// The root check is done once here, and both public methods rely on its result.
		byteOriginDocument = byteDocument;
		
		// create XML document from bytes
		xmlDocument =  XmlCreator.createDocument(byteDocument);
		
		// check if the document is a ClinicalDocument
		bolIsClinicalDocument = isClinicalDocument();
	}
	
	/**
	 *  Appends the following elements:
	 * ==================================================================================================
		ClinicalDocument/
			relatedDocument (=new parent document)
				parentDocument/
					id/@root	(DocumentEntry uniqueId)
	 *
	 * @param objParentDocument (In) contains the parentDocument.
	 * @param strDocumentUniqueId (In) (Optional) new documentID of the clinical document. If skipped, a new one is generated.
	 * @param strDocumentRelation (In) (Optional) specifies the document/section manipulation (RPLC, APND, XFRM, XFRM_RPLC, default: RPLC).
	 * @return new @byte[] with new tags, or the original bytes if the document is no ClinicalDocument
	 * @throws Exception any kind of error
	 */
	public byte[] appendParentDocument(DocumentClientDto objParentDocument, String strDocumentUniqueId, String strDocumentRelation) throws Exception {
		log.startPart(this.getClass(), "appendParentDocument");
		try {
			// check and set new document uniqueId
			if (strDocumentUniqueId == null || strDocumentUniqueId.equals("")) {
				log.warn("appendParentDocument: No new document uniqueID given. Generate new one.");
				// Generated before the ClinicalDocument check, so for non-CDA input this id is
				// created but never used.
				strDocumentUniqueId = CdaUtilities.generateOID();
			}
			
			// check if the document is realy a ClinicalDocument
			if (!bolIsClinicalDocument) {
				log.warn("appendParentDocument: Document is no ClinicalDocument (urn:hl7-org:v3).");
				// Returns the original bytes; the unique id and relation arguments have no effect
				// in this case.
				return byteOriginDocument;
			}
			
			// get clinical document
			Element elemClinicalDocument = xmlDocument.getDocumentElement();
			
			// remove existing relatedDocument elements; the new parent document replaces them
			
			{ // find all relatedDocument elements and remove them from tree
				// Collected first and removed afterwards, so the tree is not modified while it is
				// being searched.
				ArrayList<Element> objRelatedDocumentList = new ArrayList<Element>();
				XmlInspector.getSpecificElementsByName(objRelatedDocumentList, elemClinicalDocument, "relatedDocument", NS_HL7);
				log.debug("appendParentDocument: Found " + objRelatedDocumentList.size() + " relatedDocument elements in ClinicalDocument to remove.");
				
				// removeChild only accepts direct children of ClinicalDocument. Any other node in
				// the list makes DOM throw a NOT_FOUND_ERR DOMException.
				for (Element elemRelatedDocument : objRelatedDocumentList) {
					// remove
					elemClinicalDocument.removeChild(elemRelatedDocument);
				}
			}
			
			// find the place to insert the parent information
			// priority: authorization, componentOf, component
			Element elemElementAfter = null;
			
			{ // check authorization
				// The new relatedDocument goes before the first of authorization, componentOf or
				// component that is found. This keeps the CDA header order, in which
				// relatedDocument precedes these elements.
				Element elemAuthorization = XmlInspector.getSpecificElementByName(elemClinicalDocument, "authorization", NS_HL7);
				if (elemAuthorization != null) {
					elemElementAfter = elemAuthorization;
				}
				else { // check componentOf
					Element elemComponentOf = XmlInspector.getSpecificElementByName(elemClinicalDocument, "componentOf", NS_HL7);
					if (elemComponentOf != null) {
						elemElementAfter = elemComponentOf;
					}
					else { // check component
						Element elemComponent = XmlInspector.getSpecificElementByName(elemClinicalDocument, "component", NS_HL7);
						if (elemComponent != null) {
							elemElementAfter = elemComponent;
						}
						else { // valid CDA doesn't have a component
							// Old relatedDocument elements are already removed from the DOM at
							// this point. The in-memory document stays changed even though no
							// bytes are returned.
							throw new Exception("ClinicalDocument doesn't contain required element 'component'. CDA is not valid.");
						}
					}
				}
			}

			// append new parent document information
			log.debug("appendParentDocument: Append ParentDocument information before the element '"+elemElementAfter.getNodeName()+"'.");
			// An empty relation is defaulted to RPLC inside createParentDocument.
			createParentDocument(elemElementAfter, objParentDocument, strDocumentRelation);
			
			// replace the document uniqueID
			replaceDocumentIdentifier(strDocumentUniqueId);
			
			// create new byte[] from @xmlDocument with parent information
			ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
			// Serialized only after both the parent insertion and the id replacement, so the bytes
			// contain both changes.
			new XmlSerializer().serialize(xmlDocument, objOutStream);
			byte[] byteNewDocument = objOutStream.toByteArray();
			
			// new String uses the platform default charset. This affects only the log text, not
			// the returned bytes.
			log.debug("ClinicalDocument with parent information:\n"+new String(byteNewDocument));

			return byteNewDocument;
		}
		finally {
			log.stopActPart();
		}
	}
	
	/**
	 * Create new parent document in ClinicalDocument.
	 * Structure:
	 * ===========================================
		<relatedDocument typeCode="[DocumentRelation]">
			<parentDocument>
				<id root="[UniqueID-Root]" extension="[UniqueID-Extension]"/>
				<id root="[UUID]" assigningAuthorityName="XDSDocumentEntry.UUID"/>
			</parentDocument>
		</relatedDocument>
	 * @param elemElementAfter (In) element before which the relatedDocument is inserted.
	 * @param objParentDocument (In) the parent document.
	 * @param strDocumentRelation (In) Value of the attribute 'relatedDoucment/@typeCode'.
	 * @throws Exception
	 */
	private void createParentDocument(Element elemElementAfter, DocumentClientDto objParentDocument, String strDocumentRelation) throws Exception {
		// Writes one relatedDocument with two parentDocument ids: the unique id first, then the
		// UUID.
		log.startPart(this.getClass(), "createParentDocument");
		try {
			// check document relation
			if (strDocumentRelation == null || strDocumentRelation.equals("")) {
				log.warn("No DocumentRelation set. Set default value 'RPLC'.");
				strDocumentRelation = "RPLC";
			}
			
			// insert element "relatedDocument" before element @elemElementAfter
			Element elemRelatedDocument = XmlCreator.appendElementNSBefore(xmlDocument.getDocumentElement(), elemElementAfter, NS_HL7, "relatedDocument");
			XmlCreator.addAttribute(elemRelatedDocument, "typeCode", strDocumentRelation);
			
			// insert element "parentDocument"
			Element elemParentDocument = XmlCreator.appendElementNS(elemRelatedDocument, NS_HL7, "parentDocument");
			
			// insert element "parentDocument/id" (@parentUniqueId)
			String strUniqueId = objParentDocument.getUniqueId();
			// '^' is escaped because split takes a regex. "1.2.3^abc" gives root "1.2.3" and
			// extension "abc". "1.2.3" or "a^b^c" are written whole as root. "1.2.3^" also goes
			// whole, because split drops trailing empty parts and leaves one element.
			String[] strUniqueIdArray = strUniqueId.split("\\^");
			if (strUniqueIdArray != null && strUniqueIdArray.length == 2) { // uniqueId contains root and extension
				String strRoot = strUniqueIdArray[0];
				String strExtension = strUniqueIdArray[1];
				
				log.debug("createParentDocument: Set parent id with UniqueId='"+strUniqueId+"' (root='"+strRoot+"', extension='"+strExtension+"').");
				Element elemId = XmlCreator.appendElementNS(elemParentDocument, NS_HL7, "id", "root", strRoot);
				XmlCreator.addAttribute(elemId, "extension", strExtension);
			}
			else { // uniqueId contains only root
				log.debug("createParentDocument: Set parent id with UniqueId='"+strUniqueId+"'.");
				XmlCreator.appendElementNS(elemParentDocument, NS_HL7, "id", "root", strUniqueId);
			}
			
			// additionally identify the parent document by its XDSDocumentEntry.UUID
			String strUUID = objParentDocument.getUUID();
			log.debug("createParentDocument: Set parent id with UUID='"+strUUID+"' and assigningAuthorityName='XDSDocumentEntry.UUID'");
			// Added in every case, whatever form the unique id took.
			Element elemId = XmlCreator.appendElementNS(elemParentDocument, NS_HL7, "id", "root", strUUID);
			XmlCreator.addAttribute(elemId, "assigningAuthorityName", "XDSDocumentEntry.UUID");
		}
		finally {
			log.stopActPart();
		}
	}
	
	/**
	 * Replace the traceable document uniqueID.
	 * @param strDocumentUniqueId
	 * @throws Exception
	 */
	private void replaceDocumentIdentifier(String strDocumentUniqueId) throws Exception {
		// Runs after createParentDocument, so the new parentDocument ids are already in the tree
		// when the id element is searched for.
		log.startPart(this.getClass(), "replaceDocumentIdentifier");
		try {
			// get id (document uniqueID)
			Element elemId = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(), "id", NS_HL7);
			if (elemId != null) {
				log.debug("replaceDocumentIdentifier: Set new document uniqueID="+strDocumentUniqueId);
				// Only @root is overwritten. An existing @extension on this id stays and is
				// combined with the new root.
				XmlCreator.addAttribute(elemId, "root", strDocumentUniqueId);
			}
			else {
				// relatedDocument has already been inserted when this is thrown, so the DOM stays
				// modified.
				throw new Exception("ClinicalDocument doesn't contain required element 'id'. CDA is not valid.");
			}
		}
		finally {
			log.stopActPart();
		}
	}
	
	private boolean isClinicalDocument() throws Exception {
		log.startPart(this.getClass(), "isClinicalDocument");
		try {
			// Both the local name and the HL7 namespace must match. A ClinicalDocument root in
			// another namespace counts as not CDA.
			if ("ClinicalDocument".equals(xmlDocument.getDocumentElement().getLocalName()) &&
					NS_HL7.equals(xmlDocument.getDocumentElement().getNamespaceURI()))
			{
				return true;
			}
			return false;
		}
		finally {
			log.stopActPart();
		}
	}
	
	/**
	 * Maps formID for the current document (the form used to create the document) to a formID from the configuration.
	 * The document is also a ClinicalDocument, that was originally filled out by a form.
	 * The document specifies the formID through the templateID element.
	 * The formID is needed for further document processing (e.g. with form prepop) and must correspond to the formID of configured forms.
	 * If no matching configuration is found, null is returned. 
	 * If document is no ClinicalDocument, an exception is thrown.
	 * @param objCfg (In) reference to configuration (mandatory).
	 * @return @formID
	 * @throws Exception
	 */
	public String mapFormIDForDocument(FormsEBPCfg objCfg) throws Exception {
		// The first match in document order wins, because the outer loop runs over the document's
		// templateIds. Document ids [A, B] with configured ids [B, A] give the formID of A.
		log.startPart(this.getClass(), "mapFormIDForDocument");
		try {
			// Check if the document is ClinicalDocument. This operation is only supported for ClinicalDocument.
			if (!bolIsClinicalDocument) {
				throw new Exception("mapFormIDForDocument: Document is no ClinicalDocument (urn:hl7-org:v3). Cannot map formID.");
			}
			
			// get the clinical document
			Element elemClinicalDocument = xmlDocument.getDocumentElement();
			
			// get all templateId elements of the clinical document
			ArrayList<Element> objTemplateIdList = new ArrayList<Element>();
			// The same namespace as NS_HL7, written as a literal.
			XmlInspector.getSpecificElementsByName(objTemplateIdList, elemClinicalDocument, "templateId", "urn:hl7-org:v3");
			log.debug("mapFormIDForDocument: Found "+objTemplateIdList.size()+" templateId elements in ClinicalDocument.");
			
			// generate list of document templateIds
			List<String> objDocTemplateIdList = new ArrayList<String>();
			for (Element elemTemplateId : objTemplateIdList) {
				String strDocTemplateId = XmlInspector.getAttributeValue(elemTemplateId, "root");
				// A templateId without a root, or with an empty root, is skipped and never
				// matches.
				if (strDocTemplateId != null && ! strDocTemplateId.equals("")) {
					objDocTemplateIdList.add(strDocTemplateId);
				}
			}
			
			log.debug("mapFormIDForDocument: TemplateIds from ClinicalDocument="+objDocTemplateIdList.size());
			
			// get all templateIds from configuration
			List<String> objCfgTemplateIdList = objCfg.getTemplateIdList();
			
			// getTemplateIdList must not return null, because size() is called on it here.
			log.debug("mapFormIDForDocument: Configured TemplateIds="+objCfgTemplateIdList.size());
			
			// map formID by templateId
			for (String strDocTemplateId : objDocTemplateIdList) {
				for (String strCfgTemplateId : objCfgTemplateIdList) {
					// if document templateId matches the configured templateId, you got the formID
					if (strDocTemplateId.equals(strCfgTemplateId)) {
						log.debug("mapFormIDForDocument: Found configuration for templateId="+strCfgTemplateId); 
						// Returns at the first match, so any later matching templateIds are
						// ignored.
						return objCfg.getFormID(strCfgTemplateId);
					}
				}
			}
			
			// return null if no match occur
			return null;
		}
		finally {
			log.stopActPart();
		}
	}
}
