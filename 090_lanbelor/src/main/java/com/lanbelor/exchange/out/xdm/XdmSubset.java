package com.lanbelor.exchange.out.xdm;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.util.DocumentHashCreator;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * a single package of documents and their XDS metadata.
 * 
 * <p>The SOR of this package is completed with the file specific 
 * slots (hash, size, URI, repositoryUniqueId) of the contained documents.</p>
 * 
 * <p>A subset can be wrapped into a SOAP message or directly converted 
 * into a <code>PatientContent</code>.</p> 
 *
 */
public class XdmSubset {
	private String patient_id = null;
	private String submission_set_uid = null;
	private Document submit_object_request = null; // SubmitObjectRequest
	private SourceDocumentItem[] items = null;
	
	/**
	 * 
	 * @param patient_id
	 * @param submit_object_request the SOR obtained while creating the XDM DICOM
	 * @param item the document and its metadata
	 * @throws IndexOutOfBoundsException is something is missing wrt the URI Prefix
	 * @throws NoSuchAlgorithmException the assembling for XDS Meta data failed 
	 * @throws FileNotFoundException failure to create the reference information for the 
	 *    ExtrinsicObjects (due to missing file/reference)
	 * @throws IOException IO failure performing the assembly of the XDS metadata
	 */
	public XdmSubset (final String patient_id,
					  final Document submit_object_request,
					  final SourceDocumentItem item) throws IndexOutOfBoundsException,
															NoSuchAlgorithmException,
															FileNotFoundException,
															IOException {
		// A null item becomes a null array, which skips adding file information.
		this (patient_id,
			  null,
			  submit_object_request,
			  (item == null) ? null : new SourceDocumentItem[]{item});
	}
	
	/**
	 * 
	 * @param patient_id
	 * @param submit_object_request the SOR obtained while creating the XDM DICOM
	 * @param items the documents and its metadata  
	 * @throws IndexOutOfBoundsException is something is missing wrt the URI Prefix
	 * @throws NoSuchAlgorithmException the assembling for XDS Meta data failed 
	 * @throws FileNotFoundException failure to create the reference information for the 
	 *    ExtrinsicObjects (due to missing file/reference)
	 * @throws IOException IO failure performing the assembly of the XDS metadata
	 */
	public XdmSubset (final String patient_id,
					  final Document submit_object_request,
					  final SourceDocumentItem[] items) throws IndexOutOfBoundsException,
															   NoSuchAlgorithmException,
															   FileNotFoundException,
															   IOException {
		this (patient_id,
			  null,
			  submit_object_request,
			  items);
	}
	
	/**
	 * 
	 * @param patient_id
	 * @param submission_set_uid can be null
	 * @param submit_object_request the SOR obtained while creating the XDM DICOM
	 * @param items the documents and its metadata
	 * @throws IndexOutOfBoundsException is something is missing wrt the URI Prefix
	 * @throws NoSuchAlgorithmException the assembling for XDS Meta data failed 
	 * @throws FileNotFoundException failure to create the reference information for the 
	 *    ExtrinsicObjects (due to missing file/reference)
	 * @throws IOException IO failure performing the assembly of the XDS metadata 
	 */
	public XdmSubset (final String patient_id,
					  final String submission_set_uid,
					  final Document submit_object_request,
					  final SourceDocumentItem[] items) throws IndexOutOfBoundsException,
															   NoSuchAlgorithmException,
															   FileNotFoundException,
															   IOException {
		this.patient_id = patient_id;
		this.submission_set_uid = submission_set_uid;
		this.submit_object_request = submit_object_request;
		this.items = items;
		
		// Without items the SOR is kept exactly as given and no slots are added.
		if ((items == null) || (items.length == 0)) {
			return;
		}
		
		// The given SOR document is changed in place, so the caller's Document also gains the
		// slots.
		createFileInformation (patient_id, 
							   submit_object_request,
							   items);
	}

	/**
	 * <p>Converts this package into a stored query result.</p>
	 * 
	 * 
	 * @return <code>PatientContent</code> the package as query result
	 * @throws ResultParserException an error occurred while parsing the SOR
	 * @throws SOAPException if the SOR cannot be wrapped to a SOAP
	 */
	public PatientContent toPatientContent () throws ResultParserException,
													 SOAPException {
		// Goes through toSoap, so the result includes the slots added during construction.
		return new ResultParser().parseAll (toSoap());
	}
	
	/**
	 * <p>Wraps the SOR request in a SOAP message.</p>
	 * @return <code>SOAPMessage</code> the SOAP (not checked)
	 * @throws SOAPException
	 */
	public SOAPMessage toSoap () throws SOAPException {
		return new SoapMessageCreator().createSoap (new SoapParameter (new SoapEndpoint ("XdmExport",
																						 null),
																	   null),
													submit_object_request);
	}
	
	private void createFileInformation (final String patient_id,
										final Document submit_object_request,
										final SourceDocumentItem[] items) throws DOMException, 
										 										 NoSuchAlgorithmException,
										 										 FileNotFoundException,
										 										 IOException {
		// ExtrinsicObject
		NodeList list = submit_object_request.getElementsByTagName ("ExtrinsicObject");
		for (int i=0; i<list.getLength(); ++i) {
			Element ExtrinsicObject = (Element) list.item (i);
			// Only ExtrinsicObjects with this objectType get file slots; all others are left as
			// they are.
			if ((ExtrinsicObject != null) && ExtrinsicObject.getAttribute("objectType").equals ("urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1")) {					 
				String documentUUID = ExtrinsicObject.getAttribute ("id");
				
				for (int j=0; j<items.length; ++j) {
					DocumentMetadata dm = items[j].getMetadata();
					// Matched by the element id against the metadata UUID; items without metadata
					// are skipped. If several items match, only the first adds slots, because
					// getSlot never adds a second slot with the same name.
					if ((dm != null) && (documentUUID != null) && documentUUID.equals (dm.getUUID())) {
						// <Classification classificationScheme="..." ... />
						NodeList Classification = ExtrinsicObject.getElementsByTagName ("Classification");  
						
						// SIZE etc.
						File f = items[j].getDocument();
						if (f != null) {
							// Hash
							Element hash = getHash (ExtrinsicObject,
													DocumentHashCreator.createHash (f));
							if (hash != null) {
								// All slots go before the first Classification, so they end up in
								// the order hash, size, URI, repositoryUniqueId. Without a
								// Classification, item(0) is null and insertBefore appends at the
								// end.
								ExtrinsicObject.insertBefore (hash,
															  Classification.item(0));
							}
							
							// Size
							Element size = getSize (ExtrinsicObject, 
													"" + f.length());
							if (size != null) {
								ExtrinsicObject.insertBefore (size,
															  Classification.item(0));
							}
							
							// URI
							Element uri = getURI (ExtrinsicObject,
											 	  f.getName());
							if (uri != null) {
								ExtrinsicObject.insertBefore (uri,
															  Classification.item(0));
							}
							
							// RepositoryUniqueID (for XCA...)
							Element repositoryUID = getRepositoryUniqueID (ExtrinsicObject,
																		   f.getName());
							if (repositoryUID != null) {
								ExtrinsicObject.insertBefore (repositoryUID,
															  Classification.item (0));
							}
						}
						else {
							// Metadata that matches an item without a file aborts the whole
							// constructor.
							throw new FileNotFoundException ("Cannot create File Information without File!");
						}
					}
				}
			}
		}
	}
	 
	private Element getHash (final Element ExtrinsicObject,
							 final String value) {
		return getSlot (ExtrinsicObject,
						"hash",
						value);
	}
	 
	private Element getSize (final Element ExtrinsicObject, 
							 final String value) {
		return getSlot (ExtrinsicObject,
						"size",
						value);
	}

	private Element getURI (final Element ExtrinsicObject,
							final String value) {
		return getSlot (ExtrinsicObject,
						"URI",
						value);
	}
	
	private Element getRepositoryUniqueID (final Element ExtrinsicObject,
										   final String value) {
		// Every document gets this fixed repositoryUniqueId, whatever value is passed.
		return getSlot (ExtrinsicObject,
						"repositoryUniqueId",
						"1.3.6.1.4.1.21367.2008.1.2.707");	
	}
	
	private Element getSlot (final Element ExtrinsicObject,
							 final String name,
							 final String value) {
		// check: no new slot if one with this name exists already
		NodeList nl = ExtrinsicObject.getElementsByTagNameNS ("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1",
															  "Slot");
		int nodes = nl.getLength();
		for (int i=0; i<nodes; ++i) {
			String slotName = ((Element) nl.item (i)).getAttribute ("name");
			if (slotName.equals (name)) {
				return null;
			}
		}
		
		
		// The slot is created in the ExtrinsicObject's own document so that insertBefore accepts
		// it.
		Element Slot = ExtrinsicObject.getOwnerDocument().createElementNS ("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1", 
																		   "Slot");
		Slot.setAttribute ("name", 
						   name);
		// <Slot name="hash"> ValueList/Value
		Slot.appendChild (getValueList (getValue (value)));
		return Slot;
	}

	private Element getValueList (final Element Value) {
		// Built from the SOR document, which owns the ExtrinsicObjects being changed.
		Element ValueList = submit_object_request.createElementNS ("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1",
																   "ValueList");
		ValueList.appendChild (Value);
		return ValueList;
	}
	
	private Element getValue (final String value) {
		Element Value = submit_object_request.createElementNS ("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1",
															   "Value");
		Value.appendChild (submit_object_request.createTextNode (value));
		return Value;
	}
	
	/**
	 * 
	 * @return the ID of the handled patient
	 */
	public String getPatientId () {
		return patient_id;
	}
	
	/**
	 * 
	 * @return <code>String</code> the submission set's unique ID (can be null, if not defined)
	 */
	public String getSubmissionSetUID () {
		return submission_set_uid;
	}
	
	/**
	 * 
	 * @return <code>Document</code>, the SOR (for validation and further usage)
	 */
	public Document getSubmitObjectsRequest () {
		return submit_object_request;
	}
	
	public SourceDocumentItem[] getSourceDocumentItems () {
		return items;
	}
}
