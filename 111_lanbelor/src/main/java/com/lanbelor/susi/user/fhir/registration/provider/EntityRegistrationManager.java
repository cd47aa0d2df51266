/*
 * Runs one registration request for a FHIR resource through a fixed pipeline. A subclass turns the
 * resource into a map of RegistrationAttribute values and adds its own checks, while this class
 * validates the map against the configuration of its RegistrationType, stores selected values as a
 * SAML artifact and emails the artifact id. registerEntity drives the steps in order, and every
 * base-class step only reads the attribute map the subclass built. A failing step throws and ends
 * the request, so nothing is cached or mailed after a failed check. LDAP and PDQ lookups go
 * through helpers built once in the constructor from the same configuration.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.user.fhir.config.RegistrationType;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;
import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;
import com.lanbelor.susi.user.fhir.config.ValidatingRegistrationAttribute;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.r4.model.DomainResource;
import org.w3c.dom.Element;

/**
 * T is the FHIR resource type handled; each subclass fixes it together with the RegistrationType
 * passed to the constructor.
 */
public abstract class EntityRegistrationManager<T extends DomainResource>
{
	/**
	 * Fixed by the constructor; together they select the per-type sets of allowed, required,
	 * cached and email attributes that the pipeline reads.
	 */
	protected UserRegistrationServiceCfg configuration = null;
	protected RegistrationType registrationType = null;
	
	/**
	 * Helpers built once per manager from the configuration and reused for every registration it
	 * handles.
	 */
	protected UserLdapChecker ldapUserChecker =  null;
	protected PatientChecker patientChecker = null;
	protected EmailSender emailSender = null;

	/**
	 * Both arguments are checked before the helpers are built, because the helpers read the
	 * configuration; the email configuration must also be present, since its server configuration
	 * is read here.
	 */
	protected EntityRegistrationManager(UserRegistrationServiceCfg configuration,
										RegistrationType registrationType)
	{
		super();
		
		if (configuration == null)
		{
			throw new IllegalArgumentException("RegistrationManagerConfiguration can NOT be NULL!!");
		}
		this.configuration = configuration;
		
		if (registrationType == null)
		{
			throw new IllegalArgumentException("RegistrationType can NOT be NULL!!");
		}
		this.registrationType = registrationType;
		
		this.ldapUserChecker = new UserLdapChecker(registrationType,
												   configuration.isCheckUniqueUserName(),
												   configuration.isCheckUniqueEmail());
		this.patientChecker = new PatientChecker(configuration.getPdqV3Consumer(),
												 configuration.getPortalSourceDomain());
		this.emailSender = new EmailSender(configuration.getEmailConfiguration().getServerConfiguration());
	}
	
	/**
	 * Caching comes before the email because the issued artifact id is put into the template
	 * values under "link". Any exception stops the remaining steps, so a request that fails
	 * validation or an availability check is never cached and gets no email.
	 */
	public void registerEntity(T entity,
							   Element[] assertions,
							   STLSoap stl) throws Exception
	{
		// #1 Extract the Information from the Entity
		Map<RegistrationAttribute, String> registrationAttributes = this.extractRegistrationAttributes(entity, stl);
		
		// #2  Filter allowed Attributes
		this.filterAllowedAttributes(registrationAttributes, stl);
	
		// #3 Check Required Attributes
		this.checkRequiredAttributes(registrationAttributes, stl);
		
		// #4 Check Attributes (Semantic Validation)
		this.validateAttributes(registrationAttributes, stl);
		
		// #5 Align Data
		this.alignEntityAttributes(registrationAttributes, assertions, stl);
		
		// #6 Store in Cache
		String artifactId = cacheRegistrationInformation(registrationAttributes, stl);
		
		// #7 Send Email
		Map<String, String> templateValues = this.createEmailsAttributes(registrationAttributes, stl);
		// add Cache ArtifactID
		templateValues.put("link", artifactId);
		// send it!
		// Where do I get the Email address?? Depends on the RegistrationType
		String emailAddress = null;
		// ORGANIZER and ORGANIZER_USER mail the contact person, and every other type, e.g.
		// PATIENT, mails EMAIL. The address is null unless extracted, and it is passed on
		// unchanged.
		if (this.registrationType == RegistrationType.ORGANIZER ||
		    this.registrationType == RegistrationType.ORGANIZER_USER)
		{
			emailAddress = registrationAttributes.get(RegistrationAttribute.EMAIL_CONTACT_PERSON);
		}
		else
		{
			emailAddress = registrationAttributes.get(RegistrationAttribute.EMAIL);
		}
		this.sendEmail(emailAddress, templateValues, stl);
	}
	
	/**
	 * Must not return null, because the next step iterates its keys. Every key it yields must be
	 * allowed for the registration type, or the request fails.
	 */
	protected abstract Map<RegistrationAttribute, String> extractRegistrationAttributes(T entity,
																						STLSoap stl);
	
	/**
	 * The first key missing from the type's allowed attributes fails the request with
	 * AttributeNotSupported. The first value not fully matching its pattern fails it with
	 * SemanticValidationFailed, e.g. pattern [0-9]+ rejects "12a" because String.matches needs the
	 * whole string to match. The map itself is not changed.
	 */
	private void filterAllowedAttributes(Map<RegistrationAttribute, String> registrationAttributes,
										 STL stl) throws SException
	{
		Set<ValidatingRegistrationAttribute> attributes =
			this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getAllowedAttributes();
		
		Set<RegistrationAttribute> keys = registrationAttributes.keySet();
		// Iteration order follows the map, so when several keys are bad, which one is reported is
		// not fixed.
		for (RegistrationAttribute key : keys)
		{
			// 1st Check if the Attribute is supported
			ValidatingRegistrationAttribute validatingRegistrationAttribute =
				attributes.stream().filter(x -> x.getRegistrationAttribute().equals(key)).findAny()
					.orElseThrow(() -> new SException(SExceptionInfoUserInfo.AttributeNotSupported,
													  key.name() + " NOT Supported!",
													  key.name()));
		
			// 2nd Check if the Value is valid
			String value = registrationAttributes.get(key);
			// An attribute with no validation pattern accepts any value.
			if (value != null && validatingRegistrationAttribute.getValidationPattern() != null)
			{
				if (!value.matches(validatingRegistrationAttribute.getValidationPattern()))
				{
					throw new SException(SExceptionInfoUserInfo.SemanticValidationFailed,
										 value + " does NOT follow " + validatingRegistrationAttribute.getValidationPattern(),
										 key.name());
				}
			}
		}
	}
	
	/**
	 * Only compares PASSWORD with PASSWORD_REPEAT, exactly and case-sensitively. Two absent values
	 * count as equal, and presence is checked in validateAttributes.
	 */
	private void checkRequiredAttributes(Map<RegistrationAttribute, String> registrationAttributes,
										 STL stl) throws Exception
	{
		// Check if password and passwordRepeat are the same
		String password = registrationAttributes.get(RegistrationAttribute.PASSWORD);
		stl.info("password: " + stl.sensitiveData(password));
		
		String passwordRepeat = registrationAttributes.get(RegistrationAttribute.PASSWORD_REPEAT);
		stl.info("passwordRepeat: " + stl.sensitiveData(passwordRepeat));
		
		if (!Objects.equals(password, passwordRepeat))
		{
			String errorText = "Given passwords are different!";
			stl.error(errorText);
			throw new SException(SExceptionInfoUserInfo.SemanticValidationFailed,
								 errorText,
								 "passwordRepeat");
		}
	}
	
	/**
	 * Checks presence: each attribute required for this type must have a value that is not blank
	 * after trimming, so "  " counts as missing. Because the allowed-attribute filter runs first,
	 * a required attribute can only pass if it is also allowed.
	 */
	private void validateAttributes(Map<RegistrationAttribute, String> registrationAttributes,
									STL stl) throws Exception
	{
		// Get required attributes
		Set<RegistrationAttribute> attributes =
			this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getRequiredAttributes();
		
		for (RegistrationAttribute key : attributes)
		{
			// Do the Validation and throw Exception
			String value = registrationAttributes.get(key);
			
			if (value  == null || value.trim().isEmpty())
			{
				throw new SException(SExceptionInfoUserInfo.MissingRequiredAttribute,
									 key.name() + " missing!",
									 key.name());
			}
		}
	}
	
	/**
	 * Maps each configured email attribute to its emailTemplateValue name, e.g. GIVEN_NAME with
	 * value "Ann" becomes givenName -> Ann. The returned map stays mutable so registerEntity can
	 * add the link.
	 */
	private Map<String, String> createEmailsAttributes(Map<RegistrationAttribute, String> registrationAttributes,
							 						   STL stl)
	{
		// ConcurrentHashMap accepts no null keys or values, so absent extracted values are left
		// out, and each email attribute needs a non-null emailTemplateValue.
		Map<String, String> ret = new ConcurrentHashMap<String, String>();
		
		// Get the templateVars from the Configuration
		Set<RegistrationAttribute> attributes =
			this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getEmailAttributes();
		
		// iterate over them and create the email Values
		for (RegistrationAttribute key : attributes)
		{
			this.putNotNull(ret, key.emailTemplateValue, registrationAttributes.get(key));
		}
		return ret;
	}
	
	/**
	 * Returns the id issued by the SAML artifact cache for the cached attributes, filed under the
	 * registration type's name.
	 */
	protected String cacheRegistrationInformation(Map<RegistrationAttribute, String> entityAttributes,
						   						  STLSoap t) throws Exception
	{
		t.startPart(this.getClass(), "cacheRegistrationInformation");
		try
		{
			Map<String, String> valuesToCache = new ConcurrentHashMap<String, String>();
			Set<RegistrationAttribute> attributes = this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getCachedAttributes();
			
			// Attributes without a value are skipped; the purpose-of-use entry put after this loop
			// overwrites any cached value under that code.
			for (RegistrationAttribute key : attributes)
			{
				this.putNotNull(valuesToCache, key.code, entityAttributes.get(key));
			}
			// Add PurposeOfUSe
			valuesToCache.put(RegistrationAttribute.PURPOSE_OF_USE.code, ArtifactPurposeOfUse.REGISTRATION.name());
			
			String samlArtifactId = SamlArtifactClientUtil.issueSamlArtifactAssertionValues(this.configuration.getCache(),
																							this.registrationType.name(),
									   														valuesToCache, t);
			return samlArtifactId;
		}
		finally 
		{ 
			// Closed in finally so the log part started above ends even when issuing the artifact
			// throws.
			t.stopActPart();
		}
	}
	
	/**
	 * Wrapped in a log part like cacheRegistrationInformation and closed in finally. The content
	 * configuration, address, template values and base directory are passed to the sender, with
	 * null as the second argument.
	 */
	protected void sendEmail(String emailAddress,
					  		 Map<String, String> templateValues,
					  		 STLSoap t) throws Exception
	{
		t.startPart(this.getClass(), "SendEmail");
		try 
		{
			this.emailSender.execute(this.configuration.getEmailConfiguration().getContentConfiguration(),
									 null,
									 emailAddress,
									 templateValues, 
									 this.configuration.getBaseDirectory(),
									 t);
		}
		finally
		{
			t.stopActPart();
		}
	}
	
	/**
	 * Returns "" for null as well as for an empty string, and any other string unchanged, blank
	 * ones such as " " included.
	 */
	protected String ensureEmptyStringOnNull(String string)
	{
		if (string != null && !string.isEmpty())
		{
			return string;
		}
		return "";
	}
	
	/**
	 * Both LDAP checks delegate to the checker built in the constructor, which received the
	 * configured uniqueness flags for user name and email.
	 */
	protected boolean checkEmailAvailable(String email,
												   boolean throwException,
												   STLSoap t) throws Exception
	{
		return this.ldapUserChecker.checkEmailAvailable(email, throwException, t);
	}
	
	protected boolean checkUserNameAvailable(String username,
													  boolean throwException,
													  STLSoap t) throws Exception
	{
		return this.ldapUserChecker.checkUserNameAvailable(username, throwException, t);
	}
	
	/**
	 * Insuree numbers are looked up in the configured SSN domain and test-kit ids in the test-kit
	 * domain. Both go through PatientChecker, which returns true when a patient with that
	 * identifier already exists.
	 */
	protected boolean checkInsureeNumberAvailable(String identifier,
												  Element[] assertions,
												  boolean throwException,
												  STL stl) throws SException
	{
		return this.patientChecker.isIdentifierAvailable(identifier,
														 this.configuration.getSsnDomain(),
														 assertions,
														 throwException,
														 stl);
	}
	
	protected boolean checkTestKitIdAvailable(String identifier,
											  Element[] assertions,
											  boolean throwException,
											  STL stl) throws SException
	{
		return this.patientChecker.isIdentifierAvailable(identifier,
														 this.configuration.getTestKitDomain(),
														 assertions,
														 throwException,
														 stl);
	}
	
	/**
	 * A null domain fails with IllegalArgumentException before any id is generated.
	 */
	protected PatID createPatientIdentifier(Domain domain) throws Exception
	{
		if (domain == null)
		throw new IllegalArgumentException("Domain can NOT be NULL!");
	
		// The id value comes from Hl7PatIDCreator with a spec string that embeds the domain's
		// patient-ID prefix; domain and namespace come from the same Domain.
		return new PatIdImpl(Hl7PatIDCreator.instance().createNewPatID("HEXTIME," + domain.patientIDPrefix() + ",2,15"),
							 domain.domain(),
							 domain.nameSpace());
	}
	
	/**
	 * Skips null values. The maps built here and in OrganizationRegistrationManager are
	 * ConcurrentHashMaps, whose put throws NullPointerException on a null value.
	 */
	protected <K> void putNotNull(Map<K, String> map, K key, String value)
	{
		if (value != null)
		{
			map.put(key, value);
		}
	}
	
	/**
	 * Runs after all base-class validation and before caching, so implementations see a validated
	 * map and can stop the registration by throwing, e.g. through the availability helpers above.
	 */
	protected abstract void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes,
			 					   Element[] assertions,
			 					   STLSoap stl) throws Exception;
}
