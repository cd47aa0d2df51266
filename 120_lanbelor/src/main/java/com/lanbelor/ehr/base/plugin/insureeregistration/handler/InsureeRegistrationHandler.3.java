package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.SamlArtifactRegistrationCache;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.SamlArtifactResolveClient;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

public class InsureeRegistrationHandler extends
        EhrBasePluginHandler<InsureeRegistrationEBPCfg> {
	
	// ********************************************************************************************************************************************
	// Verify E-Mail BEGIN
	// ********************************************************************************************************************************************

	private InsureeRegistrationVerifyEmailRsp _verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws EhrException {
		t.info("InsureeRegistrationHandler -> ############ verifyEmail ############ rq :"+rq);
		InsureeRegistrationEBPCfg config = this.getCfg();
		
		InsureeRegistrationVerifyEmailRsp rsp = null;

		try {			
			String emailArtifactId = rq.getEmailArtifactId();
			t.info("emailArtifactId"+emailArtifactId);
			if (emailArtifactId==null || emailArtifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
			}
			
			boolean userAdded = false;
			
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {
				t.startPart(this.getClass(), "Retrieve Email Artifact");
				Assertion assertion = null;
				try {
					assertion = this.retrieveRegistrationInformation(config.getSamlArtifactRegistrationCache(), emailArtifactId, t);
				}
				finally {
					t.stopActPart();
				}

				List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
				
				String kvnr = getAndExtractAttributeStatementValue(attributes, "urn:oasis:names:tc:xacml:1.0:subject:subject-id");
				t.info("kvnr: "+kvnr);
				String birthdate = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:birthdate");
				t.info("birthdate: "+birthdate);
				String gender = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:gender");
				t.info("gender: "+gender);
				String givenName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:firstName");
				t.info("givenName: "+givenName);
				String familyName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:lastName");
				t.info("familyName: "+familyName);

				String username = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:username");
				t.info("username"+username);
				String password = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:password");
				t.info("password: "+ t.sensitiveData(password));
				String email = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:emailAddress");
				t.info("email: "+ t.sensitiveData(email));
				String mobilePhone = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:mobilePhone");
				t.info("mobilePhone: "+ t.sensitiveData(mobilePhone));
				
				String versionTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSVersion", false);
				t.info("versionTermsOfUse: "+versionTermsOfUse);
				String dateAcceptedTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSTime", false);
				t.info("dateAcceptedTermsOfUse: "+dateAcceptedTermsOfUse);
				String versionDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentVersion", false);
				t.info("versionDataPrivacy: "+versionDataPrivacy);
				String dateAcceptedDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentTime", false);
				t.info("dateAcceptedDataPrivacy: "+dateAcceptedDataPrivacy);

				Domain domainKvnr = config.getDomainKvnr();
				if (domainKvnr==null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No DomainKvnr configured!");
				}
				String patientId = kvnr + "^^^&" + domainKvnr.domain() + "&ISO";
				t.info("Created patientId: "+patientId);

				t.startPart(this.getClass(), "Check if user already exists\u201a");
				boolean userIsAvailable = false;
				try {
					InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
					InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = this._checkKvnrDob(rqCheckKvnrDob, t);
					userIsAvailable = rspCheckKvnrDob.isAvailable();
				}
				finally {
					t.stopActPart();
				}
				
				t.info("userIsAvailable: "+userIsAvailable);
				if (!userIsAvailable) {
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The user is already registered!");
				}
				
				t.startPart(this.getClass(), "addUser");
				try {
					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setKvnr(kvnr);
					rqKeycloakUser.setBirthdate(birthdate);
					rqKeycloakUser.setName(givenName);
					rqKeycloakUser.setSurname(familyName);
					rqKeycloakUser.setPhone(mobilePhone);
					rqKeycloakUser.setMail(email);
					rqKeycloakUser.setUid(username);
					rqKeycloakUser.setPassword(password);
					
					rqKeycloakUser.setPatientID(patientId);
					rqKeycloakUser.setGender(gender);
					
					if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
						rqKeycloakUser.setNBVersion(versionTermsOfUse);
						rqKeycloakUser.setNBAccept(dateAcceptedTermsOfUse);
					}
					if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
						rqKeycloakUser.setDSVersion(versionDataPrivacy);
						rqKeycloakUser.setDSAccept(dateAcceptedDataPrivacy);
					}
					
					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.addUser(rqKeycloakUser, t);
					if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
						userAdded = true;
					}
				}
				finally {
					t.stopActPart();
				}

				t.startPart(this.getClass(), "sendWelcomeMail");
				try {
					String emailConfigWelcome = config.getEmailConfigWelcome();
					t.info("emailConfigWelcome: "+emailConfigWelcome);
					if (emailConfigWelcome==null || emailConfigWelcome.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigWelcome configured!");
					}
					
					EmailEBPAccess emailEbp = (EmailEBPAccess) this.getSession().getPluginAccess("EmailEBP");
					HashMap<String, String> templateValues = new HashMap<String, String>(0);
					templateValues.put("familyName", familyName);
					templateValues.put("givenName", givenName);

					EmailSendRq rqSendEmail = new EmailSendRq();
					rqSendEmail.setConfigName(emailConfigWelcome);
					rqSendEmail.setEmail(email);
					rqSendEmail.setTemplateValues(templateValues);
					
					emailEbp.sendEmail(rqSendEmail, t);
				}
				finally {
					t.stopActPart();
				}
			}
			else {
				userAdded = config.isAddUserReturn();
			}

			rsp = new InsureeRegistrationVerifyEmailRsp(userAdded);
			return rsp;
		}
		catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> _verifyEmailExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq>(new SExecPlanSessionNoRqValidation(this, "verifyEmail")) {
		@Override
		protected InsureeRegistrationVerifyEmailRsp exec(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws Exception {
			return _verifyEmail(rq, t);
		}
	};
	public SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp,InsureeRegistrationVerifyEmailRq> getVerifyEmailExec() {
		return _verifyEmailExec;
	}
	
	// ********************************************************************************************************************************************
	// Verify E-Mail END
	// ********************************************************************************************************************************************
	
	protected String cacheRegistrationInformation(SamlArtifactRegistrationCache config, String kvnr, String domainKvnr, String birthdate, String gender, String familyName, String givenName, String mobilePhoneNumber, String email, String securityQuestion1, String securityAnswer1, String securityQuestion2, String securityAnswer2, String username, String password, String versionTermsOfUse, String versionDataPrivacy, Date dateAgreementAccepted, STLSoap t) throws Exception {
		KeyStoreCfg ks       = config.getKeystore();   
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		
		WSE endpointIssue = config.getEndpointIssue();

		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
		SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue, assertionConsumerServiceURL, issuer, destination, signingKey, signingCertificate);
		
		String patientId = kvnr + "^^^&" + domainKvnr + "&ISO";
		List<ClaimTypeContent> claimsContent = new ArrayList<ClaimTypeContent>();
		claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim("REGISTRATION"));
		claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
		claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));
		claimsContent.add(ArtifactClaim.GENDER.createClaim(gender));
		claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
		claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));
		claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));		
		claimsContent.add(ArtifactClaim.EMAIL_ADDRESS.createClaim(email));
		claimsContent.add(ArtifactClaim.USER_NAME.createClaim(username));
		claimsContent.add(ArtifactClaim.PASSWORD.createClaim(password));

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
		String dateAgreementAcceptAsString = df.format(dateAgreementAccepted);
		if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
			claimsContent.add(ArtifactClaim.TOS_VERSION.createClaim(versionTermsOfUse));
			claimsContent.add(ArtifactClaim.TOS_TIME.createClaim(dateAgreementAcceptAsString));
		}
		if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
			claimsContent.add(ArtifactClaim.CONSENT_VERSION.createClaim(versionDataPrivacy));
			claimsContent.add(ArtifactClaim.CONSENT_TIME.createClaim(dateAgreementAcceptAsString));
		}

		String artifact = issueClient.execute(claimsContent, t);
		t.info("ArtifactId: "+artifact);
		return artifact;
	}
	
	protected Assertion retrieveRegistrationInformation(SamlArtifactRegistrationCache config, String emailArtifactId, STLSoap t) throws Exception {
		KeyStoreCfg ks = config.getKeystore();   
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		
		WSE endpointResolve = config.getEndpointResolve();

		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		
		Assertion assertion = resolveClient.queryByURI(emailArtifactId, null, t);
		return assertion;
	}

	protected Assertion retrieveSamlArtifactAssertion(SamlArtifactCache config, String artifactId, STLSoap t) throws Exception {
		KeyStoreCfg ks = config.getKeystore();
		
		WSE endpointResolve = config.getEndpointResolve();

		String issuer = config.getArtifactIssuer();
		
		Assertion assertion = null;
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		if (artifactId!=null && !artifactId.isEmpty()) {
			if (artifactId.startsWith("http") || artifactId.startsWith("https")) {
				assertion = resolveClient.queryByURI(artifactId, null, t);
			}
			else {
				assertion = resolveClient.queryByArtifact(artifactId, null, t);
			}
		}
		return assertion;
	}
	
	protected String extractAttributeStatementValue(List<Attribute> attributes, String attributeName) {
		String ret = null;
		
		if (attributes!=null) {
			Optional<Attribute> attribute = attributes.stream().filter(x -> attributeName.equals(x.getName())).findAny();
			if (attribute.isPresent()) {
				ret = attribute.get().getAttributeValues().get(0).getDOM().getTextContent();
			}
		}
		
		return ret;
	}

	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception {
		return this.getAndExtractAttributeStatementValue(attributes, attributeName, true);
	}
	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception {
		String attributeValue = this.extractAttributeStatementValue(attributes, attributeName);
		
		if (isMandatory && (attributeValue==null || attributeValue.trim().isEmpty())) {
			throw new Exception("The attribute '"+attributeName+"' is missing!");
		}		
		
		return attributeValue;
	}

	// ********************************************************************************************************************************************
	// Start-Video-Ident BEGIN
	// ********************************************************************************************************************************************

	private InsureeRegistrationStartVideoIdentRsp _startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws EhrException {
		t.info("InsureeRegistrationHandler -> ############ startVideoIdent ############ rq :"+rq);
		InsureeRegistrationEBPCfg config = this.getCfg();
		
		InsureeRegistrationStartVideoIdentRsp rsp = null;

		String videoIdentStatusToReturn = "UNKNOWN";
		String url = null;
		
		try {
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {
				t.startPart(this.getClass(), "Get LDAP-User");
				KeycloakUserResponse foundLdapUser = null;
				try {
					String loggedInUserUid = this.getSession().getUsr().getUserID();
					t.info("loggedInUserUid: "+loggedInUserUid);
					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUid(loggedInUserUid);
					
					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, t);
					if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				}
				finally {
					t.stopActPart();
				}
				t.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
				
				String videoIdentStatus = "UNKNOWN";
				
				String gender = foundLdapUser.getGender();
				t.info("gender: "+gender);
				String givenName = foundLdapUser.getName();
				t.info("givenName: "+givenName);
				String familyName = foundLdapUser.getSurname();
				t.info("familyName: "+familyName);

				// The PostIdent call is not performed yet, so the status stays "UNKNOWN"
				t.startPart(this.getClass(), "HTTP-POST to PostIdent");
				t.stopActPart();

				switch (videoIdentStatus) {
				case "UNKNOWN":
					videoIdentStatusToReturn = "PREPARED";
					break;
				case "PREPARED":
					videoIdentStatusToReturn = "PREPARED";
					break;
				case "STARTED":
					videoIdentStatusToReturn = "STARTED";
					break;
				case "COMPLETED":
					videoIdentStatusToReturn = "COMPLETED";
					break;
				}
			}
			else {
				videoIdentStatusToReturn = "STARTED";
				url = "http://www.orf.at";
			}

			rsp = new InsureeRegistrationStartVideoIdentRsp();
			return rsp;
		}
		catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	private SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> _startVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_START_VIDEO_IDENT)) {
		@Override
		protected InsureeRegistrationStartVideoIdentRsp exec(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws Exception {
			return _startVideoIdent(rq, t);
		}
	};
	public SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp,InsureeRegistrationStartVideoIdentRq> getStartVideoIdentExec() {
		return _startVideoIdentExec;
	}
	public static final String HANDLE_START_VIDEO_IDENT = "startVideoIdent";
	
	// ********************************************************************************************************************************************
	// Start-Video-Ident END
	// ********************************************************************************************************************************************

	public static final String HANDLE_QUERY_VIDEO_IDENT_STATUS = "queryVideoIdentStatus";
}
