package com.lanbelor.ehr.base.plugin.a2r2client.handler;

import com.lanbelor.a2r2.client.A2R2QueryClient;
import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.a2r2.client.data.QueryResponse;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.a2r2client.A2R2ClientEBPCfg;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSortValue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import java.util.HashMap;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.schema.impl.XSAnyImpl;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A2R2ClientHandler is the implementation of the A2R2ClientEBP Plugin.<br>
 * This Plugin is used to query audit events by using the A2R2Client.
 */
public class A2R2ClientHandler extends EhrBasePluginHandler<A2R2ClientEBPCfg> {

	private static final STLLevel STL_LEVEL = STLLevel.ALL;
	public static final String HANDLER_NAME = "A2R2ClientHandler";

	public static final HashMap<String, String> instituitionList = new HashMap<String, String>();
	public static final HashMap<String, String> auditeventdata = new HashMap<String, String>();
	public static final String DEFAULT_ENPOINT = "http://url:8081";
	public static final String QUERY_AUDIT_EVENTS_OF_CURRENT_USER = "queryAuditEventsOfCurrentUser";
	public static final String QUERY_AUDIT_EVENTS = "queryAuditEvents";

	/**
	 * A2R2ClientHandler creates its own name.
	 * 
	 * @see com.lanbelor.ehr.base.plugin.EhrBasePluginHandler
	 */
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Executor for queryAuditEventsOfCurrentUser.
	 */
	private SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq> queryAuditEventsOfCurrentUserExec = 
			new SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq>(this, QUERY_AUDIT_EVENTS_OF_CURRENT_USER) {
		@Override
		protected A2R2ClientQueryAuditEventsRsp exec(A2R2ClientQueryAuditEventsRq rq, STLSoap t) throws Exception {
			return queryAuditEventsOfCurrentUser(rq, t);
		}
	};
	
	public SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq> getQueryAuditEventsOfCurrentUserExec() {
		return queryAuditEventsOfCurrentUserExec;
	}
	
	/**
	 * By using the Executor queryAuditEventsOfCurrentUserExec by an Ehr-Client- Request, the patient ID taken from the SAML assertion of the current user is used to retrieve all AuditEvent data by using the A2R2ClientHandler.
	 * 
	 * @param rq containing data used to retrieve A2R2ClientQueryAuditEventsRsp
	 * @param t to track the logs of the call
	 * @return rsp that includes all AuditEvent data
	 * @throws Exception if exception happens during retrieving process
	 */
	private A2R2ClientQueryAuditEventsRsp queryAuditEventsOfCurrentUser(A2R2ClientQueryAuditEventsRq rq, STLSoap t)
			throws Exception {

		List<WrappedSAMLAssertion> assertionsForWSE = getSession().getUsr().getWrappedSamlAssertionListForWSE(getCfg().getA2R2ServerEndpoint(), t);
		if (assertionsForWSE == null || assertionsForWSE.isEmpty()) {
			throw new Exception("no assertion was available");
		} else if (assertionsForWSE.size() > 1) {
			throw new Exception("more than one assertion was found");
		}

		WrappedSAMLAssertion wrappedSAMLAssertion = assertionsForWSE.get(0);
		Assertion assertion = wrappedSAMLAssertion.assertion();

		String patientID = null;
		AttributeStatement attributeStatement = assertion.getAttributeStatements().get(0);
		List<Attribute> attributes = attributeStatement.getAttributes();
		for (int i = 0; i < attributes.size(); i++) {
			Attribute currentAttribute = attributes.get(i);
			String friendlyName = currentAttribute.getFriendlyName();
			if ("XSPA Patient ID".equals(friendlyName)) {
				if (currentAttribute.getAttributeValues() != null && currentAttribute.getAttributeValues().size() > 0) {
					patientID = getAttributeValue((XMLObject) currentAttribute.getAttributeValues().get(0));
					t.info("Patient ID has been found : " + patientID);
				}
			} 
		}
		if(patientID == null || patientID.isEmpty()) {
			throw new Exception("patientID is null");
		}

		if(rq.getQueryRequest() != null) {
			rq.getQueryRequest().setPatID(patientID);
		} else {
			rq.setQueryRequest(new QueryRequest(patientID));
		}
		return queryAuditEvents(rq, t);
	}

	/**
	 * By using the given content of the XMLObject a String is returned that is used as value of specific SAML attributes.
	 * @param attributeValue to parse
	 * @return null if attributeValue is null <br>
	 * content of the attributeValue if attributeValue is an instance of XSString, XSURI, XSAnyImpl
	 */
	private static String getAttributeValue(XMLObject attributeValue) {
		String value = null;

		if (attributeValue != null) {
			if (attributeValue instanceof XSString) {
				value = ((XSString) attributeValue).getValue();
			} else if (attributeValue instanceof XSURI) {
				value = ((XSURI) attributeValue).getValue();
			} else if (attributeValue instanceof XSAnyImpl) {
				value = ((XSAnyImpl) attributeValue).getTextContent();
			}
		}

		return value;
	}
	
	/** Executes a queryAudit Request with the given arguments.<br>
	 * The {@link QueryRequest} of the given request, containing the PatientId, is sent by an {@link A2R2QueryClient}
	 * created by {@link #createA2R2QueryClient(STLSoap)}.<br>
	 * The source IDs of the returned audit events are replaced by the institution names found by the HPD consumer plugin.<br>
	 * 
	 * 
	 * @param rq A2R2ClientQueryAuditEventsRq Request to search the specific Audits<br>
	 * @param t to track the logs of the call
	 * @return A2R2ClientQueryAuditEventsRsp including Audit-data
	 * @see com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq
	 * @see com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp
	 */
	private A2R2ClientQueryAuditEventsRsp queryAuditEvents(A2R2ClientQueryAuditEventsRq rq, STLSoap t) throws Exception {

		t.startPart(getClass(), "queryAuditEvents");
		t.info("Starting to process queryAuditEvents");

		t.info("A2R2ClientQueryAuditEventsRq:");
		t.info(rq);

		System.out.println("A2R2ClientHandler: Starting to process queryAuditEvents");
		System.out.println("A2R2ClientHandler: A2R2ClientQueryAuditEventsRq:");
		System.out.println(rq);

		if (rq == null) {
			String errorText = "Given A2R2ClientQueryAuditEventsRq to process queryAuditEvents is NULL!";
			t.error(errorText);
			System.out.println("A2R2ClientHandler: " + errorText);
			throw new EhrException(EhrExceptionCode.UNKNOWN, errorText);
		}
		if (rq.getQueryRequest() == null) {
			String errorText = "The QueryRequest of given A2R2ClientQueryAuditEventsRq to process queryAuditEvents is NULL!";
			t.error(errorText);
			System.out.println("A2R2ClientHandler: " + errorText);
			throw new EhrException(EhrExceptionCode.UNKNOWN, errorText);
		}

		t.info("A2R2ClientQueryAuditEventsRq:");
		t.info(rq);

		System.out.println("A2R2ClientHandler: PatientAuditEventRequestArguments:");
		System.out.println(rq);

		QueryRequest queryRequest = rq.getQueryRequest();
		String patientId = queryRequest.getPatID();
		if (patientId == null) {
			String errorText = "The PatientId of given A2R2ClientQueryAuditEventsRq to process queryAuditEvents is NULL!";
			t.error(errorText);
			System.out.println("A2R2ClientHandler: " + errorText);
			throw new EhrException(EhrExceptionCode.UNKNOWN, errorText);
		}
		if (patientId.length() == 0) {
			String errorText = "The PatientId of given A2R2ClientQueryAuditEventsRq to process queryAuditEvents is EMPTY!";
			t.error(errorText);
			System.out.println("A2R2ClientHandler: " + errorText);
			throw new EhrException(EhrExceptionCode.UNKNOWN, errorText);
		}

		A2R2ClientQueryAuditEventsRsp response = null;
		QueryResponse queryResponse = null;

		try {
			A2R2QueryClient a2r2QueryClient = createA2R2QueryClient(t);

			t.info("Starting query AuditEvents ...");
			System.out.println("A2R2ClientHandler: Starting query AuditEvents ...");
			queryResponse = a2r2QueryClient.queryPatientAuditEvents(queryRequest);

			int index = 0;

			if(queryResponse.getAuditEvents() != null) {
				List<AuditEventClientDto> auditEvents = queryResponse.getAuditEvents();
				for (AuditEventClientDto a2r2Audit : auditEvents) {

					boolean cached;
					synchronized (instituitionList) {
						cached = instituitionList.get(a2r2Audit.getSrcID()) != null;
					}
					if(!cached) {
						HpdSearchRequest request = new HpdSearchRequest("Organization", -1);
						request.addParameter("identifier", new HpdCodeValue("urn:oid:1.2.276.0.76.3.1.254", a2r2Audit.getSrcID()));
						request.setElements("name");
						request.setSortValue(new HpdSortValue("name", true));

						HpdConsumerEBPAccess hpdAccess = (HpdConsumerEBPAccess) getSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
						HpdBundleResponse hpdResponse = hpdAccess.search(request, t);
						index++;

						String authorInstitution = null;
						if(hpdResponse != null) {
							XmlReader reader = new XmlReader();
							NodeList organizations = reader.read(hpdResponse.getBundle()).getElementsByTagName("Organization");
							if(organizations == null) {
								t.warn("NO organizations found for : " + a2r2Audit.getSrcID());
							} else {
								for(int i = 0; i < organizations.getLength(); i++) {
									Element organization = (Element) organizations.item(i);
									NodeList nl = organization.getElementsByTagName("name");
									if(nl != null && nl.getLength() > 0) {
										authorInstitution = ((Element) nl.item(0)).getAttribute("value");
									}
								}
							}
						}
						synchronized (instituitionList) {
							if(authorInstitution == null) {
								t.warn("NO authorInstitution found for the audit: " + a2r2Audit.getSrcID());
								instituitionList.put(a2r2Audit.getSrcID(), a2r2Audit.getSrcID());
							} else {
								instituitionList.put(a2r2Audit.getSrcID(), authorInstitution);
							}
						}
					}
					synchronized (instituitionList) {
						a2r2Audit.setSrcID(instituitionList.get(a2r2Audit.getSrcID()));
					}
				}
			}
			t.info("Hpd query count : " + index);
			t.info("Query AuditEvents finished!");
			System.out.println("A2R2ClientHandler: Query AuditEvents finished!");

			if (queryResponse.isSuccess()) {
				t.info("QueryAuditEvents returned with SUCCESS!");
				System.out.println("A2R2ClientHandler: QueryAuditEvents returned with SUCCESS!");
				response = new A2R2ClientQueryAuditEventsRsp(queryResponse);
				t.info("A2R2ClientQueryAuditEventsRsp:");
				t.info(response);
				System.out.println("A2R2ClientHandler: A2R2ClientQueryAuditEventsRsp:");
				System.out.println(response);
				t.info("Number of AuditEvents: " + response.getQueryResponse().getAuditEvents().size());
				System.out.println("A2R2ClientHandler: Number of AuditEvents: " + response.getQueryResponse().getAuditEvents().size());
				t.info("Finished to process queryAuditEvents!");
				System.out.println("A2R2ClientHandler: Finished to process queryAuditEvents!");
			} else {
				t.info("QueryAuditEvents returned with FAIL!");
				System.out.println("A2R2ClientHandler: QueryAuditEvents returned with FAIL!");
				String errorText = "QueryAuditEventError: " + queryResponse.getErrorCode() + " / "+ queryResponse.getErrorText();
				t.error(errorText);
				System.out.println("A2R2ClientHandler: " + errorText);
				throw new EhrException(EhrExceptionCode.UNKNOWN, errorText);
			}
		}

		catch (Exception e) {
			String errorText = e.getMessage();
			t.error(errorText);
			System.out.println("A2R2ClientHandler: " + errorText);
			throw new EhrException(EhrExceptionCode.UNKNOWN, e);
		} finally {
			t.stopActPart();
		}
		return response;
	}
	
	/**
	 * Executor for queryAuditEvents.
	 */
	private SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq> queryAuditEventsExec = 
			new SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq>(this, QUERY_AUDIT_EVENTS) {
		@Override
		protected A2R2ClientQueryAuditEventsRsp exec(A2R2ClientQueryAuditEventsRq rq, STLSoap t) throws Exception {
			return queryAuditEvents(rq, t);
		}
	};

	public SHandlerExecRspRq<A2R2ClientQueryAuditEventsRsp, A2R2ClientQueryAuditEventsRq> getQueryAuditEventsExec() {
		return queryAuditEventsExec;
	}
	

	/**
	 * This method is used to create a new A2R2QueryClient.<br>
	 * For this task the A2R2QueryClients parameters are initialized:<br>
	 * {@link WSE} representing the configured A2R2 server endpoint.<br>
	 * {@link Element[]} representing the assertions of the user for this endpoint<br>
	 * 
	 * 
	 * @param t to track the logs of the call
	 * @return returns A2R2QueryClient with the given parameters.
	 * @throws Exception if the assertions of the user are not available.
	 */
	private A2R2QueryClient createA2R2QueryClient(STLSoap t) throws Exception {
		t.startPart(getClass(), "createA2R2QueryClient");

		t.info("Creating A2R2QueryClient");
		System.out.println("A2R2ClientHandler: Creating A2R2QueryClient");
		WSE endpoint = getCfg().getA2R2ServerEndpoint();

		Element[] assertionsForWSE = getSession().getUsr().getAssertionsForWSE(endpoint, t);
		t.info("Used parameters:");
		t.info("Endpoint: " + endpoint.url());
		t.info("assertionsForWSE: " + assertionsForWSE);
		t.info("STL-Level: " + STL_LEVEL);


		t.stopActPart();
		return new A2R2QueryClient(endpoint, assertionsForWSE, t);
	}

	/**
	 * This method is used to retrieve the Assertion of the User itself.
	 * @param t to track the logs of the call
	 * @return Assertion of the User itself 
	 * @throws EhrException if an Exception occurs while retrieving the identity assertion.
	 */
	private Element[] getUserAssertion(STLSoap t) throws EhrException {
		t.startPart(getClass(), "getUserAssertion");
		Element[] userAssertion = null;

		try {
			Element assertion = getSession().getUsr().getIdentityAssertion();
			userAssertion = new Element[]{assertion};
		} catch(Exception e) {
			t.error(e.getMessage());
			throw new EhrException(EhrExceptionCode.UNKNOWN, e);
		} finally {
			t.stopActPart();
		}

		return userAssertion;
	}
}
