/*
 * Runs contact operations against a TRS web service for a patient: adding, listing, listing per
 * organisation, invalidating, delegating and fetching the last active contact. Each operation is
 * published as an SHandlerExecRspRq executor that calls a private method, which opens a trace part
 * on STLSoap and closes it in a finally block. When the configuration enables the mock, the call
 * goes to one static TrsClientMockHandler. Otherwise the method reads the endpoint, gets the
 * user's assertions for it, builds the patient and organisation IDs, and calls a TRSSoapClient.
 * TrsClientUtil then turns the returned TRContainer objects into response data. Test values in the
 * configuration can replace the patient ID, the organisation ID and the assertion itself.
 */
package com.lanbelor.ehr.base.plugin.trsclient.handler;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPCfg;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientDelegateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.plugin.trsclient.util.TrsClientUtil;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.claims.TRContainer;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The type parameter makes getCfg return a TrsClientEBPCfg, and every operation reads its
 * endpoint, mock flag and test overrides from it on each call.
 */
public class TrsClientHandler extends EhrBasePluginHandler<TrsClientEBPCfg> {

	/**
	 * getHandlerName returns this name, so it identifies this handler to the plugin base class.
	 */
	public static final String HANDLER_NAME = "TrsClientHandler";

	// Flags zum Unterscheiden für welche Operation, das gleiche ListContactsGDA verwendet wird
	protected static final String KBS_STATUS_FLAG_LIST_ALL_CONTACTS = "ListAllContacts";
	/**
	 * The flag value is passed unchanged to listContactsGDA and also decides which mock method
	 * answers.
	 */
	protected static final String KBS_STATUS_FLAG_LAST_ACTIVE_CONTACT = "ListActiveContact";

	/**
	 * Static, so it is shared by all handler instances; once it has been read from the configured
	 * test file it stays set, and a later change of that path is not read again.
	 */
	private static Document FAKE_HCP_ASSERTION = null;

	/**
	 * Created on first use by checkIfMockIsUsed with the configuration of the handler that first
	 * needed it, then shared by all instances.
	 */
	protected static TrsClientMockHandler trsClientMock = null;

	/**
	 * The pattern gives 14 digits: a four-digit year, then two digits each for month, day, hour on
	 * a 24-hour clock, minute and second.
	 */
	protected SimpleDateFormat simpleDateFormat;

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	public TrsClientHandler() {
		simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	public static final String ADD_CONTACT = "addContact";

	/**
	 * Registers a new contact and returns the treatment ID from the service. It fails when there
	 * is no assertion for the endpoint, or when the service returns a null or empty ID.
	 */
	private TrsClientAddContactRsp addContact(TrsClientAddContactRq rq, STLSoap t)
			throws Exception {
		t.startPart(getClass(), ADD_CONTACT);
		try {
			TrsClientEBPCfg config = getCfg();
			TrsClientUtil trsClientUtil = new TrsClientUtil(config);
			// With the mock enabled, the contact type picks the mock method for admission,
			// ambulant or discharge. If the type matches none of the three, execution continues to
			// the real service call below.
			if (checkIfMockIsUsed(t)) {
				String myContactType = rq.getContactType();
				if (trsClientUtil.getTreatmentTypeAdmission().getValue().equals(myContactType)) {
					return trsClientMock.addContactAdmission(rq);
				} else if(trsClientUtil.getTreatmentTypeAmbulant().getValue().equals(myContactType)) {
					return trsClientMock.addContactAmbulant(rq);
				} else if (trsClientUtil.getTreatmentTypeDischarge().getValue().equals(myContactType)) {
					return trsClientMock.addContactDischarge(rq);
				}
			}
			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);
			// The organisation ID is read from assertions[0] further down, so an empty array must
			// be rejected here. The message names the delegation list when one is configured,
			// otherwise the endpoint's configuration key.
			if (assertions == null || assertions.length == 0) {
				if (wseTrs.assertionsDelegationList() != null) {
					throw new Exception("TRSClient found no assertion for " + wseTrs.url()
							+ " (" + wseTrs.assertionsDelegationList().assertionsToDelegate() + ")");
				} else {
					throw new Exception("TRSClient found no assertion for "
							+ wseTrs.url() + " (" + wseTrs.cfgKey() + ")");
				}
			}

			String contactType = rq.getContactType();
			// If the request has no contact date, the current time at this call is used.
			Date creationDate = new Date();
			if (rq.getContactDate() != null) {
				creationDate = rq.getContactDate();
			}

			// The patient ID is sent with this fixed identifier type.
			String identifierType = "PIM103";
			String patientID = createPatientID(rq.getPatient(), t);
			// Only the first assertion is searched for the organisation ID, unless a test
			// organisation ID is configured, which takes precedence.
			String organizationID = getAssertionOrganizationID(assertions[0], t);
			PurposeOfTransaction purposeOfTransaction = rq.getPurposeOfTransaction();
			

			t.info("contactType: " + contactType);
			t.info("identifierType: " + identifierType);
			t.info("patientID: " + patientID);
			t.info("organizationID: " + organizationID);
			t.info("creationDate: " + creationDate);
			// The client may be built from a test assertion read from a file instead of the user's
			// assertions.
			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);

			String treatmentID = trsSoapClient.addContact(contactType, identifierType, organizationID, patientID, creationDate);

			t.info("ID of added contact: " + treatmentID);
			// An empty ID counts as a failure, the same as null, so callers always get a non-empty
			// treatment ID.
			if (treatmentID == null || treatmentID.length() == 0) {
				throw new Exception("Add contact returns a treatmentID which is null or empty!");
			}
			TrsClientAddContactRsp rsp = new TrsClientAddContactRsp(treatmentID);
			return rsp;
		} finally {
			t.stopActPart();
		}
	}

	/**
	 * Both exec overloads ignore the connection context and call addContact the same way.
	 */
	private final SHandlerExecRspRq<TrsClientAddContactRsp, TrsClientAddContactRq> addContactExec = new SHandlerExecRspRq<TrsClientAddContactRsp, TrsClientAddContactRq>(
			this, ADD_CONTACT) {
		@Override
		protected TrsClientAddContactRsp exec(TrsClientAddContactRq rq, STLSoap t)
				throws Exception {
			return addContact(rq, t);
		}

		@Override
		protected TrsClientAddContactRsp exec(TrsClientAddContactRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return addContact(rq, t);
		}
	};

	public SHandlerExecRspRq<TrsClientAddContactRsp, TrsClientAddContactRq> getAddContactExec() {
		return addContactExec;
	}

	public static final String LIST_CONTACTS = "listContacts";

	/**
	 * Lists the patient's contacts by patient ID only. Unlike the other lookups, it does not check
	 * the assertion array before passing it to the client and does not read an organisation ID.
	 */
	private TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq, STLSoap t)
			throws Exception {
		t.startPart(getClass(), LIST_CONTACTS);
		try {
			TrsClientEBPCfg config = getCfg();
			if (checkIfMockIsUsed(t)) {
				return trsClientMock.listContacts(rq);
			}

			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);
			String patientID = createPatientID(rq.getPatient(), t);

			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);
			List<TRContainer> resultList = trsSoapClient.listContacts(patientID);
			TrsClientUtil trsClientUtil = new TrsClientUtil(config);
			TrsClientListContactsRsp rsp = new TrsClientListContactsRsp(
					trsClientUtil.createTreatmentDataList(resultList, rq.getTreatmentValidityInMillis()));
			return rsp;
		} finally {
			t.stopActPart();
		}
	}

	private final SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> listContactsExec = new SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq>(
			this, LIST_CONTACTS) {
		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq, STLSoap t)
				throws Exception {
			return listContacts(rq, t);
		}

		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return listContacts(rq, t);
		}
	};

	public SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> getListContactsExec() {
		return listContactsExec;
	}

	public static final String LIST_CONTACTS_GDA_ALL = "listContactsGdaAll";

	/**
	 * Shared by the two GDA executors, which differ only in kbsStatusFlag. Unlike listContacts, it
	 * also sends the organisation ID from the first assertion.
	 */
	private TrsClientListContactsRsp listContactsGda(TrsClientListContactsRq rq, String kbsStatusFlag, STLSoap t)
			throws Exception {
		// The trace part has the same name for both flags; the flag itself is not logged here.
		t.startPart(getClass(), "listContactsGda");
		try {
			TrsClientEBPCfg config = getCfg();
			if (checkIfMockIsUsed(t)) {
				// With the mock enabled, a flag matching neither constant continues to the real
				// service call below.
				if (KBS_STATUS_FLAG_LIST_ALL_CONTACTS.equals(kbsStatusFlag)) {
					return trsClientMock.listContactsGdaAll(rq);
				} else if (KBS_STATUS_FLAG_LAST_ACTIVE_CONTACT.equals(kbsStatusFlag)) {
					return trsClientMock.listContactsGdaLastActive(rq);
				}
			}
			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);
			if (assertions == null || assertions.length == 0) {
				if (wseTrs.assertionsDelegationList() != null) {
					throw new Exception("TRSClient found no assertion for " + wseTrs.url()
							+ " (" + wseTrs.assertionsDelegationList().assertionsToDelegate() + ")");
				} else {
					throw new Exception("TRSClient found no assertion for "
							+ wseTrs.url() + " (" + wseTrs.cfgKey() + ")");
				}
			}

			String patientID = createPatientID(rq.getPatient(), t);
			String organisationID = getAssertionOrganizationID(assertions[0], t);

			t.info("PatientId: " + patientID);
			t.info("OrganizationId: " + organisationID);
			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);
			List<TRContainer> resultList = trsSoapClient.listContactsGDA(patientID, organisationID, kbsStatusFlag);
			TrsClientUtil trsClientUtil = new TrsClientUtil(config);
			TrsClientListContactsRsp rsp = new TrsClientListContactsRsp(
					trsClientUtil.createTreatmentDataList(resultList, rq.getTreatmentValidityInMillis()));
			return rsp;
		} finally {
			t.stopActPart();
		}
	}
	
	/**
	 * Reads an XML file into a namespace-aware DOM. Namespace awareness is needed because
	 * getAssertionOrganizationID looks up SAML elements by namespace URI. Any failure, including a
	 * missing file or a document with a DOCTYPE, is thrown as an IllegalStateException that
	 * carries the absolute path.
	 */
	private static Document readDocFromFile(File fXmlFile) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// No DTDs or external entities in the assertion file
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			throw new IllegalStateException("Could not read assertion file: " + fXmlFile.getAbsolutePath(), e);
		}
		return doc;
	}

	/**
	 * Fixes the flag to the list-all value, so this executor returns every contact of the patient
	 * at the organisation.
	 */
	private final SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> listContactsGdaAllExec = new SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq>(
			this, LIST_CONTACTS_GDA_ALL) {
		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq, STLSoap t)
				throws Exception {
			return listContactsGda(rq, KBS_STATUS_FLAG_LIST_ALL_CONTACTS, t);
		}

		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return listContactsGda(rq, KBS_STATUS_FLAG_LIST_ALL_CONTACTS, t);
		}
	};

	public SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> getListContactsGdaAllExec() {
		return listContactsGdaAllExec;
	}

	public static final String LIST_CONTACTS_GDA_LAST_ACTIVE = "listContactsGdaLastActive";

	/**
	 * Same as the list-all executor, but sends the last-active flag to the same method.
	 */
	private final SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> listContactsGdaLastActiveExec = new SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq>(
			this, LIST_CONTACTS_GDA_LAST_ACTIVE) {
		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq, STLSoap t)
				throws Exception {
			return listContactsGda(rq, KBS_STATUS_FLAG_LAST_ACTIVE_CONTACT, t);
		}

		@Override
		protected TrsClientListContactsRsp exec(TrsClientListContactsRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return listContactsGda(rq, KBS_STATUS_FLAG_LAST_ACTIVE_CONTACT, t);
		}
	};

	public SHandlerExecRspRq<TrsClientListContactsRsp, TrsClientListContactsRq> getListContactsGdaLastActiveExec() {
		return listContactsGdaLastActiveExec;
	}

	public static final String INVALIDATE_CONTACT = "invalidateContact";

	/**
	 * Invalidates a contact by its treatment ID; the response carries no data.
	 */
	private TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq,
			STLSoap t) throws Exception {
		t.startPart(getClass(), INVALIDATE_CONTACT);
		try {
			String contactIdToInvalidate = rq.getTreatmentID();
			t.info("Contact to invalidate: " + contactIdToInvalidate);
			// The ID is checked before the mock check, so the mock also never receives a null or
			// empty ID.
			if (contactIdToInvalidate == null || contactIdToInvalidate.isEmpty()) {
				throw new Exception("Given ContactId to invalidate is NULL or EMPTY!");
			}

			if (checkIfMockIsUsed(t)) {
				return trsClientMock.invalidateContact(rq);
			}

			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);

			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);
			trsSoapClient.invalidateContact(contactIdToInvalidate);

			return new TrsClientInvalidateContactRsp();
		} finally {
			t.stopActPart();
		}
	}

	private final SHandlerExecRspRq<TrsClientInvalidateContactRsp, TrsClientInvalidateContactRq> invalidateContactExec = new SHandlerExecRspRq<TrsClientInvalidateContactRsp, TrsClientInvalidateContactRq>(
			this, INVALIDATE_CONTACT) {
		@Override
		protected TrsClientInvalidateContactRsp exec(TrsClientInvalidateContactRq rq, STLSoap t)
				throws Exception {
			return invalidateContact(rq, t);
		}

		@Override
		protected TrsClientInvalidateContactRsp exec(TrsClientInvalidateContactRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return invalidateContact(rq, t);
		}
	};

	public SHandlerExecRspRq<TrsClientInvalidateContactRsp, TrsClientInvalidateContactRq> getInvalidateContactExec() {
		return invalidateContactExec;
	}

	public static final String DELEGATE_CONTACT = "delegateContact";

	/**
	 * Unlike the other operations, the patient and both organisation IDs come from the request as
	 * they are. No PID is built and no assertion is read, and the test overrides for patient and
	 * organisation are not applied.
	 */
	private TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq, STLSoap t)
			throws Exception {
		t.startPart(getClass(), DELEGATE_CONTACT);
		try {
			String patientId = rq.getPatientID();
			String organisationId = rq.getOrganisationID();
			String organisationIdToDelegateTo = rq.getOrganisationIDToDelegateTo();

			t.info("PatientId: " + patientId);
			t.info("OrganisationId: " + organisationId);
			t.info("OrganisationIdToDelegateTo: " + organisationIdToDelegateTo);

			if (checkIfMockIsUsed(t)) {
				return trsClientMock.delegateContact(rq);
			}

			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);

			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);
			// The arguments are passed in the order source organisation, target organisation,
			// patient.
			String trID = trsSoapClient.delegateContact(organisationId, organisationIdToDelegateTo, patientId);
			t.info("Delegated contact: " + trID);
			TrsClientDelegateContactRsp rsp = new TrsClientDelegateContactRsp(trID);
			return rsp;
		} finally {
			t.stopActPart();
		}
	}

	private final SHandlerExecRspRq<TrsClientDelegateContactRsp, TrsClientDelegateContactRq> delegateContactExec = new SHandlerExecRspRq<TrsClientDelegateContactRsp, TrsClientDelegateContactRq>(
			this, DELEGATE_CONTACT) {
		@Override
		protected TrsClientDelegateContactRsp exec(TrsClientDelegateContactRq rq, STLSoap t)
				throws Exception {
			return delegateContact(rq, t);
		}

		@Override
		protected TrsClientDelegateContactRsp exec(TrsClientDelegateContactRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return delegateContact(rq, t);
		}
	};

	public SHandlerExecRspRq<TrsClientDelegateContactRsp, TrsClientDelegateContactRq> getDelegateContactExec() {
		return delegateContactExec;
	}

	public static final String GET_LAST_ACTIVE_CONTACT = "getLastActiveContact";

	/**
	 * Fetches the single active contact for the patient at the organisation taken from the first
	 * assertion, and converts it with the request's validity period.
	 */
	private TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq, STLSoap t)
			throws Exception {
		t.startPart(getClass(), GET_LAST_ACTIVE_CONTACT);
		try {
			TrsClientEBPCfg config = getCfg();
			if (checkIfMockIsUsed(t)) {
				return trsClientMock.getLastActiveContact(rq);
			}

			WSE wseTrs = getTrsWse(t);
			Element[] assertions = getSession().getUsr().getAssertionsForWSE(wseTrs, t);
			if (assertions == null || assertions.length == 0) {
				if (wseTrs.assertionsDelegationList() != null) {
					throw new Exception("TRSClient found no assertion for " + wseTrs.url()
							+ " (" + wseTrs.assertionsDelegationList().assertionsToDelegate() + ")");
				} else {
					throw new Exception("TRSClient found no assertion for "
							+ wseTrs.url() + " (" + wseTrs.cfgKey() + ")");
				}
			}

			String patientID = createPatientID(rq.getPatient(), t);
			String organisationID = getAssertionOrganizationID(assertions[0], t);

			TRSSoapClient trsSoapClient = createTrsSoapClient(wseTrs, assertions, t);
			// This call takes the organisation first and the patient second, the reverse of
			// listContactsGDA.
			TRContainer trContact = trsSoapClient.getActiveContact(organisationID, patientID);
			TrsClientUtil trsClientUtil = new TrsClientUtil(config);
			TrsClientGetLastActiveContactRsp rsp = new TrsClientGetLastActiveContactRsp(
					trsClientUtil.createTreatmentData(trContact, rq.getTreatmentValidityInMillis()));
			return rsp;
		} finally {
			t.stopActPart();
		}
	}

	private final SHandlerExecRspRq<TrsClientGetLastActiveContactRsp, TrsClientGetLastActiveContactRq> getLastActiveContactExec = new SHandlerExecRspRq<TrsClientGetLastActiveContactRsp, TrsClientGetLastActiveContactRq>(
			this, GET_LAST_ACTIVE_CONTACT) {
		@Override
		protected TrsClientGetLastActiveContactRsp exec(TrsClientGetLastActiveContactRq rq, STLSoap t)
				throws Exception {
			return getLastActiveContact(rq, t);
		}

		@Override
		protected TrsClientGetLastActiveContactRsp exec(TrsClientGetLastActiveContactRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return getLastActiveContact(rq, t);
		}
	};

	public SHandlerExecRspRq<TrsClientGetLastActiveContactRsp, TrsClientGetLastActiveContactRq> getGetLastActiveContactExec() {
		return getLastActiveContactExec;
	}

	/**
	 * A non-empty test assertion path in the configuration takes precedence: the file is resolved
	 * through the application's core configuration and its root element replaces all user
	 * assertions. Otherwise the user's assertions are passed through as they are.
	 */
	private TRSSoapClient createTrsSoapClient(WSE wseTrs, Element[] usrAssertions, STLSoap t)
			throws Exception {
		t.startPart(getClass(), "createTrsSoapClient");
		try {
			String pathToTestHcpAssertion = getCfg().getTestHcpAssertionPath();
			t.info("Configured Test-HCPAssertionPath: " + pathToTestHcpAssertion);
			if (pathToTestHcpAssertion != null && !pathToTestHcpAssertion.isEmpty()) {
				File fileHcpAssertion = EhrApplication.getInstance().getEhrApplicationSusiCfg().cfgFileCore(pathToTestHcpAssertion);
				t.info("Test-HCPAssertionPath-Path: " + fileHcpAssertion.getAbsolutePath());
				System.out.println("Test-HCPAssertionPath-Path: " + fileHcpAssertion.getAbsolutePath());
				t.info("Test-HCPAssertionPath-File exists: " + fileHcpAssertion.exists());
				System.out.println("Test-HCPAssertionPath-File exists: " + fileHcpAssertion.exists());
				// The file is parsed only on the first call with a test path; later calls reuse
				// the cached document.
				if (FAKE_HCP_ASSERTION == null) {
					t.info("Reading Test-HCPAssertion from file-system");
					FAKE_HCP_ASSERTION = readDocFromFile(fileHcpAssertion);
				}
				t.info("Using Test-HCPAssertion");
				return new TRSSoapClient(wseTrs, new Element[] { FAKE_HCP_ASSERTION.getDocumentElement() }, t);
			}
			return new TRSSoapClient(wseTrs, usrAssertions, t);
		} finally {
			t.stopActPart();
		}
	}

	/**
	 * Reads the TRS endpoint from the configuration and traces it; the configuration is read again
	 * on each call.
	 */
	private WSE getTrsWse(STLSoap t) throws Exception {
		t.startPart(getClass(), "getTrsWse");
		try {
			TrsClientEBPCfg config = getCfg();
			WSE trsEndpoint = config.getTrsEndpoint();
			t.info("Configured endpoint: " + trsEndpoint);
			return trsEndpoint;
		} finally {
			t.stopActPart();
		}
	}
	
	/**
	 * Wraps the user's identity assertion in a one-element array.
	 */
	private Element[] getUserAssertion() {
		return new Element[] { getSession().getUsr().getIdentityAssertion() };
	}

	/**
	 * Builds the patient identifier sent to the service. If both test values are set, they are
	 * used: patient "123" and domain "1.2.3" give "123^^^&1.2.3&ISO". Otherwise the first PID
	 * whose domain universal ID equals a configured community domain is used, with that domain's
	 * own universal ID type in the last position.
	 */
	private String createPatientID(EhrPatientClientDto patient, STLSoap t) throws Exception {
		t.startPart(getClass(), "createPatientID");
		try {
			t.addContent(STLLevel.INFO, new STLContentClientDto(patient,
					"patient to get the required PID from"));

			TrsClientEBPCfg config = getCfg();
			String testPatientId = config.getTestPatientId();
			String testDomainId = config.getTestDomainId();
			t.info("Configured Test-PatientId: " + testPatientId);
			t.info("Configured Test-DomainId: " + testDomainId);
			if (testPatientId != null && !testPatientId.isEmpty()
					&& testDomainId != null && !testDomainId.isEmpty()) {
				String createdTestPatientId = testPatientId + "^^^&" + testDomainId + "&ISO";
				t.info("Created Test-PID: " + createdTestPatientId);
				return createdTestPatientId;
			}
			List<EhrPIDClientDto> pids = patient.getPid();
			// Checked before the domains are read, so a patient without PIDs fails even when no
			// domain is configured.
			if (pids == null || pids.size() == 0) {
				throw new Exception("Patient has no ID's!");
			}
			List<Domain> domainsToUse = getDomainsToUse(config, t);
			if (domainsToUse != null && !domainsToUse.isEmpty()) {
				t.info("Checking if patient has PID on of the configured CommunityDomains");
				// Domains form the outer loop, so configuration order decides: if the patient has
				// PIDs for the second and first configured domains, the one for the first domain
				// wins.
				for (Domain currDomain : domainsToUse) {
					if (t.shouldLogInfo()) {
						t.info("Check Domain: '" + currDomain.domain() + "'");
					}
					for (EhrPIDClientDto pid : pids) {
						// A PID without a domain cannot be matched, so it is skipped rather than
						// failing.
						if (pid.getDomain() == null) {
							continue;
						}
						String domain = pid.getDomain().getAuthUniversalID();
						t.info("Compare: '" + currDomain.domain() + "' with '" + domain + "'");
						if (currDomain.domain().equals(domain)) {
							String createdPid = pid.getPatientID() + "^^^&" + domain + "&"
									+ pid.getDomain().getAuthUniversalIDType();
							t.info("Found! -> Creating PID: " + createdPid);
							return createdPid;
						}
					}
				}
				// Lists every configured domain in the error, quoted and comma-separated, for
				// example 'a', 'b'.
				String errorTextDomains = "";
				for (Domain currDomain : domainsToUse) {
					if (!errorTextDomains.isEmpty()) {
						errorTextDomains = errorTextDomains + ", ";
					}
					errorTextDomains = errorTextDomains + "'" + currDomain.domain() + "'";
				}
				throw new Exception("Patient has no ID for one of the communityDomains: " + errorTextDomains);
			}
			// Reached only when getDomainsToUse returns an empty list.
			throw new Exception("No communityDomain configured!" +
					" Please configure Server/Affinity Domain/Main 'Regional domain'" +
					" or Server/ELGA Treatment/General 'communityDomain' ");
		} finally {
			t.stopActPart();
		}
	}

	/**
	 * Returns the test organisation ID if one is configured. Otherwise it returns the text of the
	 * first AttributeValue of the SAML attribute whose Name matches the XSPA organization-id URN,
	 * ignoring case. The token is checked for null only after the test override, so the override
	 * works without an assertion.
	 */
	private String getAssertionOrganizationID(Element elgaToken, STLSoap t) throws Exception {
		t.startPart(getClass(), "getAssertionOrganizationID");
		try {
			TrsClientEBPCfg config = getCfg();
			String testOrganisationId = config.getTestOrganisationId();
			t.info("Configured Test-OrganisationId: " + testOrganisationId);
			if (testOrganisationId != null && !testOrganisationId.isEmpty()) {
				t.info("Using OrganisationId: " + testOrganisationId);
				return testOrganisationId;
			}
			String organizationID = null;
			if (elgaToken == null) {
				throw new Exception("No Assertion available!");
			}
			Document elgaTokenXml = new XmlReader().read(elgaToken);
			NodeList attributeList = elgaTokenXml.getElementsByTagNameNS(
					"urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
			if (attributeList == null || attributeList.getLength() == 0) {
				throw new Exception("Assertion contains no Attribute!");
			}
			int length = attributeList.getLength();
			// The loop does not stop at a match, so if several attributes have that name, the last
			// one sets the result.
			for (int i = 0; i < length; i++) {
				Element attributeNode = (Element) attributeList.item(i);
				String name = attributeNode.getAttribute("Name");
				if (name.equalsIgnoreCase("urn:oasis:names:tc:xspa:1.0:subject:organization-id")) {
					NodeList attributeValueList = attributeNode.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
					// A matching attribute without any AttributeValue fails at once instead of
					// being skipped.
					if (attributeValueList == null || attributeValueList.getLength() == 0) {
						throw new Exception("Attribute contains no AttributeValue!");
					}
					organizationID = ((Element) attributeValueList.item(0)).getTextContent();
				}

			}
			t.info("Using OrganisationId: " + organizationID);
			// Reached when no attribute had the matching name.
			if (organizationID == null) {
				throw new Exception("Organization ID from Assertion is null. Check 'XSPA Organization ID'");
			}
			
			return organizationID;
		} finally {
			t.stopActPart();
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Prints the name of every node in the list and its descendants, depth first, to standard
	 * output.
	 */
	protected static void printChilds(NodeList childs) {
		for (int i = 0; i < childs.getLength(); i++) {
			Node current = childs.item(i);
			System.out.println("Child: " + current.getNodeName());
			printChilds(current.getChildNodes());
		}
	}

	/**
	 * Returns the configuration's mock flag, read on every call. When the flag is true, it also
	 * creates the static mock if it is still null, so callers may use trsClientMock right after a
	 * true result. The mock keeps the configuration it was created with.
	 */
	private boolean checkIfMockIsUsed(STLSoap t) throws EhrException {
		t.startPart(TrsClientHandler.this.getClass(), "checkIfMockIsUsed");
		try {
			TrsClientEBPCfg config = getCfg();
			boolean useMock = config.isUseMock();
			String logText = "Configuration for using the mock is set to: ";
			t.info(logText + useMock);
			System.out.println(logText + useMock);
			if (useMock) {
				logText = "Using the mock!";
				t.info(logText);
				System.out.println(logText);
				logText = "Checking if the mock has already been created";
				t.info(logText);
				System.out.println(logText);
				if (trsClientMock == null) {
					logText = "Was not created before -> creating mock now";
					t.info(logText);
					System.out.println(logText);
					trsClientMock = new TrsClientMockHandler(config, t);
				}
				return true;
			}
			return false;
		} finally {
			t.stopActPart();
		}
	}

	/**
	 * Returns the multi-community domains if that setting exists; only when it is null does it
	 * fall back to the single community domain. A configured but empty multi-domain list therefore
	 * gives an empty result with no fallback. The returned list is never null and is empty when
	 * nothing is configured.
	 */
	private List<Domain> getDomainsToUse(TrsClientEBPCfg config, STLSoap t) throws Exception {
		List<Domain> domainsToUse = new ArrayList<Domain>();
		Domains multiCommunityDomains = config.getCommunityDomains();
		if (multiCommunityDomains != null) {
			List<Domain> domains = multiCommunityDomains.list();
			if (t.shouldLogDebug()) {
				t.debug("Configured Multi-CommunityDomains: ");
				for (Domain currDomain : domains) {
					t.debug("Domain: " + currDomain);
				}
			}
			// The domains are copied into a new list, so the configured list itself is not changed
			// here.
			domainsToUse.addAll(domains);
		} else {
			if (t.shouldLogInfo()) {
				t.info("No Multi-CommunityDomains configured -> fallback to configured Single-CommunityDomain");
			}
			// Fallback to old behaviour
			Domain communityDomain = config.getCommunityDomain();
			if (t.shouldLogDebug()) {
				t.debug("Configured Single-CommunityDomain: " + communityDomain);
			}
			// A missing single domain leaves the list empty, which createPatientID reports as no
			// community domain configured.
			if (communityDomain != null) {
				domainsToUse.add(communityDomain);
			}
		}
		if (domainsToUse != null && !domainsToUse.isEmpty()) {
			if (t.shouldLogInfo()) {
				t.info("Domains to use: ");
				for (Domain currDomain : domainsToUse) {
					t.info("Domain: " + currDomain);
				}
			}
		} else {
			if (t.shouldLogInfo()) {
				t.info("No Domains to use available");
			}
		}
		return domainsToUse;
	}
}
