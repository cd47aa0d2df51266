package com.lanbelor.xds.query.stored;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registry stored queries (ITI-18) sent to an XDS.b registry endpoint.
 */
public class XdsQualifiedQuery
{
	public static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String ACTION = "urn:ihe:iti:2007:RegistryStoredQuery";
	public static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";

	private final XdsB12Endpoint endpoint;
	private final STLSoap stl;

	public XdsQualifiedQuery(XdsB12Endpoint endpoint, STLSoap stl)
	{
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/**
	 * FindDocuments for a patient (leaf class objects); each null parameter leaves its filter unset.
	 * Code parameters are given as codes in the form code^^scheme, times as DTM, statuses as status URNs.
	 *
	 * @return the registry's SOAP response, not parsed
	 */
	public SOAPMessage getDocumentsForPatientUnparsed(XdsAuditParameter audit, DocumentEntryPatientId patientId, String[] classCode,
			String[] typeCode, String[] practiceSettingCode, String[] healthcareFacilityTypeCode, String[] confidentialityCode,
			String creationTimeFrom, String creationTimeTo, String[] eventCodeList, String serviceStartTimeFrom, String serviceStartTimeTo,
			String[] formatCode, String[] status, String serviceStopTimeFrom, String serviceStopTimeTo, String[] authorPerson) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		doc.appendChild(rq);
		Element option = doc.createElementNS(QUERY_NS, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", "LeafClass");
		rq.appendChild(option);
		Element query = doc.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", FIND_DOCUMENTS);
		rq.appendChild(query);
		slot(query, DocumentEntryPatientId.NAME, patientId.slotValue());
		slot(query, "$XDSDocumentEntryClassCode", list(classCode));
		slot(query, "$XDSDocumentEntryTypeCode", list(typeCode));
		slot(query, "$XDSDocumentEntryPracticeSettingCode", list(practiceSettingCode));
		slot(query, "$XDSDocumentEntryHealthcareFacilityTypeCode", list(healthcareFacilityTypeCode));
		slot(query, "$XDSDocumentEntryConfidentialityCode", list(confidentialityCode));
		slot(query, "$XDSDocumentEntryCreationTimeFrom", creationTimeFrom);
		slot(query, "$XDSDocumentEntryCreationTimeTo", creationTimeTo);
		slot(query, "$XDSDocumentEntryEventCodeList", list(eventCodeList));
		slot(query, "$XDSDocumentEntryServiceStartTimeFrom", serviceStartTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStartTimeTo", serviceStartTimeTo);
		slot(query, "$XDSDocumentEntryFormatCode", list(formatCode));
		slot(query, "$XDSDocumentEntryStatus", list(status));
		slot(query, "$XDSDocumentEntryServiceStopTimeFrom", serviceStopTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStopTimeTo", serviceStopTimeTo);
		slot(query, "$XDSDocumentEntryAuthorPerson", list(authorPerson));
		stl.debug("ITI-18 FindDocuments for " + audit + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), doc);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * A slot of the query (none for a null value).
	 */
	private static void slot(Element query, String name, String value)
	{
		if (value == null) return;
		Document doc = query.getOwnerDocument();
		Element slot = doc.createElementNS(RIM_NS, "rim:Slot");
		slot.setAttribute("name", name);
		Element vl = doc.createElementNS(RIM_NS, "rim:ValueList");
		Element v = doc.createElementNS(RIM_NS, "rim:Value");
		v.setTextContent(value);
		vl.appendChild(v);
		slot.appendChild(vl);
		query.appendChild(slot);
	}

	/**
	 * A multi-valued parameter: ('a','b'); null for null.
	 */
	private static String list(String[] values)
	{
		if (values == null) return null;
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.length; i++)
			sb.append(i > 0 ? "," : "").append("'").append(values[i]).append("'");
		return sb.append(")").toString();
	}
}
