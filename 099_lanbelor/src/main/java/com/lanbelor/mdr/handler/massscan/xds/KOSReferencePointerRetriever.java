/*
 * Finds the unique ID of the single approved registry document for a patient that matches a study
 * ID as event code and a configured format code. Both public methods end in the Element-array
 * variant, which queries the configured registry endpoint, checks and parses the response and
 * requires exactly one document. No document and more than one document each raise their own
 * SException. Any other failure is wrapped in one generic SException, while SExceptions pass
 * through unchanged.
 */
package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.exception.SException;
import com.lanbelor.mdr.handler.massscan.MassScanUtils;
import com.lanbelor.mdr.handler.massscan.SExceptionInfoMassScan;
import com.lanbelor.mdr.handler.massscan.configuration.DicomArchiveConfiguration;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class KOSReferencePointerRetriever {
	
	private DicomArchiveConfiguration dicomConfiguration = null;
	
	public KOSReferencePointerRetriever(DicomArchiveConfiguration dicomConfiguration) {
		this.dicomConfiguration = dicomConfiguration;
	}
	
	/**
	 * Re-serializes the wrapped SAML assertion into DOM elements before delegating to the overload
	 * below.
	 */
	public String retrieveReferencePointer(String xdsId, String studyId, STLSoap stl, WrappedSAMLAssertion assertion) throws SException{
		Element[] assertions = MassScanUtils.reSerializeAssertion(assertion);
		return retrieveReferencePointer(xdsId, studyId, stl, assertions);
	}
	
	public String retrieveReferencePointer(String xdsId, String studyId, STLSoap stl, Element[] assertions) throws SException{
		String ret = null;
		try{
			XdsB12Endpoint endpoint = new XdsB12Endpoint(dicomConfiguration.getRegistryEndpoint(), assertions);
			XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, stl);
			
			//Event Code (Study ID) and Format Code to filter the KOS Document by
			CodeSchema eventCode = new CodeSchema(studyId, dicomConfiguration.getEventCodeScheme());
			CodeSchema formatCode = new CodeSchema(dicomConfiguration.getFormatCodeValue(), dicomConfiguration.getFormatCodeScheme());
			
			//Query parameters for the codes and the audit
			CodeQueryParameter eventCodeQueryParameter = new CodeQueryParameter(new CodeSchema[] {eventCode}, "or");
			CodeQueryParameter formatCodeQueryParameter = new CodeQueryParameter(new CodeSchema[] {formatCode}, "or");
			// The audit parameters carry only the string form of the logging device.
			XdsAuditParameter auditParams = new XdsAuditParameter(stl.getDevice().toString(), null, null, "");
			
			// Of the positional arguments only the patient ID, the event code, the format code and
			// the approved status are given; every other one is null.
			SOAPMessage soap = query.getDocumentsForPatientUnparsed(
					auditParams, 
					new DocumentEntryPatientId(xdsId), // Document entry patient-ID
					null, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null, 
					eventCodeQueryParameter, 
					null, 
					null, 
					formatCodeQueryParameter, 
					new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"}, 
					null, 
					null, 
					null	
			);
			
			// The parser is given the SOAP envelope, which is the body's parent element.
			XdsQueryRspParser p = new XdsQueryRspParser(soap.getSOAPBody().getParentElement(),stl);
			p.checkQueryRsp(stl, "KOSReferencePointerRetriever");
			XdsDocs docs = p.getDocs();
			
			// A null document list is handled the same as an empty one.
			if(
				docs == null || docs.size() == 0
			){
				throw new SException(SExceptionInfoMassScan.MSC_NO_KOS_DOCUMENT_FOUND, "NO KOS Document Returned", "KOSReferencePointerRetriever");
			}else if(docs.size() > 1){
				throw new SException(SExceptionInfoMassScan.MSC_MORE_THAN_ONE_KOS_DOCUMENT_FOUND, "More than ONE KOS Document Returned", "KOSReferencePointerRetriever");
			}else{
				ret = ((XdsDoc) docs.get(0)).getUniqueId(true);
			}
			
		}catch(Exception e){
			// SExceptions raised above keep their own code instead of being wrapped as
			// MSC_UNABLE_TO_FIND_KOS_OBJECT.
			if(e instanceof SException){
				throw (SException)e;
			}
			throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_FIND_KOS_OBJECT, "Could not query for Reference Pointer" ,"KOSReferencePointerRetriever",e);
		}
		return ret;
	}
}
