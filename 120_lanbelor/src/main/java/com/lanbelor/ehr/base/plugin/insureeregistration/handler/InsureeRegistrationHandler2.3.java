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

public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

  //   ################################# VERIFY EMAIL #################################
	private InsureeRegistrationVerifyEmailRsp _verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap log) throws EhrException {
		log.info("InsureeRegistrationHandler -> ############ verifyEmail ############ rq :"+rq);
    InsureeRegistrationEBPCfg config = this.getCfg();
		InsureeRegistrationVerifyEmailRsp rsp = null;
		
		try {
			String emailArtifactId = rq.getEmailArtifactId();
			log.info("emailArtifactId" + emailArtifactId);
			if (emailArtifactId==null || emailArtifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
			}
			
			boolean userAdded = false;
			
			boolean useMock = config.isUseMock();			
			log.info("useMock: " + useMock);
			if (!useMock) {
				// Retrieve Email-Artifact
				log.startPart(this.getClass(), "Retrieve Email Artifact");
        Assertion assertion = null;
        
        try {
        	assertion = retrieveRegistrationInformation(config.getSamlArtifactRegistrationCache(), emailArtifactId, log);
        } finally {
        	log.stopActPart();
        }
        
        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
        String kvnr = getAndExtractAttributeStatementValue(attributes, "urn:oasis:names:tc:xacml:1.0:subject:subject-id");   
        log.info("kvnr: " + kvnr);
  		  String birthdate = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:birthdate");
		    log.info("birthdate: " + birthdate);
        String gender = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:gender");
		    log.info("gender: " + gender);
	  	  String givenName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:firstName");
		    log.info("givenName: " + givenName);
		    String familyName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:lastName");
		    log.info("familyName: " + familyName);
	  	  String username = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:username");
		    log.info("username" + username);
        String password = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:password");
        log.info("password: " + log.sensitiveData(password));
		    
        String email = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:emailAddress");
        log.info("email: " + log.sensitiveData(email));
	    	String mobilePhone = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:mobilePhone");
		    log.info("mobilePhone: " + log.sensitiveData(mobilePhone));
        
	    	String versionTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSVersion", false);
		    log.info("versionTermsOfUse: " + versionTermsOfUse);
        String dateAcceptedTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSTime", false);
		    log.info("dateAcceptedTermsOfUse: " + dateAcceptedTermsOfUse);
        String versionDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentVersion", false);
		    log.info("versionDataPrivacy: " + versionDataPrivacy);
        String dateAcceptedDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentTime", false);
		    log.info("dateAcceptedDataPrivacy: " + dateAcceptedDataPrivacy);
        
        
        
    	  Domain domainKvnr = config.getDomainKvnr();
    	  if (domainKvnr==null) {
    		  throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No DomainKvnr configured!");			
    	  }

  		  // Create patientId
  		  String patientId = kvnr + "^^^&"+domainKvnr.domain()+"&ISO";
        log.info("Created patientId: " + patientId);
        
  		  
  		  
  		// Check if user already exists...
  			log.startPart(this.getClass(), "Check if user already exists‚");
  			boolean userIsAvailable = false;
  			try {
  				InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
  				InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = this._checkKvnrDob(rqCheckKvnrDob, log);
  				
  				userIsAvailable = rspCheckKvnrDob.isAvailable();
  			} finally {
  			  log.stopActPart();
  			}
  			log.info("userIsAvailable: " + userIsAvailable);
  			  			    			
  			// only add user if user is available
  			if (!userIsAvailable) {
  				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The user is already registered!");
  			}
  			
  			// AddUser
  			log.startPart(this.getClass(), "addUser");
  			try {
	  		  KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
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
	  		  
	  		  KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.addUser(rqKeycloakUser, log);
	  		  if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
		  			userAdded = true;
	  		  }
  			} finally {
  			  log.stopActPart();
  			}

  			// Send WelcomeMail-eMail
  			log.startPart(this.getClass(), "sendWelcomeMail");
  			try {
	  			String emailConfigWelcome = config.getEmailConfigWelcome();
	    		log.info("emailConfigWelcome: " + emailConfigWelcome);
	    		if (emailConfigWelcome==null || emailConfigWelcome.trim().isEmpty()) {
	    			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigWelcome configured!");			
	    		} else {
		    		EmailEBPAccess emailEbp = (EmailEBPAccess)getSession().getPluginAccess("EmailEBP");
		  			HashMap<String, String> templateValues = new HashMap<String, String>(0);
		  			templateValues.put("familyName", familyName);
		  			templateValues.put("givenName", givenName);
		  			EmailSendRq rqSendEmail = new EmailSendRq();
		  			rqSendEmail.setConfigName(emailConfigWelcome);
		  			rqSendEmail.setEmail(email);
		  			rqSendEmail.setTemplateValues(templateValues);
		  			emailEbp.sendEmail(rqSendEmail, log);
	    		}
  			} finally {
  			  log.stopActPart();
  			}

			} else {
				userAdded = config.isAddUserReturn();
			}
		
			rsp = new InsureeRegistrationVerifyEmailRsp(userAdded);
		} catch (Exception e) {
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> _verifyEmailExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq>(
			new SExecPlanSessionNoRqValidation<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq>(this, "verifyEmail")) {

		@Override
		protected InsureeRegistrationVerifyEmailRsp exec(InsureeRegistrationVerifyEmailRq rq, STLSoap log) throws Exception {
			return _verifyEmail(rq, log);
		}

	};

	public static final String HANDLE_START_VIDEO_IDENT = "startVideoIdent";

	public SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> getVerifyEmailExec() {
		return _verifyEmailExec;
	}

	
  
  //   ################################# SAML STUFF #################################
	/**
	 * Cache all Registration Info
	 */
    protected String cacheRegistrationInformation(			
			SamlArtifactRegistrationCache config,
			String kvnr, 
			String domainKvnr, 
			String birthdate, 
			String gender,
			String familyName, 
			String givenName, 
			String mobilePhoneNumber, 
			String email,
			String securityQuestion1,
			String securityAnswer1,
			String securityQuestion2,
			String securityAnswer2,
			String username, 
			String password, 
			String versionTermsOfUse, 
			String versionDataPrivacy, 
			Date dateAgreementAccepted,
			STLSoap log) throws Exception {
		KeyStoreCfg ks = config.getKeystore();
		PrivateKey signingKey = (PrivateKey)ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate)ks.keyStore().getCertificate(ks.keyStoreAlias());

		WSE endpointIssue = config.getEndpointIssue();
		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    	  
		SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue,assertionConsumerServiceURL,issuer,destination,signingKey,signingCertificate);

        // Create patientId
        String patientId = kvnr + "^^^&"+domainKvnr+"&ISO";
  		  
		List<ClaimTypeContent> claimsContent = new ArrayList<ClaimTypeContent>();
		claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim("REGISTRATION"));
		// The other are userdata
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
  	  
  	  String artifact = issueClient.execute(claimsContent, log);
		log.info("ArtifactId: " + artifact);
		
		return artifact;
	}

    
  //   ################################# Resolve SAML ARTIFACT #################################
	/**
	 * Resolve all Registration Info
	 */
  protected Assertion retrieveRegistrationInformation(SamlArtifactRegistrationCache config, String emailArtifactId, STLSoap log) throws Exception {
		KeyStoreCfg ks = config.getKeystore();
	  PrivateKey signingKey = (PrivateKey)ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
    X509Certificate signingCertificate = (X509Certificate)ks.keyStore().getCertificate(ks.keyStoreAlias());

	  WSE endpointResolve = config.getEndpointResolve();
		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
    	  
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		Assertion assertion = resolveClient.queryByURI(emailArtifactId, null, log);

		return assertion;
	}

	/**
	 * Resolve Artifact.
	 */
  protected Assertion retrieveSamlArtifactAssertion(SamlArtifactCache config, String artifactId, STLSoap log) throws Exception {
		KeyStoreCfg ks = config.getKeystore();

	  WSE endpointResolve = config.getEndpointResolve();
		String issuer = config.getArtifactIssuer();
    
    Assertion assertion = null;

    SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
   	if (artifactId!=null && !artifactId.isEmpty()) {
   		// check if is URL
   		if (!(artifactId.startsWith("http") || artifactId.startsWith("https"))) {
   			// no url! normal artifact
   			assertion = resolveClient.queryByArtifact(artifactId, null, log);
   		} else {
   			// is URL
   			assertion = resolveClient.queryByURI(artifactId, null, log);
   		}
   	}
  		
 		return assertion;
	}

	/**
	 * Utility method to read specific Attribute-Values.
	 */
  protected String extractAttributeStatementValue(List<Attribute> attributes, String attributeName) {
  	String ret = null;
  	if (attributes!=null) {
      Optional<Attribute> attribute = attributes.stream().filter(x -> (attributeName.equals(x.getName()))).findAny();
      if (attribute.isPresent()) {
          ret = ((Attribute)attribute.get()).getAttributeValues().get(0).getDOM().getTextContent();
        }
  	}
      return ret;
  }
  
  /**
   * Marker-Method for MANDATORY AttributeValues
   */
  protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception { 
  	return getAndExtractAttributeStatementValue(attributes, attributeName, true);
  }

  /**
   * Reads an AttributeValue; throws if it is mandatory and missing or blank.
   */
  protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception { 
  	String attributeValue = extractAttributeStatementValue(attributes, attributeName);
  	if ((isMandatory) && (attributeValue==null||attributeValue.trim().isEmpty())) {
  		throw new Exception("The attribute '"+attributeName+"' is missing!");
  	}
  	
  	return attributeValue;
  }

  
  //   ################################# startVideoIdent #################################
  private InsureeRegistrationStartVideoIdentRsp _startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap log) throws EhrException {
		log.info("InsureeRegistrationHandler -> ############ startVideoIdent ############ rq :"+rq);
    InsureeRegistrationEBPCfg config = this.getCfg();
    InsureeRegistrationStartVideoIdentRsp rsp = null;
    String videoIdentStatusToReturn = "UNKNOWN";
    String url = null;
		
		try {
			boolean useMock = config.isUseMock();			
			log.info("useMock: " + useMock);
			
			if (!useMock) {
				// Retrieve Referenced LDAP-User
				log.startPart(this.getClass(), "Get LDAP-User");
				KeycloakUserResponse foundLdapUser = null;
				try {
	        String loggedInUserUid = getSession().getUsr().getUserID();
	          log.info("loggedInUserUid: " + loggedInUserUid);
	          KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess)getSession().getPluginAccess("KeycloakManagementEBP");
	          KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
	          rqKeycloakUser.setUid(loggedInUserUid);
	  		  
	          KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, log);
	  		  if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
	  			  foundLdapUser = rspKeycloakUser;
	  		  }
				} finally {
					log.stopActPart();
				}
				log.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				String videoIdentStatus = "UNKNOWN";
						   				
	        // get specific ldap-attributes
	  		  String gender = foundLdapUser.getGender();
			    log.info("gender: " + gender);
		  	  String givenName = foundLdapUser.getName();
			    log.info("givenName: " + givenName);
			    String familyName = foundLdapUser.getSurname();
			    log.info("familyName: " + familyName);
			    
				// the part is only logged, no request is sent
					log.startPart(this.getClass(), "HTTP-POST to PostIdent");
	    			log.stopActPart();
	    		
	    		switch (videoIdentStatus){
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
	    		    default:
	    		    	break;
	    		}
				} else {
	        // make explicit mock-calls..
					videoIdentStatusToReturn = "STARTED";
					url = "http://www.orf.at";
				}
			
			rsp = new InsureeRegistrationStartVideoIdentRsp();
		} catch (Exception e) {
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	private SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> _startVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq>(
			new SExecPlanSessionNoRqValidation<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq>(this, HANDLE_START_VIDEO_IDENT)) {

		@Override
		protected InsureeRegistrationStartVideoIdentRsp exec(InsureeRegistrationStartVideoIdentRq rq, STLSoap log) throws Exception {
			return _startVideoIdent(rq, log);
		}

	};

	public static final String HANDLE_QUERY_VIDEO_IDENT_STATUS = "queryVideoIdentStatus";

	public SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> getStartVideoIdentExec() {
		return _startVideoIdentExec;
	}

  
}
