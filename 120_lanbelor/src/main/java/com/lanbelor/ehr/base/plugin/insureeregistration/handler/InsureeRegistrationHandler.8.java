package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

/**
 * Handler for EHR base plugin InsureeRegistration related operations.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

	// Exec objects for normal operations
	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq> _verifyEmailChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq>(
			new SExecPlanSessionNoRqValidation(this, "verifyEmailChange")) {

		@Override
		protected InsureeRegistrationVerifyEmailChangeRsp exec(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
				throws Exception {
			return _verifyEmailChange(rq, t);
		}
	};

	/**
	 * request verify email change implementation
	 */
	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq,
			STLSoap t) throws EhrException {
		// Calls go through the exec object so that the session plan runs around
		// _verifyEmailChange.
		return _verifyEmailChangeExec.execBase(rq, t);
	}

	/**
	 * If one or more values is not null or empty, the given entryString is updated properly.
	 * 
	 * @param entryToUpdate
	 *            - represents one entry that comes from the insuree identification
	 * @param newStatus
	 *            - null / empty == no change
	 * @param newTimeInMillis
	 *            - 0 or lesser == no change
	 * @param newValidUntil
	 *            - not null / not empty == change
	 * @return updated entry in case of null not input
	 */
	protected String updateIdentificationEntry(String entryToUpdate, String newStatus, long newTimeInMillis,
			String newValidUntil) {
		// A null entry is returned as is.
		if (entryToUpdate != null) {
			// entry substructure: key;validUntil;timestamp;status
			String[] entryParts = entryToUpdate.split(";");
			if ((entryParts.length >= 2) && ((newValidUntil != null) && !newValidUntil.isEmpty())) {
				entryParts[1] = newValidUntil;
			}
			// A time of zero or less leaves the stored timestamp unchanged.
			if ((entryParts.length >= 3) && (newTimeInMillis > 0)) {
				// The timestamp is stored as a decimal string of milliseconds.
				entryParts[2] = "" + newTimeInMillis;
			}
			if ((entryParts.length >= 4) && ((newStatus != null) && !newStatus.isEmpty())) {
				entryParts[3] = newStatus;
			}

			// The entry must have at least four ';'-separated parts, because all four are joined
			// back unconditionally and any parts after the fourth are dropped. String.split also
			// discards trailing empty parts, so "k;v;100;" yields only three. For example,
			// "k;v;100;old" with status "new", time 0 and validUntil null gives "k;v;100;new".
			return entryParts[0] + ";" + entryParts[1] + ";" + entryParts[2] + ";" + entryParts[3];
		}
		return entryToUpdate;
	}

	/** SMARTonboarding **/

	protected byte[] encrypt(byte[] dataToEncrypt, Key publicKey, String algorithm) throws InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException {

		// A new Cipher is created on each call because Cipher instances hold state and cannot be
		// shared between concurrent calls. The algorithm string is passed through as the
		// transformation, so its padding decides the maximum input size.
		Cipher rsa = Cipher.getInstance(algorithm);
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		// Everything is done in a single doFinal. Input longer than one RSA block for the key
		// throws IllegalBlockSizeException.
		byte[] encryptedData = rsa.doFinal(dataToEncrypt);

		return encryptedData;
	}

	protected byte[] decrypt(byte[] encryptedData, Key privateKey, String algorithm) throws InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, UnsupportedEncodingException {
		Cipher rsa = Cipher.getInstance(algorithm);
		rsa.init(Cipher.DECRYPT_MODE, privateKey);

		// The key and the algorithm, including its padding, must match those used to encrypt, or
		// doFinal throws BadPaddingException.
		byte[] decryptedData = rsa.doFinal(encryptedData);
		return decryptedData;
	}

	protected KeyPair generateKeyPair(String algorithm) throws NoSuchAlgorithmException {
		KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(algorithm);
		// Keys are 2048 bits. With RSA this bounds how many bytes encrypt can take in one doFinal
		// call, depending on the padding named in the algorithm.
		keyGenerator.initialize(2048);
		KeyPair keyPair = keyGenerator.genKeyPair();

		return keyPair;
	}

	/**
	 * create a HMAC hash of a given byte array and key
	 * 
	 * @param contentToHash
	 *            the byte array to be hashed
	 * @param key
	 *            the key which will be used for the hash
	 * @return the resulting byte array
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	protected byte[] createHashHMAC(byte[] contentToHash, byte[] key) throws NoSuchAlgorithmException,
			InvalidKeyException {

		String algorithm = "HmacSHA256";
		// SecretKeySpec throws IllegalArgumentException for a null or empty key. The result is
		// always 32 bytes, the HmacSHA256 output size.
		SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(signingKey);
		mac.update(contentToHash);
		byte[] hmacHashBytes = mac.doFinal();
		return hmacHashBytes;
	}

	/** SMARTonboarding **/
	
	
	/**
	 * Handle load ClientConfig for SMART onboarding activities.
	 */
	public static final String HANDLE_LOAD_CLIENT_CONFIG_SMART_ONBOARDING = "loadClientConfigSmartOnboarding";

	/**
	 * Implementation for loading the client config for SMART onboarding activities.
	 */
	private InsureeRegistrationLoadClientConfigSmartOnboardingRsp _loadClientConfigSmartOnboarding(
			InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws EhrException {

		t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############"
				+ " rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationClientConfigSmartOnboarding clientConfig = new InsureeRegistrationClientConfigSmartOnboarding();
		
		String languageCode = rq.getLanguageCode();
		t.info("languageCode: " + languageCode);

		// Any failure while building the client config, including a ClassCastException from the
		// casts below, is logged to the trace and surfaces as a CONFIG error. The cause is visible
		// only in the trace.
		try {
			// Populate global client config data
			populateClientConfig(rq, config, clientConfig, t);

			// Load SMART onboarding specific configs for general InsureeRegistration config data
			String urlTermsOfUseSmartOnboarding = config.getUrlTermsOfUseSmartOnboarding();
			t.debug("urlTermsOfUseSmartOnboarding: " + urlTermsOfUseSmartOnboarding);
			// This runs after populateClientConfig, so the SMART onboarding URLs replace whatever
			// terms-of-use and privacy URLs it set. Moving populateClientConfig below these
			// setters would reverse that.
			clientConfig.setUrlTermsOfUse(urlTermsOfUseSmartOnboarding);

			String urlDataPrivacySmartOnboarding = config.getUrlDataPrivacySmartOnboarding();
			t.debug("urlDataPrivacySmartOnboarding: " + urlDataPrivacySmartOnboarding);
			clientConfig.setUrlDataPrivacy(urlDataPrivacySmartOnboarding);

			boolean isValidateKvnr = config.isValidateKvnr();
			t.debug("isValidateKvnr: " + isValidateKvnr);
			clientConfig.setValidateKvnr(isValidateKvnr);

			String legalAge = config.getLegalAge();
			t.debug("legalAge: " + legalAge);
			clientConfig.setLegalAge(legalAge);
			
			boolean isShowUseCaseAgreements = config.isShowUseCaseAgreements();
			t.debug("isShowUseCaseAgreements: " + isShowUseCaseAgreements);
			clientConfig.setShowUseCaseAgreements(isShowUseCaseAgreements);
			
			// A validation info is copied only when it is configured. Otherwise the client config
			// keeps the value it had after populateClientConfig.
			if (config.getValidationInfoGender() != null) {
				clientConfig.setValidationInfoGender(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoGender()));
			}
			if (config.getValidationInfoKvnr() != null) {
				clientConfig.setValidationInfoKvnr(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoKvnr()));
			}
			if (config.getValidationInfoBirthdate() != null) {
				clientConfig.setValidationInfoBirthdate(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoBirthdate()));
			}
			if (config.getValidationInfoGivenName() != null) {
				clientConfig.setValidationInfoGivenName(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoGivenName()));
			}
			if (config.getValidationInfoFamilyName() != null) {
				clientConfig.setValidationInfoFamilyName(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoFamilyName()));
			}
			if (config.getValidationInfoMobilePhone() != null) {
				clientConfig.setValidationInfoMobilePhone(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoMobilePhone()));
			}
		} catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
		}

		InsureeRegistrationLoadClientConfigSmartOnboardingRsp rsp = new InsureeRegistrationLoadClientConfigSmartOnboardingRsp(
				clientConfig);
		return rsp;
	}

	// Exec object for normal operations
	private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq> _loadClientConfigSmartOnboardingExec =
			new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq>(
					new SExecPlanSessionNoRqValidation(this, "loadClientConfigSmartOnboarding")) {

		// The plan name matches HANDLE_LOAD_CLIENT_CONFIG_SMART_ONBOARDING, so renaming one means
		// renaming the other.
		@Override
		protected InsureeRegistrationLoadClientConfigSmartOnboardingRsp exec(
				InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws Exception {
			return _loadClientConfigSmartOnboarding(rq, t);
		}
	};
	
	/**
	 * request ClientConfig for SMART onboarding check activities
	 */
	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(
			InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws EhrException {
		// Calls go through the exec object so that the session plan runs around the
		// implementation.
		return _loadClientConfigSmartOnboardingExec.execBase(rq, t);
	}

	/** Handle name for querying the SMART onboarding data. */
	public static final String HANDLE_QUERY_SMART_ONBOARDING_DATA = "querySmartOnboardingData";

	/**
	 * Implementation for querying the SMART onboarding data retrieved from the artifact (or mock config).
	 */
	private InsureeRegistrationQuerySmartOnboardingDataRsp _querySmartOnboardingData(
			InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {

		t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############"
				+ " rq :" + rq);
		
		InsureeRegistrationQuerySmartOnboardingDataRsp rsp = new InsureeRegistrationQuerySmartOnboardingDataRsp();
		try {
			InsureeRegistrationEBPCfg config = getCfg();
			SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest =
					config.getSamlArtifactCacheSmartOnboardingConsentRequest();
			// The cache config is checked before the ArtifactId, so a missing config is reported
			// even for a request that also lacks an id.
			if (configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
				throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
			}

			String artifactId = rq.getArtifactId();
			t.info("artifactId: " + artifactId);
			// A whitespace-only ArtifactId is rejected like a null or empty one.
			if ((artifactId == null) || artifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
			}

			t.startPart(getClass(), "Retrieve SmartOnboarding Artifact");
			boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = 
					configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
			t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);
			String patientId = null;
			String patId = null;
			String domainId = null;
			String birthdate = null;
			String givenName = null;
			String familyName = null;
			String mobilePhone = null;
			String organisationId = null;
			String requestedUseCases = null;
			if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
				Assertion assertion = null;
				try {
					assertion =
							SamlArtifactClientUtil.retrieveSamlArtifactAssertion(
									configSamlArtifactCacheSmartOnboardingConsentRequest, artifactId, t);
				} catch (Exception e) {
					t.addException(STLLevel.ERROR, new STLException(e));
					// This code is the one the outer catch passes through unchanged, so callers
					// can tell a failed artifact retrieval apart from other failures.
					throw new EhrException(EhrExceptionCode.SMART_ONBOARDING_RETRIEVE_ARTIFACT, "There was a problem retrieving the smart onboarding data");
				} finally {
					// This closes the retrieval part whether retrieval succeeded or threw.
					t.stopActPart();
				}

				// Only the first attribute statement is read. An assertion without one throws
				// here, and that is reported as PLUGIN_EXECUTE rather than as a retrieval failure.
				List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

				patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
				birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
				givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
				familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
				organisationId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(
						attributes, ArtifactClaim.ORGANIZATION_ID.attributeName, false);
				mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);
				requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
			} else {
				// In mock mode these values are required, and getCINotNull is used for them. The
				// organisation id and requested use cases below are optional and stay null when
				// their code items are absent.
				patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
				birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
				givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
				familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
				mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();

				CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
				if (mockCodeItemOrganisationId != null) {
					organisationId = mockCodeItemOrganisationId.getValue();
				}
				CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
				if (mockCodeItemRequestedUseCases != null) {
					requestedUseCases = mockCodeItemRequestedUseCases.getValue();
				}
			}
			
			t.info("patientId: " + patientId);
			patId = SamlArtifactClientUtil.extractPidFromPatientId(patientId);
			t.info("patId: " + patId);
			domainId = SamlArtifactClientUtil.extractDomainFromPatientId(patientId);
			t.info("domainId: " + domainId);
			t.info("birthdate: " + birthdate);
			t.info("givenName: " + givenName);
			t.info("familyName: " + familyName);
			t.info("organisationId: " + organisationId);
			// The phone number is passed through sensitiveData before logging, unlike the other
			// personal fields.
			t.info("mobilePhone: " + t.sensitiveData(mobilePhone));
			t.info("requestedUseCases: " + requestedUseCases);
			
			// Convert filter string to list
			List<String> requestedUseCasesIds = null;
			List<ConsentUseCase> foundConsentUseCases = null;
			
			requestedUseCasesIds = SamlArtifactClientUtil.convertDelimitedStringToList(requestedUseCases);
			
			// The consent plugin is queried only for a non-empty id list. With no requested use
			// cases the response carries null, not an empty list.
			if ((requestedUseCasesIds != null) && !requestedUseCasesIds.isEmpty()) {
				t.startPart(getClass(), "getUseCases");
				try {
					ConsentManagementEBPAccess consentManagementEbp =
							(ConsentManagementEBPAccess) getSession().getPluginAccess("ConsentManagementEBP");
					GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
					rqGetConsentUseCases.setFilter(requestedUseCasesIds);
					GetConsentUseCasesRsp rspGetConsentUseCases = 
							consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
					
					foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
				} finally {
					// This closes the getUseCases part even if the consent plugin call throws.
					t.stopActPart();
				}
			}
			
			// This may be null; see the check before the use-case lookup.
			rsp.setRequestedUseCases(foundConsentUseCases);
			
			return rsp;
		} catch (Exception e) {
			// Only a retrieval failure keeps its own code. Every other EhrException, including the
			// CONFIG and missing-ArtifactId errors thrown above, is logged and rewrapped as
			// PLUGIN_EXECUTE with a generic message.
			if (e instanceof EhrException) {
				EhrException ehrException = (EhrException) e;
				if (EhrExceptionCode.SMART_ONBOARDING_RETRIEVE_ARTIFACT.equals(ehrException.getExceptionCode())) {
					throw ehrException;
				}
			}
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
					"There was a problem loading the smart onboarding data");
		}
	}

	// Exec object for normal operations
	private SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq> _querySmartOnboardingDataExec =
			new SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq>(
					new SExecPlanSessionNoRqValidation(this, "querySmartOnboardingData")) {

		// The plan name matches HANDLE_QUERY_SMART_ONBOARDING_DATA.
		@Override
		protected InsureeRegistrationQuerySmartOnboardingDataRsp exec(InsureeRegistrationQuerySmartOnboardingDataRq rq,
				STLSoap t) throws Exception {
			return _querySmartOnboardingData(rq, t);
		}
	};
	
	/**
	 * request the SMART onboarding data
	 */
	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(
			InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {
		// Calls go through the exec object so that the session plan runs around the
		// implementation.
		return _querySmartOnboardingDataExec.execBase(rq, t);
	}

	/** Handle name for deciding SMART onboarding. */
	public static final String HANDLE_DECIDE_SMART_ONBOARDING = "decideSmartOnboarding";
}
