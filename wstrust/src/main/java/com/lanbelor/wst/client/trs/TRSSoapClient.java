package com.lanbelor.wst.client.trs;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.claims.TRContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of the TRS (treatment relationship service) over WS-Trust 1.3 (SOAP 1.2, the assertions in
 * the WS-Security header):
 * <ul>
 * <li>the contacts of a patient: a Validate request of token type ListContactsOfPatient whose
 * ValidateTarget names the patient (claims:TR with its patientid, dialect
 * urn:tiani-spirit:bes:2013:claims); the answer's claims:TR elements are the contacts;</li>
 * <li>the invalidation of a contact: a Cancel request of token type InvalidateContact whose
 * CancelTarget is the contact (claims:TR with its trid); the answer must report the token
 * cancelled.</li>
 * </ul>
 */
public class TRSSoapClient
{
	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	public static final String ISSUE = WST_NS + "/Issue";
	public static final String CANCEL = WST_NS + "/Cancel";
	public static final String VALIDATE = WST_NS + "/Validate";
	public static final String TOKEN_LIST_CONTACTS_OF_PATIENT = "urn:tiani-spirit:bes:2013:trs:ListContactsOfPatient";
	public static final String TOKEN_LIST_CONTACTS_OF_GDA = "urn:tiani-spirit:bes:2013:trs:ListContactsOfGDA";
	public static final String TOKEN_ADD_CONTACT = "urn:tiani-spirit:bes:2013:trs:AddContact";
	public static final String TOKEN_INVALIDATE_CONTACT = "urn:tiani-spirit:bes:2013:trs:InvalidateContact";
	public static final String TOKEN_DELEGATE_CONTACT = "urn:tiani-spirit:bes:2013:trs:DelegateContact";

	private final SoapSecurityEndpoint endpoint;
	private final STLSoap stl;

	public TRSSoapClient(WSE trsWse, Element[] assertions, STLSoap stl)
	{
		this.endpoint = new SoapSecurityEndpoint(trsWse.url(), SOAPConstants.SOAP_1_2_PROTOCOL, assertions);
		this.stl = stl;
	}

	/**
	 * The contacts the TRS holds for the patient (id in CX form).
	 */
	public List<TRContainer> listContacts(String patientId) throws SException
	{
		Element rst = newRST(VALIDATE);
		add(rst, WST_NS, "wst:TokenType").setTextContent(TOKEN_LIST_CONTACTS_OF_PATIENT);
		add(add(rst, WST_NS, "wst:ValidateTarget"), TRContainer.CLAIMS_NS, "claims:TR").setAttribute("patientid", patientId);
		SOAPBody body = send(rst, VALIDATE);
		List<TRContainer> list = new ArrayList<TRContainer>();
		NodeList nl = body.getElementsByTagNameNS(TRContainer.CLAIMS_NS, "TR");
		for (int i = 0; i < nl.getLength(); i++)
			list.add(new TRContainer((Element) nl.item(i)));
		stl.debug("TRS listContacts '" + patientId + "': " + list);
		return list;
	}

	/**
	 * The contacts the TRS holds for the patient (id in CX form) at the healthcare provider (gda, its
	 * organisation OID); kbStatusFlag "ListActiveContact" lists the active contact only,
	 * "ListAllContacts" all of them.
	 */
	public List<TRContainer> listContactsGDA(String patientId, String gdaID, String kbStatusFlag) throws SException
	{
		Element rst = newRST(ISSUE);
		add(rst, WST_NS, "wst:TokenType").setTextContent(TOKEN_LIST_CONTACTS_OF_GDA);
		Element claims = add(rst, WST_NS, "wst:Claims");
		claims.setAttribute("Dialect", TRContainer.CLAIMS_NS);
		add(claims, TRContainer.CLAIMS_NS, "claims:resource-id").setTextContent(patientId);
		add(claims, TRContainer.CLAIMS_NS, "claims:organization-id").setTextContent(gdaID);
		add(claims, TRContainer.CLAIMS_NS, "claims:kbStatusFlag").setTextContent(kbStatusFlag);
		SOAPBody body = send(rst, ISSUE);
		List<TRContainer> list = new ArrayList<TRContainer>();
		NodeList nl = body.getElementsByTagNameNS(TRContainer.CLAIMS_NS, "TR");
		for (int i = 0; i < nl.getLength(); i++)
			list.add(new TRContainer((Element) nl.item(i)));
		stl.debug("TRS listContactsGDA '" + patientId + "', '" + gdaID + "', " + kbStatusFlag + ": " + list);
		return list;
	}

	/**
	 * Adds a contact of the patient (id in CX form) at the healthcare provider (gda, its organisation
	 * OID) to the TRS: its type and identification method (their codes) and date. Answers the id the
	 * TRS gave the contact (the trid of the answer's claims:TR), "" when it answered none.
	 */
	public String addContact(String contactType, String identMethod, String gdaID, String patientId, Date contactDate) throws SException
	{
		Element rst = newRST(ISSUE);
		add(rst, WST_NS, "wst:TokenType").setTextContent(TOKEN_ADD_CONTACT);
		Element claims = add(rst, WST_NS, "wst:Claims");
		claims.setAttribute("Dialect", TRContainer.CLAIMS_NS);
		add(claims, TRContainer.CLAIMS_NS, "claims:resource-id").setTextContent(patientId);
		add(claims, TRContainer.CLAIMS_NS, "claims:organization-id").setTextContent(gdaID);
		add(claims, TRContainer.CLAIMS_NS, "claims:contactType").setTextContent(contactType);
		add(claims, TRContainer.CLAIMS_NS, "claims:identMethod").setTextContent(identMethod);
		add(claims, TRContainer.CLAIMS_NS, "claims:ContactDate").setTextContent(DatatypeConverter.printDateTime(toCalendar(contactDate)));
		SOAPBody body = send(rst, ISSUE);
		NodeList nl = body.getElementsByTagNameNS(TRContainer.CLAIMS_NS, "TR");
		String trid = nl.getLength() > 0 ? new TRContainer((Element) nl.item(0)).getTRTrid() : "";
		stl.debug("TRS addContact '" + patientId + "', '" + gdaID + "', " + contactType + ": '" + trid + "'");
		return trid;
	}

	/**
	 * Delegates the patient's (id in CX form) contact at the healthcare provider (organisationId) to
	 * another provider (organisationIdToDelegateTo). Answers the id of the delegated contact (the trid
	 * of the answer's claims:TR), "" when it answered none.
	 */
	public String delegateContact(String organisationId, String organisationIdToDelegateTo, String patientId) throws SException
	{
		Element rst = newRST(ISSUE);
		add(rst, WST_NS, "wst:TokenType").setTextContent(TOKEN_DELEGATE_CONTACT);
		Element claims = add(rst, WST_NS, "wst:Claims");
		claims.setAttribute("Dialect", TRContainer.CLAIMS_NS);
		add(claims, TRContainer.CLAIMS_NS, "claims:resource-id").setTextContent(patientId);
		add(claims, TRContainer.CLAIMS_NS, "claims:organization-id").setTextContent(organisationId);
		add(claims, TRContainer.CLAIMS_NS, "claims:organization-id-delegate").setTextContent(organisationIdToDelegateTo);
		SOAPBody body = send(rst, ISSUE);
		NodeList nl = body.getElementsByTagNameNS(TRContainer.CLAIMS_NS, "TR");
		String trid = nl.getLength() > 0 ? new TRContainer((Element) nl.item(0)).getTRTrid() : "";
		stl.debug("TRS delegateContact '" + patientId + "', '" + organisationId + "' -> '" + organisationIdToDelegateTo + "': '" + trid + "'");
		return trid;
	}

	/**
	 * The active contact of the patient (id in CX form) at the healthcare provider (organisationId),
	 * null when there is none.
	 */
	public TRContainer getActiveContact(String organisationId, String patientId) throws SException
	{
		List<TRContainer> list = listContactsGDA(patientId, organisationId, "ListActiveContact");
		return list.isEmpty() ? null : list.get(0);
	}

	private static java.util.Calendar toCalendar(Date date)
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Invalidates the contact with this id at the TRS.
	 */
	public void invalidateContact(String trid) throws SException
	{
		Element rst = newRST(CANCEL);
		add(rst, WST_NS, "wst:TokenType").setTextContent(TOKEN_INVALIDATE_CONTACT);
		Element target = add(rst, WST_NS, "wst:CancelTarget");
		add(target, TRContainer.CLAIMS_NS, "claims:TR").setAttribute("trid", trid);
		SOAPBody body = send(rst, CANCEL);
		if (body.getElementsByTagNameNS(WST_NS, "RequestedTokenCancelled").getLength() == 0)
		{
			throw new SException(SExceptionInfoWST.WST_RequestFailed, "contact '" + trid + "' not cancelled by the TRS");
		}
		stl.debug("TRS contact '" + trid + "' invalidated");
	}

	private Element newRST(String requestType) throws SException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element rst = doc.createElementNS(WST_NS, "wst:RequestSecurityToken");
			doc.appendChild(rst);
			add(rst, WST_NS, "wst:RequestType").setTextContent(requestType);
			return rst;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoWST.WST_RequestFailed, e.getMessage(), e);
		}
	}

	/**
	 * Sends the request (action: the RST action of the request type); answers the response body,
	 * which must not be a fault.
	 */
	private SOAPBody send(Element rst, String requestType) throws SException
	{
		String action = requestType.replace(WST_NS + "/", WST_NS + "/RST/");
		try
		{
			SOAPMessage rq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, action), rst.getOwnerDocument());
			SOAPMessage rsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(rq);
			SOAPBody body = rsp.getSOAPBody();
			if (body.hasFault())
			{
				throw new SException(SExceptionInfoWST.WST_RequestFailed, body.getFault().getFaultString(), endpoint.getUrl());
			}
			return body;
		}
		catch (SException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoWST.WST_RequestFailed, e.getMessage(), endpoint.getUrl(), e);
		}
	}

	private static Element add(Element parent, String ns, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}
}
