/*
 * Handles a webhook notification about an identity-verification case and, when the case qualifies,
 * onboards the matching patient. execute reads caseId and an optional referenceId from the JSON
 * body, fetches the full case over HTTP (optionally asking for an encrypted reply), and returns
 * early without error when the case or video identification status differs from the configured
 * values. It then checks the case's KVNR and birth date against the user found by case or
 * reference id, logs the EHR session in with a locally issued SAML assertion, resolves the
 * patient, submits two BPPC documents, updates the user's status and submits configured consent
 * use cases. classLoaded must run first because it fills the configuration fields that execute
 * reads.
 */
package com.lanbelor.patientportal.videoident.handler;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.UtilEhrBaseVideoIdent;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.cfg.WsTrustUtil;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustEndpointFunction;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.plugin.login.handler.WSTrustRequestor;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.PolicyCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.ValueSet;
import com.lanbelor.videoident.util.UtilIdentificationEntry;
import com.lanbelor.videoident.util.UtilIdentificationEntryVideoIdent;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Configuration lives in instance fields filled once by classLoaded and read by every execute
 * call; per-request data stays in locals, apart from the ehrSession field and the wsTrustRequest
 * object that requestAokAssertion mutates under a lock.
 */
public class DePostIdentWebHook extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	/**
	 * Key under which createIdentityAssertion stores an org id override in the SAML attribute
	 * container; the entry is only written when a non-empty id is passed.
	 */
	protected static final String SAML_ATTRIBUTE_RESOURCE_CONTAINER_ENTRY_ORG_ID = "ORG_ID";
	/**
	 * Resolved from this handler's own configuration only (COB_ONLY); classLoaded derives both the
	 * STS request and cancel endpoints from the EndpointsImpl it yields.
	 */
	private static final COBCfg<EndpointsImpl> wsTrustEndpointsCOBCfg = new COBCfg<EndpointsImpl>(new COBIteratorFilterClass(
			EndpointsImpl.class), SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EndpointsImpl.class, null, true,
			"WsTrustMapping Endpoints");
	/**
	 * Don't use Hierarchical resolve (COB_ONLY)
	 */
	private static final AttrCfgStrList useCasesToSubmitCfg = new AttrCfgStrList("useCasesToSubmit", SusiHandlerImpl.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Usecases to submit");
	/**
	 * Read through the indexed "ConsentSubmit" entry; execute only requires it when
	 * useCasesToSubmit is non-empty, and throws a PLUGIN_CFG EhrException there if it is missing.
	 */
	private static final COBCfg<ConsentSubmit> consentSubmitCfg = new COBCfg<ConsentSubmit>(new COBIteratorFilterIndexed("ConsentSubmit"),
			SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentSubmit.class, null, false,
			"The configuration required to submit a BPPC");

	/**
	 * URL template of the case endpoint; classLoaded rejects it unless it contains the literal
	 * {CaseID}, which retrieveCase replaces per request.
	 */
	private WSE postIdentEndpoint = null;
	/**
	 * Authority universal id used for the patient PID in PDQ queries and mock patients, and
	 * matched against PID domains when submitBppc builds PID-3.
	 */
	private String domainId = null;
	/**
	 * Optional; passed unchanged into the PDQ request, and may be null when not configured.
	 */
	private String pdqConsumer = null;
	private String assertionTypeLogin = null;
	private String assertionTypeRequest = null;

	/**
	 * Both BPPC configs are read with getCINotNull; the onboarding one must also hold a
	 * "policyOnboard" entry, the mobile-phone one a "policyVerifyMobileNumber" policy.
	 */
	private BppcDocumentSubmit configBppcOnboard = null;
	private BppcDocumentSubmit configBppcMobilePhone = null;

	/**
	 * A single request object built in classLoaded and shared by every call; requestAokAssertion
	 * sets its assertion and sends it inside a block synchronized on it, so concurrent calls
	 * cannot mix assertions.
	 */
	private WsTrustRequest wsTrustRequest = null;
	private WSTrustRequestor wsTrustRequestor = null;
	/**
	 * Request and cancel endpoints both come from wsTrustEndpoints, chosen by the configured
	 * assertionTypeRequest.
	 */
	private WSE stsRequestWSE = null;
	private WSE stsCancelWSE = null;
	private EndpointsImpl wsTrustEndpoints = null;
	private ValueSet wsTrustRoleMapping = null;
	private TokenIssuerCfg issuerCfg = null;

	/**
	 * When true, the patient is built from the case data with createMockPatient and no PDQ query
	 * is made.
	 */
	private boolean mockPatient = false;
	/**
	 * When false, the user's identification entry is left unchanged after a successful onboarding.
	 */
	private boolean updateUserStatus = true;
	/**
	 * e.g. 'closed'
	 */
	private String expectedPostIdentStatusCase = null;
	/**
	 * e.g. 'success'
	 */
	private String expectedPostIdentStatusIdentification = null;
	/**
	 * e.g. 'success'
	 */
	private String updateStatusTo = null;
	/**
	 * When true, execute generates a key pair per request and retrieveCase sends the public key in
	 * headers and decrypts the JWE response.
	 */
	private boolean useEncryption = true;
	private String user = null;
	private String password = null;

	/**
	 * HMAC key for the public key sent to the service; execute rejects a null or blank value, but
	 * only when useEncryption is true.
	 */
	private String dataPassword = null;

	/**
	 * When true, login also exchanges the identity assertion for a second one over WS-Trust before
	 * the EHR login.
	 */
	private boolean requestAssertion = true;
	/**
	 * Makes referenceId mandatory in the notification, makes the user lookup use it instead of
	 * caseId, and turns on the referenceId check in retrieveCase.
	 */
	private boolean useReferenceId = false;

	/**
	 * LDAP-status to expect, e.g. 'started"
	 */
	private String expectedUserStatus = null;

	/**
	 * UseCases to be submitted
	 */
	protected List<String> useCasesToSubmit = null;
	/**
	 * Configuration for submitting BPPCs.
	 */
	protected ConsentSubmit consentSubmit = null;
	
	/**
	 * Set on each execute call and returned by getSession(). Execute itself works with its own
	 * local reference.
	 */
	protected EhrSessionBase ehrSession = null;

	/**
	 * Reads every configuration value once, before any execute call; missing mandatory values or
	 * an endpoint without the {CaseID} placeholder fail here with CodeSystemException rather than
	 * on the first webhook call.
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		// Resolved up the configuration hierarchy, unlike the COB_ONLY entries above, so a parent
		// configuration can supply the endpoint.
		this.postIdentEndpoint = (WSE) this.handler().resolveHierarchical("postIdentEndpoint");
		if (null == this.postIdentEndpoint) {
			throw new CodeSystemException("no WSE with key postIdentEndpoint found (hierarchical)");
		}
		// retrieveCase relies on this placeholder; without it every case would be fetched from the
		// same URL and the caseId check there would fail.
		if (this.postIdentEndpoint.url().indexOf("{CaseID}") == -1) {
			throw new CodeSystemException("missing {CaseID} place holder in postIdentEndpoint");
		}

		this.domainId = handler().getAttrValNotNull("domainId");
		this.pdqConsumer = handler().getAttrVal("pdqConsumer", null);

		this.configBppcOnboard = (BppcDocumentSubmit) handler().getCINotNull("bppcOnboard");
		this.configBppcMobilePhone = (BppcDocumentSubmit) handler().getCINotNull("bppcMobilePhone");

		// The assertion type doubles as the lookup key: login tags the issued assertion with it,
		// and requestAokAssertion finds the assertion in the container by it.
		assertionTypeLogin = handler().getAttrValNotNull("assertionTypeLogin");
		this.issuerCfg = (TokenIssuerCfg) this.handler().getCINotNull("idaTokenIssuer");

		// The request type string set here is used three times: to pick the STS endpoints below,
		// as the WS-Trust request itself, and as the type of the assertion returned by
		// requestAokAssertion.
		wsTrustRequest = new WsTrustRequest();
		wsTrustRequest.setWSTrustRequestTypeString(handler().getAttrValNotNull("assertionTypeRequest"));

		wsTrustRequest.setTokenType(handler().getAttrValNotNull("tokenType"));
		wsTrustRequest.setClaimsDialekt(handler().getAttrValNotNull("claimDialect"));
		wsTrustRequest.setClaimType(handler().getAttrValNotNull("claimRoleType"));
		wsTrustRequest.setClaimNamespace(handler().getAttrValNotNull("claimNamespace"));

		this.wsTrustEndpoints = wsTrustEndpointsCOBCfg.value(handler());
		// Two WsTrustUtil lookups over the same endpoints; one yields the endpoint for issuing
		// tokens, the other the endpoint used later by WSTrustCancel.
		this.stsRequestWSE = new WsTrustUtil(wsTrustEndpoints).getWsTrustEndpoint(wsTrustRequest.getWSTrustRequestTypeString(),
				WsTrustEndpointFunction.request);
		this.stsCancelWSE = new WsTrustUtil(wsTrustEndpoints).getWsTrustEndpoint(wsTrustRequest.getWSTrustRequestTypeString(),
				WsTrustEndpointFunction.cancel);

		this.wsTrustRoleMapping = (ValueSet) this.handler().getCINotNull("WsTrustRoleMapping");
		// The requestor gets the role mapping once and is reused by every call to
		// requestAokAssertion.
		this.wsTrustRequestor = new WSTrustRequestor(this.wsTrustRoleMapping);
		
		this.mockPatient = handler().getAttrValBool("mockPatient", false);

		this.updateUserStatus = handler().getAttrValBool("updateUserStatus", true);

		// Status defaults apply when the attribute is absent; execute compares all of them
		// ignoring case, so "Closed" matches the default "closed".
		this.expectedPostIdentStatusCase = handler().getAttrVal("expectedPostIdentStatusCase", "closed");

		this.expectedPostIdentStatusIdentification = handler().getAttrVal("expectedPostIdentStatusIdentification", "success");

		this.updateStatusTo = handler().getAttrVal("updateStatusTo", "success");

		this.useEncryption = handler().getAttrValBool("useEncryption", true);

		// No default; a missing value only causes an error when encryption is in use.
		this.dataPassword = this.handler().getAttrVal("dataPassword", null);

		this.requestAssertion = this.handler().getAttrValBool("requestAssertion", true);

		this.useReferenceId = this.handler().getAttrValBool("useReferenceId", false);

		// Compared ignoring case with the status parsed from the user's first identification
		// entry; with the default, only an entry in state "started" proceeds.
		this.expectedUserStatus = this.handler().getAttrVal("expectedUserStatus", "started");

		// May be null; execute treats null and empty alike and then skips the consent use-case
		// step.
		this.useCasesToSubmit = useCasesToSubmitCfg.value(handler());

		this.consentSubmit = consentSubmitCfg.value(handler());
	}

	/**
	 * The webhook-request is expected to contain the CaseId and ReferenceId; the
	 * full case data is then retrieved and the patient is onboarded if the case
	 * matches several criteria.
	 */
	@Override
	public HandlerTerminationCondition execute(final SusiHttpTransactionInstance trans) throws SException {
		// Every exception below, including the SExceptions thrown on purpose, reaches the catch at
		// the end and is rethrown as GenericProcessingException with the original as its cause.
		// The finally block destroys the EHR session on every path, including the early CONTINUE
		// returns.
		try {
			trans.stl().debug(handler().buildCfgHierarchyInfo() + " called - start to read request from stream");
			JSONObject notifyRq = parseJsonRq(trans);

			String caseId;
			String referenceId;
			try {
				trans.stl().info("useReferenceId: " + this.useReferenceId);
				// caseId is always mandatory; referenceId is required only when useReferenceId is
				// set, otherwise whatever jsonValue yields for a missing value is carried along.
				caseId = (String) SusiUtil.jsonValue(notifyRq, "caseId", true);
				referenceId = (String) SusiUtil.jsonValue(notifyRq, "referenceId", this.useReferenceId);
				trans.stl().debug("received caseId :" + caseId + ", referenceId :" + referenceId);
			} catch (Throwable e) {
				// Catching Throwable also covers the ClassCastException thrown when caseId or
				// referenceId is not a JSON string.
				throw stopFailedRequest(trans, e, SExceptionInfoCDR.MandatoryAttributeMissing,
						"unable to parse the PostIdent notify WebHook request", 400);
			}

			trans.stl().info("useEncryption: " + this.useEncryption);
			String publicKeyHmacBase64 = null;
			String publicKeyBase64 = null;
			KeyPair keyPair = null;
			Key publicKey = null;
			Key privateKey = null;

			// A fresh 2048-bit RSA pair is made for each request, so the private key exists only
			// in this call. The service gets the Base64 public key bytes plus a Base64 HMAC-SHA256
			// of those bytes keyed with the UTF-8 bytes of dataPassword.
			if (this.useEncryption) {
				trans.stl().startPart(this.getClass(), "Prepare encryption data");
				try {
					trans.stl().info("dataPassword " + "********");
					// Checked before key generation, so a blank password fails without generating
					// keys; the EhrException is then replaced by the catch below.
					if (this.dataPassword == null || this.dataPassword.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No data password configured!");
					}
					keyPair = this.generateKeyPair("RSA");
					publicKey = keyPair.getPublic();
					privateKey = keyPair.getPrivate();
					byte[] publicKeyBytes = publicKey.getEncoded();
					byte[] publicKeyBytesHmac = this.createHashHMAC(publicKeyBytes, this.dataPassword.getBytes("UTF-8"));

					publicKeyHmacBase64 = Base64.getEncoder().encodeToString(publicKeyBytesHmac);
					publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyBytes);
				} catch (Exception e) {
					trans.stl().addException(STLLevel.ERROR, new STLException(e));
					throw new EhrException(EhrExceptionCode.SECURITY, "There was a problem preparing the encryption data!");
				} finally {
					trans.stl().stopActPart();
				}
			}

			// get JSON from PostIdent for caseID
			trans.stl().info("retrieveCase START");
			// With encryption off, privateKey and both Base64 strings stay null; retrieveCase only
			// reads them when useEncryption is true.
			JSONObject postIdentCase = this.retrieveCase(trans, caseId, referenceId, this.useEncryption, privateKey, publicKeyBase64,
					publicKeyHmacBase64);
			trans.stl().addContent(STLLevel.INFO, new STLContentJSON(postIdentCase, "JSON from PostIdent"));
			trans.stl().info("retrieveCase END");

			// Reads caseStatus.status, both parts mandatory.
			String statusFromPostIdentCase = (String) SusiUtil
					.jsonValue((JSONObject) SusiUtil.jsonValue(postIdentCase, "caseStatus", true), "status", true);
			trans.stl().info("case status from PostIdent: " + statusFromPostIdentCase);
			trans.stl().info("expected case status: " + this.expectedPostIdentStatusCase);

			// A case in any other status is acknowledged with CONTINUE and no error, so the
			// service is not told the notification failed; e.g. "open" against the expected
			// "closed" ends here.
			if (!this.expectedPostIdentStatusCase.equalsIgnoreCase(statusFromPostIdentCase)) {
				// PostIdent-Case has not the expected status to do the onboarding --> ignore
				// it and do nothing
				trans.stl().info("PostIdent-Case has not the expected status to do the onboarding --> ignore it and do nothing");
				return HandlerTerminationCondition.CONTINUE;
			}

			// Reads contactData.mobilePhone.value, all three levels mandatory; the value later
			// becomes the patient's home phone.
			String mobilePhoneFromPostIdent = (String) SusiUtil
					.jsonValue((JSONObject) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue(postIdentCase, "contactData", true),
							"mobilePhone", true), "value", true);
			trans.stl().info("mobilePhoneFromPostIdent: " + mobilePhoneFromPostIdent);

			// The KVNR comes from orderData.customData.custom1 and the birth date from custom2;
			// both are compared ignoring case with the user's stored values further down.
			String kvnrFromPostIdentCase = (String) SusiUtil
					.jsonValue((JSONObject) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue(postIdentCase, "orderData", true),
							"customData", true), "custom1", true);
			trans.stl().info("kvnrFromPostIdentCase: " + kvnrFromPostIdentCase);

			String kvnrFromPostIdent = null;

			kvnrFromPostIdent = kvnrFromPostIdentCase;

			trans.stl().info("kvnrFromPostIdent: " + kvnrFromPostIdent);

			// custom2 must be in the hyphen-free form produced below, e.g. "19800131", or the
			// document birth-date check fails.
			String dobFromPostIdent = (String) SusiUtil
					.jsonValue((JSONObject) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue(postIdentCase, "orderData", true),
							"customData", true), "custom2", true);
			trans.stl().info("dobFromPostIdent: " + dobFromPostIdent);

			JSONObject contactData = (JSONObject) SusiUtil.jsonValue(postIdentCase, "contactData", true);

			// Check "match"-status for several data-elements from PostIdent
			if (contactData != null) {

				// Each of firstName, lastName and mobilePhone must carry status "match" (ignoring
				// case); the first one that does not throws an SException and stops onboarding.
				checkMatchingStatusForAttribute(contactData, "firstName", "match", true, true);

				checkMatchingStatusForAttribute(contactData, "lastName", "match", true, true);

				checkMatchingStatusForAttribute(contactData, "mobilePhone", "match", true, true);

				// Check identification from PostIdent
				JSONArray identifications = (JSONArray) SusiUtil.jsonValue(postIdentCase, "identifications", true);

				JSONObject foundIdentification = null;
				String foundIdentificationStatus = null;

				// Takes the first identification whose method is "video" (ignoring case); other
				// methods are ignored, and if none is found the case is rejected at the final else
				// branches.
				for (int i = 0; i < identifications.length(); i++) {
					JSONObject currentIdentification = (JSONObject) identifications.get(i);

					String identificationMethod = (String) SusiUtil.jsonValue(currentIdentification, "identificationMethod", true);

					if ("video".equalsIgnoreCase(identificationMethod)) {
						foundIdentification = currentIdentification;
						break;
					}
				}

				if (foundIdentification != null) {
					foundIdentificationStatus = (String) SusiUtil
							.jsonValue((JSONObject) SusiUtil.jsonValue(foundIdentification, "identificationStatus", true), "status",
									true);

					trans.stl().info("identification status from PostIdent: " + foundIdentificationStatus);
					trans.stl().info("expected identification status: " + this.expectedPostIdentStatusIdentification);

					// Like the case status, a video identification in any other status ends the
					// call quietly with CONTINUE.
					if (!this.expectedPostIdentStatusIdentification.equalsIgnoreCase(foundIdentificationStatus)) {
						// PostIdent-Identification has not the expected status to do the onboarding -->
						// ignore it and do nothing
						trans.stl().info("PostIdent-Identification has not the expected status to do the onboarding --> ignore it and do nothing");
						return HandlerTerminationCondition.CONTINUE;
					}

					JSONObject identificationDocument = (JSONObject) SusiUtil.jsonValue(foundIdentification, "identificationDocument", true);

					String birthDateFromIdentificationDocument = (String) SusiUtil
							.jsonValue((JSONObject) SusiUtil.jsonValue(identificationDocument, "birthDate", true), "value", true);

					trans.stl().info("birthDateFromIdentificationDocument: " + birthDateFromIdentificationDocument);
					// Strips hyphens so an ISO date from the document compares with custom2, e.g.
					// "1980-01-31" becomes "19800131".
					String birthDateFromIdentificationDocumentFormated = birthDateFromIdentificationDocument.replaceAll("-", "");
					trans.stl().info("birthDateFromIdentificationDocumentFormated: " + birthDateFromIdentificationDocumentFormated);

					// Check if the DOB from the identification document matches the expected DOB.
					if (!dobFromPostIdent.equalsIgnoreCase(birthDateFromIdentificationDocumentFormated)) {
						throw new SException(SExceptionInfo.GenericProcessingException,
								"The identification document does not have the expected birthdate!", this.handler().buildCfgHierarchyInfo());
					}

					// Get configured EhrSession and EBP instances
					HttpServletRequest request = trans.data().httpRq();
					// Looked up by HTTP session id. It is also stored in the field so getSession()
					// returns it.
					final EhrSessionBase ehrSession = getEhrSession(request, trans.stl());
					this.ehrSession = ehrSession;

					KeycloakManagementEBPAccess keycloakManagementEbp = null;
					trans.stl().startPart(this.getClass(), "Get KeycloakManagementEBP");
					try {
						keycloakManagementEbp = (KeycloakManagementEBPAccess) ehrSession.getPluginAccess("KeycloakManagementEBP");
					} catch (EhrException e) {
						trans.stl().addException(STLLevel.ERROR, new STLException(e));
						throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
					} finally {
						trans.stl().stopActPart();
					}

					// The same id that was used to fetch the case is used to find the user:
					// referenceId when useReferenceId is set, otherwise caseId.
					String idToFindTheUserWith = referenceId;
					if (!this.useReferenceId) {
						idToFindTheUserWith = caseId;
					}

					KeycloakUserResponse foundUser = getLdapUserByReferenceId(keycloakManagementEbp, idToFindTheUserWith, trans);

					trans.stl().info("foundUser:");
					trans.stl().info(foundUser);

					trans.stl().startPart(this.getClass(), "Match KVNR/DOB from PostIdent with User");
					try {
						// Check KVNR
						String kvnrFromLdap = foundUser.getKvnr();
						trans.stl().info("kvnrFromLdap: " + kvnrFromLdap);

						// Match KVNR from LDAP and KVNR from PostIdent
						if (!kvnrFromLdap.equalsIgnoreCase(kvnrFromPostIdent)) {
							throw new SException(SExceptionInfo.GenericProcessingException, "KVNR of PostIdent does not match with KVNR of User!",
									this.handler().buildCfgHierarchyInfo());
						}

						// Check DOB
						String dobFromLdap = foundUser.getBirthdate();
						trans.stl().info("dobFromLdap: " + dobFromLdap);

						// Match DOB from LDAP and DOB from PostIdent
						if (!dobFromLdap.equalsIgnoreCase(dobFromPostIdent)) {
							throw new SException(SExceptionInfo.GenericProcessingException, "DOB of PostIdent does not match with DOB of User!",
									this.handler().buildCfgHierarchyInfo());
						}
					} finally {
						trans.stl().stopActPart();
					}

					// Get video ident status from user (only the first entry is used)
					List<String> foundIdentificationStatuses = foundUser.getIdentification();

					// A user without any identification entry is rejected in the matching else
					// branch.
					if (foundIdentificationStatuses != null && !foundIdentificationStatuses.isEmpty()) {
						// Only the first entry is checked and later updated; further entries are
						// ignored.
						String identificationStatusOfUser = foundIdentificationStatuses.get(0);

						trans.stl().info("identificationStatusOfUser: " + identificationStatusOfUser);

						// Check if user has the expected status
						String foundStatus = UtilIdentificationEntry.getStatusFromEntry(identificationStatusOfUser);
						trans.stl().info("foundStatus: " + foundStatus);
						// The failure message mentions 'started', but the check uses the
						// configured expectedUserStatus.
						if (!this.expectedUserStatus.equalsIgnoreCase(foundStatus)) {
							throw new SException(SExceptionInfo.GenericProcessingException, "User has not the expected status 'started'",
									this.handler().buildCfgHierarchyInfo());
						}

						// Check if video ident status is valid
						boolean isVideoIdentStatusValid = UtilIdentificationEntryVideoIdent.isIdentificationStatusDateValid(identificationStatusOfUser);
						// Checks the date inside the same entry; an expired entry stops onboarding
						// before any login or submission.
						trans.stl().info("isVideoIdentStatusValid: " + isVideoIdentStatusValid);
						if (!isVideoIdentStatusValid) {
							// Attr already expired --> stop here...
							throw new SException(SExceptionInfo.GenericProcessingException, "Identification status of user has been expired!",
									this.handler().buildCfgHierarchyInfo());
						}

						// Login
						trans.stl().info("requestAssertion: " + this.requestAssertion);
						// Login comes before PDQ and the submissions because those plugin calls
						// run on this EHR session under the logged-in user.
						this.login(ehrSession, issuerCfg, assertionTypeLogin, this.requestAssertion, trans);

						// Execute PDQ request or mock patient
						EhrPatientClientDto foundPatient = null;
						trans.stl().info("mockPatient: " + this.mockPatient);
						// A mock patient has only the KVNR PID in domainId and the phone;
						// queryPatient instead needs exactly one PDQ match on KVNR, domain and
						// birth date.
						if (this.mockPatient) {
							foundPatient = createMockPatient(kvnrFromPostIdent, this.domainId, mobilePhoneFromPostIdent);
						} else {
							foundPatient = queryPatient(ehrSession, kvnrFromPostIdent, domainId, dobFromPostIdent, pdqConsumer, trans);
						}

						// Onboarding
						trans.stl().startPart(this.getClass(), "Onboard patient");
						try {
							if (this.configBppcOnboard == null) {
								throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting an OnboardBppc available!");
							}
							// The onboarding BPPC is submitted before the mobile-number BPPC; if
							// it fails, nothing further is submitted and the user status is not
							// updated.
							this.onboardPatient(ehrSession, foundPatient, "de", configBppcOnboard, trans.stl());
						} catch (Exception e) {
							trans.stl().addException(STLLevel.ERROR, new STLException(e));
							throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
						} finally {
							trans.stl().stopActPart();
						}

						// Store mobile number from Postident
						trans.stl().startPart(this.getClass(), "Submit VerifyMobileNumberBppc");
						try {
							if (this.configBppcMobilePhone == null) {
								throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting a VerifyMobileNumberBppc available!");
							}

							// Setting the home phone is what makes submitBppc add the PID-3, PID-7
							// and PID-13 record-target entries; with an empty number they are
							// skipped.
							String phoneNumber = mobilePhoneFromPostIdent;

							if (phoneNumber != null && !phoneNumber.isEmpty()) {
								foundPatient.setHomePhone(phoneNumber);
							}

							// Uses the "policyVerifyMobileNumber" policy from
							// configBppcMobilePhone; submitBppc throws a CONFIG EhrException if
							// that policy is missing.
							this.submitBppc(ehrSession, foundPatient, this.domainId, "de", this.configBppcMobilePhone, "policyVerifyMobileNumber",
									trans.stl());
						} catch (Exception e) {
							trans.stl().addException(STLLevel.ERROR, new STLException(e));
							throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
						} finally {
							trans.stl().stopActPart();
						}

						trans.stl().info("updateUserStatus: " + updateUserStatus);
						// Runs only after both BPPC submissions succeeded; it rewrites the first
						// identification entry to updateStatusTo (default "success").
						if (this.updateUserStatus) {
							trans.stl().info("updating with status: " + this.updateStatusTo);

							UtilEhrBaseVideoIdent.updateLdapUserIdentificationStatus(keycloakManagementEbp, foundUser, identificationStatusOfUser,
									this.updateStatusTo, trans.stl());

						}

						// submit UseCases to consent management
						trans.stl().info("Configured UseCases to submit: " + useCasesToSubmit);
						// Use cases are fetched by the configured names and each one found is
						// submitted with the session's logged-in user; names with no match are
						// skipped without an error.
						if (useCasesToSubmit != null && !useCasesToSubmit.isEmpty()) {
							if (this.consentSubmit == null) {
								throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting a UseCase available!");
							}
							List<ConsentUseCase> foundConsentUseCases = null;
							trans.stl().startPart(this.getClass(), "getUseCases");
							try {
								ConsentManagementEBPAccess consentManagementEbp = (ConsentManagementEBPAccess) ehrSession
										.getPluginAccess("ConsentManagementEBP");
								GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
								rqGetConsentUseCases.setFilter(useCasesToSubmit);
								GetConsentUseCasesRsp rspGetConsentUseCases = consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
								foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
							} finally {
								trans.stl().stopActPart();
							}
							trans.stl().startPart(this.getClass(), "submitUseCases");
							try {
								if (foundConsentUseCases != null && !foundConsentUseCases.isEmpty()) {
									trans.stl().info("UseCases to submit: " + foundConsentUseCases.size());
									for (ConsentUseCase currentUseCaseToSubmit : foundConsentUseCases) {
										trans.stl().info("UseCase to submit: " + currentUseCaseToSubmit);
										// Submit with user-permission
										UtilConsentManagement.submitStaticUseCase(ehrSession, foundPatient, currentUseCaseToSubmit, consentSubmit,
												null, ehrSession.getUsr(), trans.stl());
									}
								} else {
									// An empty result is logged, not treated as an error, so
									// onboarding still counts as successful.
									trans.stl().info("No UseCases to submit");
								}
							} finally {
								trans.stl().stopActPart();
							}

						}

						// Success returns the same CONTINUE as the ignored-status cases; the two
						// outcomes differ only in the log.
						return HandlerTerminationCondition.CONTINUE;
					} else {
						throw new SException(SExceptionInfo.GenericProcessingException, "User has no identification status!",
								this.handler().buildCfgHierarchyInfo());
					}
				} else {
					throw new SException(SExceptionInfo.GenericProcessingException, "The case contains no identification document!",
							this.handler().buildCfgHierarchyInfo());
				}
			} else {
				throw new SException(SExceptionInfo.GenericProcessingException, "The case contains no contact data!",
						this.handler().buildCfgHierarchyInfo());
			}
		} catch (Exception e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
		} finally {
			// Runs on every exit path; getSession() on the servlet request creates a session if
			// none exists, so this does not fail when the request had none.
			String sessionId = trans.data().httpRq().getSession().getId();
			trans.stl().info("Destroying session with id '" + sessionId + "'");
			EhrApplication.getInstance().destroyEhrSession(sessionId);
		}
	}

	/**
	 * The case is fetched by replacing {CaseID} in the endpoint URL; Matcher.quoteReplacement
	 * keeps a '$' or '\' in caseID literal instead of treating it as a group reference.
	 */
	protected JSONObject retrieveCase(SusiHttpTransactionInstance trans, String caseID, String referenceId, boolean useEncryption, Key privateKey,
			String publicKeyBase64, String publicKeyHmacBase64) throws SException {
		trans.stl().debug("start to retrieveCase from postIdentEndpoint :" + this.postIdentEndpoint.url());
		// build WSE to request caseID
		WSE wse = new WSEWrapped(this.postIdentEndpoint,
				this.postIdentEndpoint.url().replaceAll("\\{CaseID\\}", Matcher.quoteReplacement(caseID)));

		// Connect
		SusiHttpClient client = new SusiHttpClient(wse, trans.stl(), "PostIdentCaseRetrieve", null, true);

		// The headers are added after connect but before process; HttpURLConnection rejects new
		// request properties once the request has been sent.
		HttpURLConnection uc = client.connect(SusiHttpClient.HttpMethod.GET);
		// Add header
		if (useEncryption) {
			uc.setRequestProperty("x-scr-key", publicKeyBase64);
			uc.setRequestProperty("x-scr-keyhash", publicKeyHmacBase64);
		}
		// The GET is sent without a body; the raw response bytes come back.
		byte[] httpRsp = client.process(null);

		// If encryption is used, the body of the response has to be decrypted using
		// private key.
		byte[] responsePostIdent = httpRsp;
		if (useEncryption) {
			trans.stl().startPart(this.getClass(), "Decrypt PostIdent response");
			try {
				// With encryption the body is a compact JWE string, decrypted with the private key
				// from this request's key pair; any failure becomes a GenericProcessingException.
				responsePostIdent = decrypt(httpRsp, privateKey, "RSA");
			} catch (Exception e) {
				throw new SException(SExceptionInfo.GenericProcessingException, "There was a problem decrypting the response!",
						this.handler().buildCfgHierarchyInfo(), e);
			} finally {
				trans.stl().stopActPart();
			}
		}

		// create json from response
		JSONObject json;
		try {
			// The (possibly decrypted) payload is read as UTF-8 JSON.
			json = new JSONObject(new String(responsePostIdent, "UTF-8"));
		} catch (Exception e) {
			throw new SException(SExceptionInfo.GenericProcessingException, "There was a problem parsing the JSON from the response!",
					this.handler().buildCfgHierarchyInfo(), e);
		}

		// check if given caseId matches caseId in returned message
		String caseIdInMsg = (String) SusiUtil.jsonValue(json, "caseId", true);
		// Exact, case-sensitive match of the returned caseId; stopFailedRequest only builds the
		// exception, so it has to be thrown here.
		if (!caseID.equals(caseIdInMsg)) {
			throw stopFailedRequest(trans, null, SExceptionInfoCDR.GenericProcessingException,
					"caseID '" + caseID + "' requested does not match returned caseID :" + caseIdInMsg, 400);
		}
		// check if given referenceId matches referenceId in returned message
		if (this.useReferenceId) {
			// The returned referenceId is read from orderData.processData.referenceId and must
			// equal the notified one exactly.
			String referenceIdInMsg = (String) SusiUtil
					.jsonValue((JSONObject) SusiUtil.jsonValue((JSONObject) SusiUtil.jsonValue(json, "orderData", true), "processData", true),
							"referenceId", true);
			if (!referenceId.equals(referenceIdInMsg)) {
				throw stopFailedRequest(trans, null, SExceptionInfoCDR.GenericProcessingException,
						"referenceId '" + referenceId + "' requested does not match returned caseID :" + referenceIdInMsg, 400);
			}
		}

		return json;
	}

	/**
	 * 
	 * helper to parse the request (caseId, referenceId)
	 * 
	 * @param trans
	 * @return JSONObject-representing the input request
	 * @throws SException
	 */
	protected JSONObject parseJsonRq(final SusiHttpTransactionInstance trans) throws SException {
		// new String(byte[]) decodes with the platform default charset; any failure, including
		// invalid JSON, becomes UnableToCreateJsonObj.
		try {
			return SusiUtil.jsonValueCreate(new String(trans.data().inputData().data()));
		} catch (Throwable e) {
			throw stopFailedRequest(trans, e, SExceptionInfoCDR.UnableToCreateJsonObj,
					"unable to create JSON request from stream", 400);
		}
	}

	/**
	 * helper - log the error and build the exception to throw
	 * 
	 * @param trans
	 * @param e
	 * @param info
	 * @param txt
	 * @param status
	 * @return SException
	 */
	protected SException stopFailedRequest(final SusiHttpTransactionInstance trans, final Throwable e, final SExceptionInfoBase info, final String txt,
			final int status) {
		// Logs txt as an error and returns the exception without throwing it; when a cause is
		// given, the exception carries the cause's message instead of txt. The status argument is
		// not used in building the exception.
		trans.stl().error(txt);
		if (null != e) {
			return new SException(info, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
		}
		return new SException(info, txt, this.handler().buildCfgHierarchyInfo());
	}

	/**
	 * Finds the EHR session registered under the servlet session id; a missing one is reported as
	 * EhrBaseLoginWithSAMLAssertionFailed.
	 */
	private EhrSessionBase getEhrSession(HttpServletRequest request, STL stl) throws SException {
		stl.info("getEhrSession START");
		String session = request.getSession().getId();
		final EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);
		if (null == ehr_session) {
			final SException e = new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed, "getEhrSession");
			throw e;
		}
		stl.info("getEhrSession END");
		return ehr_session;
	}

	/**
	 * Builds a single-policy BPPC for the patient, creates the CDA and its XDS metadata through
	 * the CDA plugin, adjusts the first document and submits it through the XDS source plugin.
	 * PID-3 is matched against the domainId field, not against domainIdKvnr.
	 */
	private void submitBppc(EhrSessionBase ehrSession, EhrPatientClientDto patient, String domainIdKvnr, String locale, BppcDocumentSubmit config,
			String policyKey, STLSoap stl) throws EhrException {

		// The policy is looked up by key, e.g. "policyVerifyMobileNumber"; without it nothing is
		// created or submitted.
		PolicyCfg policyToUse = config.getPolicyForKey(policyKey);
		if (policyToUse == null) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No policy configuration for '" + policyKey + "' available!");
		}

		// Build list of policies
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);

		BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(policyToUse.getPolicySetId());
		bppcPolicy.setDescription(policyToUse.getDescription());
		bppcPolicy.setCodeSystem(policyToUse.getCodeSystem());
		bppcPolicy.setCodeSystemName(policyToUse.getCodeSystemName());

		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);

		/*
		 * Create BPPC
		 */
		CdaEBPAccess cdaEbp = (CdaEBPAccess) ehrSession.getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq, stl);

		/*
		 * Create Metadata
		 */
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();

		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		// Each metadata code is set only when configured; only the code value is passed, not its
		// scheme or display name.
		if (config.getClassCode() != null) {
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		if (config.getFormatCode() != null) {
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		if (config.getHealthcareFacilityTypeCode() != null) {
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		if (config.getPracticeSettingCode() != null) {
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		if (config.getContentTypeCode() != null) {
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}

		CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);

		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		DocumentClientDto documentBppc = null;
		// Only the first document of the submission is treated as the BPPC and adjusted below.
		if (srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
			documentBppc = srcSubmission.getDocuments().get(0);
		}

		// If the metadata holds no documents, the submission still goes out, without record-target
		// info, event code or descriptions.
		if (documentBppc != null) {
			if (patient.getHomePhone() != null && !patient.getHomePhone().isEmpty()) {
				stl.debug("Found HomePhone - creating SourceRecordTargetInfo...");
				boolean abort = false;
				final String kvnrDomain = this.domainId;
				final ArrayList<String> srcRecTargetInfo = new ArrayList<String>();
				try {
					// Takes the first PID whose domain universal id equals domainId and turns it
					// into an XDS CX value as "PID-3|<cx>"; the break stops after that match.
					for (EhrPIDClientDto clDto : patient.getPid()) {
						stl.debug("Checking Domain : '" + kvnrDomain + "' in PatientDto : " + clDto.toString());
						if (clDto.getDomain().getAuthUniversalID().equals(kvnrDomain)) {
							// RecordTargetInfo : PID-3|xds PatId
							final PatID patId = new PatIdImpl(clDto.getPatientID(), clDto.getDomain().getAuthUniversalID(),
									clDto.getDomain().getAuthUniversalIDType(), clDto.getDomain().getAuthNamespaceID(), clDto.getPatientIDType());
							stl.debug("Found Patient for SrcRecTargetInfo PID-3 : " + patId.toString());

							srcRecTargetInfo.add("PID-3|" + patId.getXdsCX());
							// now we can leave, have found PID
							break;
						}
					}
				} catch (Exception e) {
					stl.error("Unable to set PID-3! Aborting...", e);
					abort = true;
				}
				// PID-7 and PID-13 are only added after PID-3 was found, giving e.g.
				// ["PID-3|<cx>", "PID-7|19800131", "PID-13|<phone>"].
				if (!abort && srcRecTargetInfo.size() > 0) {
					// RecordTargetInfo : PID-7|ISODatePatient
					stl.debug("Setting birthdate in PID-7 : " + patient.getBirthdate());
					srcRecTargetInfo.add("PID-7|" + patient.getBirthdate());
					// RecordTargetInfo : PID-13|homePhoneatPatient
					stl.debug("Setting HomePhone in PID-13 : " + patient.getHomePhone());
					srcRecTargetInfo.add("PID-13|" + patient.getHomePhone());

					// associate with first doc, the BPPC
					documentBppc.setSourceRecordTargetInfo(srcRecTargetInfo);
				} else if (srcRecTargetInfo.isEmpty()) {
					stl.warn("PID-3 was not set, unable to locate correct PID ! Aborting...");
				}
			} else if (patient.getHomePhone() == null || patient.getHomePhone().isEmpty()) {
				stl.debug("No Phone is set, ignore...");
			}
			// The configured event code becomes a single classification: code as node
			// representation, display as value, coding scheme as the only schema entry.
			if (config.getEventCode() != null) {
				Code codeFromConfig = config.getEventCode();
				IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
				eventCode.setNodeRepresentation(codeFromConfig.getCode());
				eventCode.setValue(codeFromConfig.getDisplay());
				eventCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });
				documentBppc.setEventCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
			}

			if (srcSubmission.getSubmissionSet() != null) {
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				// The policy description is copied to both the submission set and the document.
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			documentBppc.setDescription(bppcPolicy.getDescription());
		}

		/*
		 * Use metadata to create submission-request
		 */
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		// The same patient object that went into the BPPC request is used for the XDS submission.
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());

		stl.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "SubmitBppc XdsSrcSubmitReq"));

		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) ehrSession.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

		xdsSourceEbp.submit(xdsSrcSubmitRq, stl);
	}

	/**
	 * Follows the same CDA, metadata and XDS steps as submitBppc, but takes the policy from the
	 * "policyOnboard" CodeItem attributes and adds no record-target info or event code.
	 */
	private void onboardPatient(EhrSessionBase ehrSession, EhrPatientClientDto patient, String locale, BppcDocumentSubmit config, STLSoap stl)
			throws EhrException {

		CodeItem policyOnboard = null;
		try {
			// A missing onboarding policy becomes a CONFIG EhrException, which execute logs and
			// wraps.
			policyOnboard = config.getCINotNull("policyOnboard");
		} catch (CodeSystemException e) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No onboarding policy configuration available!");
		}

		// Build list of policies
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);

		BPPCPolicy bppcPolicy = new BPPCPolicy();
		// Each policy field comes from a named attribute of the CodeItem.
		bppcPolicy.setPolicySetId(policyOnboard.getAttrVal("policySetId"));
		bppcPolicy.setDescription(policyOnboard.getAttrVal("description"));
		bppcPolicy.setCodeSystem(policyOnboard.getAttrVal("codeSystem"));
		bppcPolicy.setCodeSystemName(policyOnboard.getAttrVal("codeSystemName"));

		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);

		/*
		 * Create BPPC
		 */
		CdaEBPAccess cdaEbp = (CdaEBPAccess) ehrSession.getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq, stl);

		/*
		 * Create Metadata
		 */
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();

		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		if (config.getClassCode() != null) {
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		if (config.getFormatCode() != null) {
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		if (config.getHealthcareFacilityTypeCode() != null) {
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		if (config.getPracticeSettingCode() != null) {
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		if (config.getContentTypeCode() != null) {
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}

		CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);

		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		DocumentClientDto documentBppc = null;
		if (srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
			documentBppc = srcSubmission.getDocuments().get(0);
		}

		// Only descriptions are adjusted here; with no documents the submission is sent unchanged.
		if (documentBppc != null) {
			if (srcSubmission.getSubmissionSet() != null) {
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			documentBppc.setDescription(bppcPolicy.getDescription());
		}

		/*
		 * Use metadata to create submission-request
		 */
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());

		stl.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "Onboarding XdsSrcSubmitReq"));

		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) ehrSession.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

		xdsSourceEbp.submit(xdsSrcSubmitRq, stl);
	}

	/**
	 * Issue a new SAML assertion for a user using the configured token issuer.
	 * 
	 * @param trans
	 * @param tokenIssuerCfg
	 * @param overwriteOrgId - Use this id for setting the orgID attribute.
	 * @return The newly created assertion.
	 * @throws Exception
	 */
	public WrappedSAMLAssertion createIdentityAssertion(final SusiHttpTransactionInstance trans, final TokenIssuerCfg tokenIssuerCfg,
			final String overwriteOrgId) throws Exception {
		// Issues an identity assertion from a standalone transaction-data object holding the SAML
		// attribute container. The issuer is built from the issuerCfg field loaded in classLoaded.
		// Each nested log part is closed in its own finally, so the start and stop calls stay
		// balanced even when issuing fails.
		trans.stl().startPart(this.getClass(), "createIdentityAssertion");
		try {
			SusiTransactionDataImpl transactionDataImpl;
			SusiTransactionData data = null;

			trans.stl().startPart(this.getClass(), "createAssertionContainer");
			try {
				// An anonymous subclass gives a fresh transaction-data instance separate from
				// trans.data(); TokenIssuerUtil reads the attribute container from it.
				transactionDataImpl = new SusiTransactionDataImpl() {};

				final SAMLAttributeValueResourceContainer samlAttributeValueResourceContainer = new SAMLAttributeValueResourceContainer();
				// The org id entry is added only for a non-empty override; otherwise the container
				// is stored empty.
				if (overwriteOrgId != null && !overwriteOrgId.isEmpty()) {
					samlAttributeValueResourceContainer.put(SAML_ATTRIBUTE_RESOURCE_CONTAINER_ENTRY_ORG_ID, overwriteOrgId);
				}
				// Stored under the name "SAMLAttributeResourceContainer", from which the token
				// issuer can take attribute values.
				transactionDataImpl.storeCachedObject("SAMLAttributeResourceContainer", samlAttributeValueResourceContainer);
			} finally {
				trans.stl().stopActPart();
			}

			trans.stl().startPart(this.getClass(), "createTokenIssuerUtil");
			TokenIssuerUtil issuer = null;
			try {
				issuer = new TokenIssuerUtil(issuerCfg, transactionDataImpl, trans.stl());
			} finally {
				trans.stl().stopActPart();
			}

			trans.stl().startPart(this.getClass(), "issueAssertion_" + issuerCfg.getKey());
			WrappedSAMLAssertion assertion = null;
			try {
				assertion = new WrappedSAMLAssertion(issuer.createAssertion(), trans.stl());

				trans.stl().info("Assertion craeted for issuer config :" + issuerCfg.buildCfgHierarchyInfo());
			} finally {
				trans.stl().stopActPart();
			}

			return assertion;
		} catch (Exception e) {
			// can not recover here, abort flow.
			trans.stl().error(e);
			// The failure is logged with its full detail first; the rethrown Exception carries
			// only the message, not the original cause.
			throw new Exception(e.getMessage());
		} finally {
			trans.stl().stopActPart();
		}
	}


	/**
	 * Issues the assertion without an org id override.
	 */
	public WrappedSAMLAssertion createIdentityAssertion(final SusiHttpTransactionInstance trans, final TokenIssuerCfg tokenIssuerCfg) throws Exception {
		return createIdentityAssertion(trans, tokenIssuerCfg, null);
	}
	
	/**
	 * Perform a login to EhrBase using EhrSession and SamlAssertionLoginEBP
	 * 
	 * @param ehrSession
	 * @param base64Assertion
	 * @param container
	 * @param wsTrustCancel
	 * @param trans
	 * @throws SException
	 */
	protected void loginEhrBase(final EhrSessionBase ehrSession, final String base64Assertion, final SAMLAssertionContainer container,
			final WSTrustCancel wsTrustCancel, final SusiHttpTransactionInstance trans) throws SException {
		// Logs the session in with the Base64 identity assertion through the SAML login plugin,
		// then attaches the assertion container, and a cancel handle when one is given, to the
		// session user.
		trans.stl().startPart(this.getClass(), "performEhrBaseLogin");
		try {
			final String applicationName = EhrApplication.getApplicationName();
			String applicationPolicy = this.handler().getAttrVal("applicationPolicy", null);
			// Falls back to the application's default policy when the handler has no
			// applicationPolicy attribute.
			if (applicationPolicy == null) {
				applicationPolicy = EhrApplication.getDefaultApplicationPolicy();
			}
			trans.stl().debug("applicationName :" + applicationName + ", applicationPolicy :" + applicationPolicy);

			final IdentityAssertionLoginRequest loginRq = new IdentityAssertionLoginRequest(base64Assertion);
			trans.stl().debug("Performing login for session id: " + ehrSession.getSessionId());
			try {
				final SamlAssertionLoginEBPAccess samlAssertionLoginEBP = (SamlAssertionLoginEBPAccess) ehrSession
						.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
				samlAssertionLoginEBP.loginIdentityAssertion(loginRq, trans.stl());
				ehrSession.getUsr().setSAMLAssertionContainer(container);
				if (wsTrustCancel != null) {
					ehrSession.getUsr().setWSTrustCancel(wsTrustCancel);
				}
			} catch (final Exception e) {
				// On any login failure the EHR session for this HTTP request is destroyed before
				// rethrowing; execute's finally then destroys it again by the same id.
				EhrApplication.getInstance().destroyEhrSession(trans.data().httpRq().getSession().getId());
				throw new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
			}
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * Builds a patient without a PDQ query: one PID holding patientId in a domain that has only
	 * its universal id set, plus the phone when non-empty.
	 */
	protected EhrPatientClientDto createMockPatient(String patientId, String domainId, String mobilePhone) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(domainId);
		pid.setPatientID(patientId);
		pid.setDomain(domain);
		patient.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));

		// Set mobile phone
		if (mobilePhone != null && !mobilePhone.isEmpty()) {
			patient.setHomePhone(mobilePhone);
		}

		return patient;
	}

	/**
	 * Searches by one PID (patientId in domainId) plus birth date and requires exactly one hit:
	 * zero results throw PatientNotFoundInPIXUsingPDQ, more than one throw
	 * MultiplePatientsFoundInPIXUsingPDQ.
	 */
	protected EhrPatientClientDto queryPatient(EhrSessionBase ehrSession, String patientId, String domainId, String dob, String pdqConsumer,
			SusiHttpTransactionInstance trans) throws SException {
		trans.stl().startPart(this.getClass(), "queryPatient");
		try {
			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) ehrSession.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);

			EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
			patientToSearch.setBirthdate(dob);

			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(patientId);
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(domainId);
			pid.setDomain(domain);

			patientToSearch.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));

			EhrPatientRq pdqRequest = new EhrPatientRq();
			pdqRequest.setPdqConsumer(pdqConsumer);
			pdqRequest.setRequestData(patientToSearch);
			EhrPatientRsp pdqResponse = pdqConsumerEbp.queryPatients(pdqRequest, trans.stl());
			ArrayList<EhrPatientClientDto> foundPatients = new ArrayList<>(0);
			// A null response or null response data counts as zero patients and so leads to the
			// not-found error.
			if (pdqResponse != null) {
				if (pdqResponse.getResponseData() != null) {
					foundPatients = pdqResponse.getResponseData();
				}
			}
			trans.stl().info("Found Patients: " + foundPatients.size());

			if (foundPatients.size() == 0) {
				// These SExceptions are not caught by the EhrException handler below; they pass
				// straight up to execute.
				throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			if (foundPatients.size() > 1) {
				throw new SException(SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			EhrPatientClientDto foundPatient = foundPatients.get(0);

			return foundPatient;
		} catch (EhrException e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfoEHB.GenericProcessingException, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * Find a user using the identification id (caseID or referenceId) stored as
	 * user-attribute.
	 * 
	 * @param keycloakManagementEbp
	 * @param referenceId
	 * @param trans
	 * @return The found user.
	 * @throws SException
	 */
	protected KeycloakUserResponse getLdapUserByReferenceId(KeycloakManagementEBPAccess keycloakManagementEbp, String referenceId,
			SusiHttpTransactionInstance trans) throws SException {
		// Looks the user up by a single identification value, the caseId or referenceId chosen in
		// execute; plugin errors are wrapped as GenericProcessingException.
		trans.stl().startPart(this.getClass(), "Get user from LDAP by referenceId");
		try {
			KeycloakUserRequest keycloakGetUserForIdentificationRq = new KeycloakUserRequest();
			keycloakGetUserForIdentificationRq.setIdentification(new ArrayList<String>(1));
			keycloakGetUserForIdentificationRq.getIdentification().add(referenceId);

			KeycloakUserResponse foundUser = keycloakManagementEbp.getUserForIdentification(keycloakGetUserForIdentificationRq, trans.stl());
			return foundUser;
		} catch (EhrException e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * Issues an identity assertion, tags it with assertionType, optionally adds a WS-Trust-issued
	 * assertion to the same container, and logs the EHR session in with the identity assertion's
	 * Base64 form.
	 */
	protected void login(EhrSessionBase ehrSession, TokenIssuerCfg tokenIssuerCfg, String assertionType, boolean requestAssertion, String overwriteOrgId,
			SusiHttpTransactionInstance trans) throws SException {

		WrappedSAMLAssertion assertion = null;

		String assertionBase64 = null;

		// create Assertion
		try {
			assertion = createIdentityAssertion(trans, tokenIssuerCfg);
		} catch (Exception e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
		}
		// The type must be set before requestAokAssertion runs, because it finds the identity
		// assertion in the container by this type.
		assertion.type(assertionType);

		// Captured before the WS-Trust exchange, so the EHR login always uses the locally issued
		// identity assertion; the exchanged one only travels in the container.
		assertionBase64 = assertion.assertionB64();

		SAMLAssertionContainer assertionContainer = new SAMLAssertionContainer();
		assertionContainer.add(assertion);

		// With requestAssertion false, the container holds only the identity assertion.
		if (requestAssertion) {
			try {
				requestAokAssertion(assertionContainer, assertionType, trans);
			} catch (CodeSystemException e) {
				trans.stl().addException(STLLevel.ERROR, new STLException(e));
				throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
			}
		}

		loginEhrBase(ehrSession, assertionBase64, assertionContainer, null, trans);

	}

	/**
	 * Logs in without an org id override.
	 */
	protected void login(EhrSessionBase ehrSession, TokenIssuerCfg tokenIssuerCfg, String assertionType, boolean requestAssertion,
			SusiHttpTransactionInstance trans) throws SException {
		this.login(ehrSession, tokenIssuerCfg, assertionType, requestAssertion, null, trans);
	}

	/**
	 * Request an AofK in ehrBase using WstTrust-Protocol. Will be added to the
	 * assertionContainer if successful.
	 * 
	 * @param container          Container of SAML-Assertions
	 * @param inputAssertionType The type of the assertion to ise for the WstTrust
	 *                           request
	 * @param trans              STL to log all relevant actions
	 * @throws CodeSystemException
	 * @throws SException
	 */
	protected void requestAokAssertion(final SAMLAssertionContainer container, final String inputAssertionType, final SusiHttpTransactionInstance trans)
			throws CodeSystemException, SException {
		// Finds the input assertion by type, exchanges it at the STS request endpoint and adds the
		// result to the container, typed with the request type string.
		final WrappedSAMLAssertion identityAssertion = container.assertionNN(inputAssertionType);

		WrappedSAMLAssertion issuedAssertion = null;
		try {
			// The shared wsTrustRequest is mutated and then sent; the lock keeps another call from
			// swapping in its assertion between these two steps.
			synchronized (this.wsTrustRequest) {
				// Set to the assertion from container
				this.wsTrustRequest.setBase64Assertion(identityAssertion.assertionB64());
				issuedAssertion = this.wsTrustRequestor.requestWSTrust(this.wsTrustRequest, this.stsRequestWSE, trans.stl());
			}

			// store the assertion-BackReference for cancellation
			final WSTrustCancel wsTrustCancel = new WSTrustCancel(this.stsCancelWSE, this.wsTrustRequest.getTokenType(), issuedAssertion.assertionB64());
			trans.data().storeCachedObject("WsTrustCancel", wsTrustCancel);
		} catch (final Exception e) {
			// can not recover here, abort flow.
			throw new SException(new SExceptionInfo(STLLevel.ERROR, "Unable to request wsTrustAssertion. ", "76543452"),
					this.handler().buildCfgHierarchyInfo(), e);
		}

		issuedAssertion.type(this.wsTrustRequest.getWSTrustRequestTypeString());
		container.add(issuedAssertion);

	}

	/**
	 * One-shot cipher over the whole input; with a bare "RSA" transformation the provider's
	 * default mode and padding apply, which limits the input to less than the key size.
	 */
	protected byte[] encrypt(byte[] dataToEncrypt, Key publicKey, String algorithm)
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException {

		Cipher rsa = Cipher.getInstance(algorithm);
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encryptedData = rsa.doFinal(dataToEncrypt);

		return encryptedData;
	}

	/**
	 * Reads the bytes as a compact JWE string and decrypts it with the RSA private key; the
	 * algorithm argument is not consulted, the JWE header decides. The key must be a PrivateKey or
	 * the cast fails.
	 */
	protected byte[] decrypt(byte[] encryptedData, Key privateKey, String algorithm) throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException, ParseException,
			JOSEException {
		JWEObject jweObject = JWEObject.parse(new String(encryptedData, "UTF-8"));
		RSADecrypter rsaDecrypter = new RSADecrypter((PrivateKey) privateKey);
		jweObject.decrypt(rsaDecrypter);
		byte[] decryptedData = jweObject.getPayload().toBytes();
		return decryptedData;
	}

	/**
	 * Generates a 2048-bit key pair; execute calls this once per webhook request when encryption
	 * is on.
	 */
	protected KeyPair generateKeyPair(String algorithm) throws NoSuchAlgorithmException {
		KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(algorithm);
		keyGenerator.initialize(2048);
		KeyPair keyPair = keyGenerator.genKeyPair();
		return keyPair;
	}

	/**
	 * HMAC-SHA256 over contentToHash keyed with key; the result is always 32 bytes, which
	 * Base64-encodes to 44 characters in execute.
	 */
	protected byte[] createHashHMAC(byte[] contentToHash, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {

		String algorithm = "HmacSHA256";
		SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(signingKey);
		mac.update(contentToHash);
		byte[] hmacHashBytes = mac.doFinal();

		return hmacHashBytes;
	}

	/**
	 * Returns whether the attribute's status equals expectedStatusValue, ignoring case; a missing
	 * status counts as a mismatch and throws when throwError is set.
	 */
	protected boolean checkMatchingStatusForAttribute(JSONObject parent, String attributeName, String expectedStatusValue, boolean mandatory,
			boolean throwError) throws SException {
		boolean match = false;
		String attributeMatchStatus = this.getMatchingStatusForAttribute(parent, attributeName, mandatory);
		if (expectedStatusValue.equalsIgnoreCase(attributeMatchStatus)) {
			match = true;
		}
		if (!match && throwError) {
			throw new SException(SExceptionInfo.GenericProcessingException,
					"The given attribute '" + attributeName + "' does not have the expected status '" + expectedStatusValue + "' !",
					"checkMatchingStatusForAttribute");
		}
		return match;
	}

	/**
	 * Returns parent.<attributeName>.status, or null when parent or the attribute object is null;
	 * with mandatory true, missing values are left to jsonValue to report.
	 */
	protected String getMatchingStatusForAttribute(JSONObject parent, String attributeName, boolean mandatory) throws SException {
		String foundAttributeStatus = null;
		if (parent != null) {
			JSONObject attribute = (JSONObject) SusiUtil.jsonValue(parent, attributeName, mandatory);
			if (attribute != null) {
				foundAttributeStatus = (String) SusiUtil.jsonValue(attribute, "status", mandatory);
			}
		}
		return foundAttributeStatus;
	}
	
	/**
	 * Returns the session stored by the most recent execute call on this handler instance; it is
	 * null before the first call reaches the session lookup.
	 */
	protected EhrSessionBase getSession() {
		return ehrSession;
	}
}
