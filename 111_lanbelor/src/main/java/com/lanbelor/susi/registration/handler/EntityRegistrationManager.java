package com.lanbelor.susi.registration.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration;
import com.lanbelor.susi.registration.configuration.RegistrationType;
import com.lanbelor.susi.registration.configuration.RegistrationTypeConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.dstu3.model.DomainResource;

/**
 * Central Registration Handler.
 *
 * Needs the Specific Functionality for each Entity Type, to be registered
 * T represents the FHIR Resource to be registered, like {@link org.hl7.fhir.dstu3.model.Patient}
 *
 */
public abstract class EntityRegistrationManager<T extends DomainResource> {
    //the configuration
    protected RegistrationManagerConfiguration configuration = null;

    //the registration typed needed to be provided to the Constructor
    protected RegistrationType registrationType = null;

    //checks possible duplicates in the Ldap
    protected UserLdapChecker ldapUserChecker = null;

    //patient checker, checks for duplicates in the given Patient predicates
    protected PatientChecker patientChecker = null;

    //handles email sending
    protected EmailSender emailSender = null;

    /**
     * Creates a new {@link EntityRegistrationManager}
     *
     * @param configuration the {@link RegistrationManagerConfiguration} to use
     * @param registrationType the {@link RegistrationType} of the Entity to be registered
     */
    protected EntityRegistrationManager(final RegistrationManagerConfiguration configuration, final RegistrationType registrationType) {
        // Both arguments are required because every registration step reads the configuration and
        // the type.
        if (configuration == null) {
            throw new IllegalArgumentException("RegistrationManagerConfiguration can NOT be NULL!!");
        }
        this.configuration = configuration;

        if (registrationType == null) {
            throw new IllegalArgumentException("RegistrationType can NOT be NULL!!");
        }
        this.registrationType = registrationType;

        // The uniqueness flags are copied at construction, so later changes to the configuration
        // do not reach this checker.
        this.ldapUserChecker = new UserLdapChecker(registrationType, configuration.isCheckUniqueUserName(), configuration.isCheckUniqueEmail());
        this.patientChecker = new PatientChecker(configuration.getPdqV3Consumer(), configuration.getPortalSourceDomain());
        // The email configuration must be non-null at construction time.
        this.emailSender = new EmailSender(configuration.getEmailConfiguration().getServerConfiguration());
    }

    /**
     * The Entity registration method.
     *
     * @param entity the FHIR entity Resource
     * @param stl the {@link STLSoap} to log to
     * @throws Exception if an error occurrs
     */
    public void registerEntity(T entity, final STLSoap stl) throws Exception {
        //extract the registration attributes from the Entity
        final Map<RegistrationAttribute, String> registrationAttributes = this.extractRegistrationAttributes(entity, stl);

        //check that the Attributes are the allowed ones
        this.filterAllowerdAttibutes(registrationAttributes, stl);

        //check that both given passwords are equal
        this.checkRequiredAttibutes(registrationAttributes, stl);

        //check that all required Attributes exist
        this.validateAttibutes(registrationAttributes, stl);

        //ensure that the Entity attributes are all fulfilled, e.g. create Identifiers
        this.alignEntityAttributes(registrationAttributes, stl);

        //cache the Attributes
        final String artifactId = this.cacheRegistrationInformation(registrationAttributes, stl);

        //create the email attributes
        final Map<String, String> templateValues = this.createEmailsAttributes(registrationAttributes, stl);
        //add the registration link to the template value
        templateValues.put("link", artifactId);

        String emailAddress = null;
        // Both organizer types are mailed at the contact person's address, all others at EMAIL. An
        // absent attribute passes a null address on to sendEmail.
        if (this.registrationType == RegistrationType.ORGANIZER || this.registrationType == RegistrationType.ORGANIZER_USER) {
            emailAddress = registrationAttributes.get(RegistrationAttribute.EMAIL_CONTACT_PERSON);
        }
        else {
            emailAddress = registrationAttributes.get(RegistrationAttribute.EMAIL);
        }
        
        //send the Registration Email
        this.sendEmail(emailAddress, templateValues, stl);
    }

    /**
     * Filters the allowed attributes of the registration parts
     *
     * @param registrationAttributes the extracted {@link RegistrationAttribute} {@link Map} to be checked
     * @param stl the {@link STL} to log to
     * @throws SException if a Not Allowed Attribute Exception occurrs
     */
    private void filterAllowerdAttibutes(final Map<RegistrationAttribute, String> registrationAttributes, final STL stl) throws SException {
        // The configuration must hold an entry for this type, and it is dereferenced here. Any
        // extracted key outside the allowed set rejects the whole registration.
        final Set<RegistrationAttribute> attributes = this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getAllowedAttributes();
        final Set<RegistrationAttribute> keys = registrationAttributes.keySet();
        for (RegistrationAttribute key : keys) {
            if (!attributes.contains(key)) {
                throw new SException(SExceptionInfoRegistration.AttributeNotSupported, key.name() + " NOT Supported!", key.name());
            }
        }
    }

    /**
     * Checks that the given passwords of the registration parts are equal
     *
     * @param registrationAttributes the extracted {@link RegistrationAttribute} {@link Map} to be checked
     * @param stl the {@link STL} to log to
     * @throws Exception if the passwords are different
     */
    private void checkRequiredAttibutes(final Map<RegistrationAttribute, String> registrationAttributes, final STL stl) throws Exception {
        // check for both password to be same
        final String password = registrationAttributes.get(RegistrationAttribute.PASSWORD);
        // Values are passed through sensitiveData before they are logged.
        stl.info("password: " + stl.sensitiveData(password));
        final String passwordRepeat = registrationAttributes.get(RegistrationAttribute.PASSWORD_REPEAT);
        stl.info("passwordRepeat: " + stl.sensitiveData(passwordRepeat));

        // PASSWORD is dereferenced, so it must be present in the extracted map. A missing repeat
        // counts as a mismatch.
        if(!password.equals(passwordRepeat)) {
            final String errorText = "Given passwords are different!";
            stl.error(errorText);
            // The last argument names passwordRepeat as the field reported to the client.
            throw new SException(SExceptionInfoRegistration.SemanticValidationFailed, errorText, "passwordRepeat");
        }
    }

    /**
     * Checks for the required Attributes of the registration parts
     *
     * @param registrationAttributes the extracted {@link RegistrationAttribute} {@link Map} to be validated
     * @param stl the {@link STL} to log to
     * @throws Exception if a required Attribute is missing
     */
    private void validateAttibutes(final Map<RegistrationAttribute, String> registrationAttributes, final STL stl) throws Exception {
        // This runs after the allowed filter, so a required attribute that is not also allowed can
        // never pass. Whitespace-only values count as missing.
        final Set<RegistrationAttribute> attributes = this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getRequiredAttributes();
        for(RegistrationAttribute key : attributes) {
            final String value = registrationAttributes.get(key);
            if (value == null || value.trim().isEmpty()) {
                throw new SException(SExceptionInfoRegistration.MissingRequiredAttribute, key.name() + " missing!", key.name());
            }
        }
    }

    /**
     * Creates the email template values of the configured Email Attributes
     *
     * @param registrationAttributes the {@link RegistrationAttribute} {@link Map} to use
     * @param stl the {@link STL} to log to
     * @return the {@link Map} of Email Values
     */
    private Map<String, String> createEmailsAttributes(final Map<RegistrationAttribute, String> registrationAttributes, final STL stl) {
        // ConcurrentHashMap rejects null keys and values, hence putNotNull here. Each
        // emailTemplateValue and the artifact id stored later under "link" must also be non-null.
        final Map<String, String> ret = new ConcurrentHashMap<>();
        final Set<RegistrationAttribute> attributes = this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getEmailAttributes();
        for(RegistrationAttribute key : attributes) {
            putNotNull(ret, key.emailTemplateValue, registrationAttributes.get(key));
        }
        return ret;
    }

    /**
     * Stores the given Registration {@link Map} in the Cache according to the settings for the RegistrationType
     *
     * @param entityAttributes  the extracted {@link RegistrationAttribute} {@link Map} to be cached only
     * @param t the {@link STLSoap}  to record to
     * @return the Artifactoid created for this cache process
     * @throws Exception if an error occurs
     */
    protected String cacheRegistrationInformation(final Map<RegistrationAttribute, String> entityAttributes, final STLSoap t) throws Exception {
        // startPart is paired with stopActPart in the finally block so the log part closes even
        // when issuing fails.
        t.startPart(this.getClass(), "cacheRegistrationInformation");

        try {
        // The same null rule applies here. Cached attributes that are absent are left out, not
        // stored as empty.
        final Map<String,String> valuesToCache = new ConcurrentHashMap<>();
        final Set<RegistrationAttribute> attributes = this.configuration.getRegistrationTypeConfiguration().get(this.registrationType).getCachedAttributes();
        for(RegistrationAttribute key : attributes) {
            putNotNull(valuesToCache, key.code, entityAttributes.get(key));
        }
        // This is put after the configured attributes, so it overrides any value cached under the
        // same code.
        valuesToCache.put(RegistrationAttribute.PURPOSE_OF_USE.code, ArtifactPurposeOfUse.REGISTRATION.name());

            final String samlArtifactId = SamlArtifactClientUtil.issueSamlArtifactAssertionValues(this.configuration.getCache(), registrationType.name(), valuesToCache, t);

            return samlArtifactId;
        }
        finally {
            t.stopActPart();
        }
    }

    /**
     * Sends the registration email to the person after checking that the entity can be registered
     *
     * @param emailAddress the address to send the email to
     * @param templateValues values for the email template
     * @param t the {@link STLSoap}  to record to
     * @throws Exception if an error occurs
     */
    protected void sendEmail (final String emailAddress, final Map<String, String> templateValues, final STLSoap t) throws Exception {
        t.startPart(this.getClass(), "SendEmail");

        try {
            //send the E-mail
            this.emailSender.execute(this.configuration.getEmailConfiguration().getContentConfiguration(), null, emailAddress, templateValues, this.configuration.getBaseDirectory(),t);
        }
        finally {
            t.stopActPart();
        }
    }

    /**
     * Aligns the Entity attributes, e.g. creates Identifiers
     *
     * @param entityAttributes the {@link RegistrationAttribute} {@link Map} to be aligned
     * @param stl the {@link STLSoap} to log to
     * @throws Exception if an error occurrs
     */
    protected abstract void alignEntityAttributes(final Map<RegistrationAttribute, String> entityAttributes, final STLSoap stl) throws Exception;

    /**
     * Creates the {@link RegistrationAttribute} {@link Map} of the entityResource
     *
     * @param entityResource the Resource to use
     * @param stl the {@link STLSoap} to log to
     * @return the {@link Map}
     */
    protected abstract Map<RegistrationAttribute, String> extractRegistrationAttributes(T entityResource, STLSoap stl);

    /**
     * Retrieves an Empty String if the passed
     * String is NULL
     *
     * @param string the string to check
     * @return the string if not null ot an empty string
     */
    protected String ensureEmptyStringOnNull (final String string) {
        // Null and empty both return "". Any other string, including blanks, is returned
        // unchanged.
        if (string == null || string.isEmpty()) {
            return "";
        }
        return string;
    }

    /**
     * Checks the availability of an email
     *
     * @param email the email to check
     * @param throwException flag if an exception should be throw if the email is not unique
     * @param t the {@link STLSoap} to log to
     * @return if the email address is available
     * @throws Exception if an error occurrs, includes the case of throwException and a not unique e-mail!
     */
    protected boolean checkEmailAvailable (final String email, final boolean throwException, final STLSoap t) throws Exception {
        return this.ldapUserChecker.checkEmailAvailable(email, throwException, t);
    }

    /**
     * Checks the availability of a user name
     *
     * @param username the user name to check
     * @param throwException flag if an exception should be throw if the user name is not unique
     * @param t the {@link STLSoap} to log to
     * @return if the user name is available
     * @throws Exception if an error occurrs, includes the case of throwException and a not unique user name!
     */
    protected boolean checkUserNameAvailable (final String username, final boolean throwException, final STLSoap t) throws Exception {
        return this.ldapUserChecker.checkUserNameAvailable(username, throwException, t);
    }

    /**
     * Checks the availability of an insuree number
     *
     * @param identifier the number to check
     * @param throwException flag if an exception should be throw if the number is not unique
     * @param stl  the {@link STL} to log to
     * @return if it is available
     * @throws SException if a Duplication Exception occurrs
     */
    protected boolean checkInsureeNumberAvailable(String identifier, final boolean throwException, final STL stl) throws SException {
        // The insuree number and test kit checks share one checker and differ only in the
        // configured domain.
        return this.patientChecker.isIdentifierAvailable(identifier, this.configuration.getSsnDomain(), throwException, stl);
    }

    /**
     * Checks the availability of a test kit id
     *
     * @param identifier the id to check
     * @param throwException flag if an exception should be throw if the id is not unique
     * @param stl  the {@link STL} to log to
     * @return if it is available
     * @throws SException if a Duplication Exception occurrs
     */
    protected boolean checkTestKitIdAvailable(String identifier, final boolean throwException, final STL stl) throws SException {
        return this.patientChecker.isIdentifierAvailable(identifier, this.configuration.getTestKitDomain(), throwException, stl);
    }

    /**
     * Creates a {@link PatID} with the given {@link Domain}
     *
     * @param domain the {@link Domain} to use
     * @return the {@link PatID}
     * @throws Exception if an error occurrs
     */
    protected PatID createPatientIdentifier(final Domain domain) throws Exception {
        if (domain == null) {
            // The domain's prefix, domain and namespace are all read below.
            throw new IllegalArgumentException("Domain can NOT be NULL!");
        }
        // The domain prefix is inserted into the pattern, e.g. prefix "AB" gives
        // "HEXTIME,AB,2,15".
        return new PatIdImpl(Hl7PatIDCreator.instance().createNewPatID("HEXTIME," + domain.patientIDPrefix() + ",2,15"), domain.domain(), domain.nameSpace());
    }

    /**
     * Puts a non null value to the map
     *
     * @param map the Map to fill
     * @param key the key
     * @param value the nullable value
     */
    protected <K> void putNotNull(final Map<K,String> map, final K key, final String value) {
        // Null values are skipped, so absent attributes are left out of the map instead of being
        // mapped to null.
        if (value != null) {
            map.put(key, value);
        }
    }
}
