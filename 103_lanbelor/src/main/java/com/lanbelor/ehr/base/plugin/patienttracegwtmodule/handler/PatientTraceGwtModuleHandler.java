package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.handler;

import ca.uhn.fhir.model.dstu2.composite.IdentifierDt;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.StringClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;
import ca.uhn.fhir.util.DatatypeUtil;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.PatientTraceGwtModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.exception.SException;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.instance.model.api.IPrimitiveType;
import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.PrimitiveType;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.ResourceType;
import org.hl7.fhir.r4.model.StringType;

/**
 * PatientTraceGwtModuleHandler to Handle the PatientTrace-Requests on FHIR-Interface.
 * 
 */
public class PatientTraceGwtModuleHandler extends EhrBasePluginHandler<PatientTraceGwtModuleEBPCfg> {

    public static final String HANDLER_NAME = "PatientTraceGwtModuleHandler";

    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    // fhir-base search
    protected static final String FHIR_METHOD_GET_PATIENT = "getpatient";

    // date formater for Birthdate
    protected static final SimpleDateFormat DATE_FORMAT_BIRTHDATE_FHIR = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both formats are used together: incoming EHR dates in this form are converted to the FHIR
     * form for the search, and found birthdates are converted back into this form.
     */
    protected static final SimpleDateFormat DATE_FORMAT_BIRTHDATE_EHR = new SimpleDateFormat("yyyyMMdd");

    private static final String HANDLE_SOMETHING = "getPatient";
    /**
     * The operation is registered under the name "getPatient".
     */
    private SHandlerExecRspRq<PatientTraceGetPatientRsp, PatientTraceGetPatientRq> _getPatientExec
            = new SHandlerExecRspRq<PatientTraceGetPatientRsp, PatientTraceGetPatientRq>(this, HANDLE_SOMETHING) {

                @Override
                protected PatientTraceGetPatientRsp exec(PatientTraceGetPatientRq rq, STLSoap soap) throws Exception {
                    // The context-free variant passes null. _getPatient never reads
                    // connectionContext, so both overloads behave the same.
                    return _getPatient(rq, null, soap);
                }

                @Override
                protected PatientTraceGetPatientRsp exec(PatientTraceGetPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws Exception {
                    return _getPatient(rq, connectionContext, soap);
                }
            };

    /**
     * 
     * @return the SHandlerExecRspRq for getPatient Method
     */
    public SHandlerExecRspRq<PatientTraceGetPatientRsp, PatientTraceGetPatientRq> getPatientExec() {
        return _getPatientExec;
    }

    private PatientTraceGetPatientRsp _getPatient(PatientTraceGetPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        soap.info("PatientDemographicsAlignmentHandler -> ############ getPatient ############ rq :" + rq);

        PatientTraceGwtModuleEBPCfg config = getCfg();

        // PatientId and Birthdate as given from SearchParameters or extracted
        String patientId = null;
        String birthdate = null;

        // The DomainId can be configured optionally
        String domainId = config.getDomainId();

        // search has more parameters available than just id and birthdate
        // but we are only supporting id and birthdate as search parameter at the moment of writing this document
        EhrPatientClientDto searchParameters = rq.getSearchParameters();

        if (searchParameters != null) {
            soap.info("SearchParameters as EhrPatientClientDto given -> extract PatientId and Birthdate from it");
            soap.info("domainId to get from the patient: " + domainId);

            // With search parameters, a configured DomainId is mandatory. The NHS-number default
            // further down does not apply to this path.
            if (domainId == null || domainId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No DomainId to get from Patient is configured!");
            }

            // get all PIDs that fit the domainId
            List<EhrPIDClientDto> foundDomains = null;
            try {
                // The configured domain selects which PID of the given patient is used. Any
                // failure while extracting it is reported with a fixed message, and the original
                // exception is not passed on.
                foundDomains = searchParameters.getPIPIDForDomain(domainId);
            } catch (Exception e) {
                // catch any transformation exception at this very point
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem extracting the PatientId from the patient!");
            }

            // should exactly be one PID
            if (foundDomains == null || foundDomains.size() == 0 || foundDomains.size() > 1) {
                // Exactly one PID in the domain is required; none or several both end the request
                // here.
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The Patient does not have the required PatientId!");
            }

            // take the first and only patientId
            patientId = foundDomains.get(0).getPatientID();
            birthdate = searchParameters.getBirthdate();
        } else {
            // take id and birthdate as given as search parameter
            patientId = rq.getPatientId();
            birthdate = rq.getBirthdate();
        }

        soap.info("patientId: " + patientId);

        // Null and Empty check of ID
        if (patientId == null || patientId.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given PatientId is NULL or EMPTY!");
        }

        soap.info("birthdate: " + birthdate);

        // Null and Empty check of Birthdate
        if (birthdate == null || birthdate.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Birthdate is NULL or EMPTY!");
        }

        // Use the Formatter to Parse the Date in Ehr Format
        String birthdateFormatted;
        try {
            // Parses the EHR form and re-formats it for FHIR, so "19800131" becomes "1980-01-31".
            // Only a ParseException is turned into the "malformed" error.
            synchronized (DATE_FORMAT_BIRTHDATE_EHR) {
                synchronized (DATE_FORMAT_BIRTHDATE_FHIR) {
                    birthdateFormatted = DATE_FORMAT_BIRTHDATE_FHIR.format(DATE_FORMAT_BIRTHDATE_EHR.parse(birthdate));
                }
            }
        } catch (ParseException e) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given Bithdate is malformed! Expecting 'YYYYMMDD' but was '" + birthdate + "'");
        }

        // If domainId is still empty here, the request came through rq.getPatientId, because the
        // search-parameter path has already thrown without a configured domain. Only then is the
        // NHS-number system used as the identifier system.
        soap.info("birthdateFormatted: " + birthdateFormatted);

        // if domainId came not from the PatientDto or was not configured, use the NHS NUmber
        if (domainId == null || domainId.trim().isEmpty()) {
            // default is the NHS Id
            domainId = "https://fhir.nhs.uk/Id/nhs-number";
        }

        // create the IdentifierDt(String theSystem, String theValue)
        IdentifierDt identifier = new IdentifierDt(domainId, patientId);

        // create the Client
        IGenericClient client = createFhirClient(config, soap);

        // resulting Patient
        Patient foundPatient = null;

        // execute the search-request
        Bundle responseBundle = client.search()
                .forResource(Patient.class)
                .where(new StringClientParam("_query").matches().value(FHIR_METHOD_GET_PATIENT))
                .and(new TokenClientParam("identifier").exactly().identifier(identifier))
                .and(Patient.BIRTHDATE.exactly().day(birthdateFormatted))
                .returnBundle(Bundle.class)
                .execute();

        // The search matches birthdate by equality on the day. A single result is
        // enforced only by this loop: a second Patient entry aborts, and entries of any other
        // resource type are skipped.
        boolean patientFound = false;
        if (responseBundle.hasEntry()) {
            for (Bundle.BundleEntryComponent current : responseBundle.getEntry()) {
                // try to get the resource
                if (current.hasResource()) {
                    Resource resource = current.getResource();
                    ResourceType resourceType = resource.getResourceType();
                    // should be Patient Resource only
                    if (ResourceType.Patient.equals(resourceType)) {
                        soap.info("Patient found");
                        if (patientFound) {
                            // if we have already found a patient the resources are not fitting our request
                            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Found more than one patient!");
                        }
                        // set the found Patient
                        patientFound = true;
                        foundPatient = (Patient) resource;
                    }
                }
            }
        }

        // A missing patient is not treated as an error. The mapper returns null for it, so the
        // response carries a null patient.
        if (foundPatient == null) {
            // should throw an EhrException if patient is needed here! at this point we think null is enough
            soap.info("No patient found");
        }

        // Only the single Patient accepted by the loop above is mapped.
        EhrPatientClientDto patientEhr = mapPatientToEhrDto(foundPatient);

        PatientTraceGetPatientRsp rsp = new PatientTraceGetPatientRsp(patientEhr);

        return rsp;
    }

    /**
     * Create the FHIR-Client, to connect to the FHIR-Server
     * 
     * @param config
     *            projectCfg
     * @param log
     *            log to log the processing
     * @return the created generic FHIR-Client, to connect to the FHIR-Server
     * @throws EhrException
     *             if there was a problem creating the FHIR-Client or FHIR-Client Configuration is missing
     */
    protected IGenericClient createFhirClient(PatientTraceGwtModuleEBPCfg config, STL log) throws EhrException {
        IGenericClient iclient = null;
        // Every exception in this block, including the CONFIG errors for a missing client or WSE,
        // reaches the caller as a PLUGIN_EXECUTE EhrException. The cause is only written to the
        // log.
        try {
            // get the FhirClient from config
            FhirClient fhirClientCfg = config.getFhirClient();

            if (fhirClientCfg == null) {
                // if nothing configured, throw an EhrException
                throw new EhrException(EhrExceptionCode.CONFIG, "No FhirClient configured!");
            }

            // get the WSE reference
            WSE endpoint = fhirClientCfg.getEndpoint();

            if (endpoint == null) {
                // since WSE is mandatory, throw exception
                throw new EhrException(EhrExceptionCode.CONFIG, "No WSE configured for the FhirClient!");
            }

            // create the FHIR-Client -> should return with IGenericClient
            iclient = fhirClientCfg.createClient();

            // possible Interceptors to register 1-time:
            // 1. STL-Interceptor for logging
            // 2. BearerToken-Interceptor for Authentication

            log.startPart(this.getClass(), "Add STL-ClientInterceptor to FHIR-Client");
            try {
                // register STL Interceptor on fhir-client
                fhirClientCfg.registerCustomClientInterceptor(iclient, "PatientTraceEBP", log);
            } finally {
                // Closed in finally so the log part is ended even when registering the interceptor
                // throws.
                log.stopActPart();
            }

            // get the SAML-AssertionBase64 for the User for the given Endpoint
            String assertionBase64 = getAssertionBase64FromEndpointForUser(endpoint, log);

            log.startPart(this.getClass(), "Add BearerTokenAuthInterceptor to FHIR-Client");
            try {
                // if assertion is available, use it as Bearer-Token for the Header of the FHIR-Connection
                if (assertionBase64 != null && !assertionBase64.trim().isEmpty()) {
                    log.info("Assertion available -> add BearerTokenAuthInterceptor to FhirClient");
                    // The assertion is used as a bearer token only when it is non-blank. Without
                    // one, the client is returned with just the STL interceptor.
                    fhirClientCfg.registerBearerTokenAuthInterceptop(iclient, assertionBase64, "IHE-SAML");
                } else {
                    log.info("No Assertion available -> do not add BearerTokenAuthInterceptor to FhirClient");
                }
            } finally {
                log.stopActPart();
            }
        } catch (Exception e) {
            log.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the FHIR-Client!");
        }

        return iclient;
    }

    /**
     * Maps a FHIR `Patient` object to an `EhrPatientClientDto` object.
     * 
     * @param patient
     *            the FHIR `Patient` object to be mapped
     * @return the mapped `EhrPatientClientDto` object, or null if the input `Patient` object is null
     */
    protected EhrPatientClientDto mapPatientToEhrDto(Patient patient) {
        EhrPatientClientDto patientEhr = null;
        if (patient != null) {
            // create the client patient object to be returned
            patientEhr = new EhrPatientClientDto();

            // process the name
            if (patient.hasName()) {
                HumanName name = patient.getNameFirstRep();

                // Name is String list, so join all strings to one
                name.getGivenAsSingleString();

                if (name.hasFamily()) {
                    patientEhr.setFamilyName(name.getFamily());
                }

                // get the given names
                if (name.hasGiven()) {
                    List<StringType> givenNames = name.getGiven();

                    // if only one, set the given name
                    if (givenNames.size() == 1) {
                        // Only the first two given names are kept, as given and middle name. A
                        // third and later given names are dropped.
                        patientEhr.setGivenName(name.getGiven().get(0).getValue());
                    }
                    // if at least two, set given and middle name
                    else if (givenNames.size() >= 2) {
                        patientEhr.setGivenName(name.getGiven().get(0).getValue());
                        patientEhr.setMiddleName(name.getGiven().get(1).getValue());
                    }
                }

                // get the prefix
                if (name.hasPrefix()) {
                    // The cast holds because prefix elements are StringType. The value may still
                    // be null, and isValidString filters that.
                    String prefix = (String) getFirstRep(name.getPrefix());

                    if (isValidString(prefix)) {
                        patientEhr.setNamePrefix(prefix);
                    }
                }

                // get the suffix
                if (name.hasSuffix()) {
                    String suffix = (String) getFirstRep(name.getSuffix());

                    if (isValidString(suffix)) {
                        patientEhr.setNameSuffix(suffix);
                    }
                }
            }

            // process the gender
            if (patient.hasGender()) {
                Enumerations.AdministrativeGender gender = patient.getGender();

                if (Enumerations.AdministrativeGender.FEMALE.equals(gender)) {
                    patientEhr.setSex("F");
                } else if (Enumerations.AdministrativeGender.MALE.equals(gender)) {
                    patientEhr.setSex("M");
                } else if (Enumerations.AdministrativeGender.OTHER.equals(gender)) {
                    patientEhr.setSex("O");
                } else {
                    // UNKNOWN, and any other value besides female, male and other, maps to "UN". A
                    // patient without a gender leaves the sex unset.
                    patientEhr.setSex("UN");
                }
            }

            // process the birthdate
            if (patient.hasBirthDate()) {
                Date birthdate = patient.getBirthDate();

                // Written back in the EHR form, for example "19800131".
                synchronized (DATE_FORMAT_BIRTHDATE_EHR) {
                    patientEhr.setBirthdate(DATE_FORMAT_BIRTHDATE_EHR.format(birthdate));
                }
            }

            // process the phone and email
            if (patient.hasTelecom()) {
                // Phone and email entries are read in list order, and a later match overwrites an
                // earlier one. A MOBILE phone is stored as the home phone and replaces an earlier
                // HOME phone. A HOME phone after a MOBILE one is ignored because the home phone is
                // already set.
                for (ContactPoint current : patient.getTelecom()) {
                    // phone
                    if (ContactPoint.ContactPointSystem.PHONE.equals(current.getSystem())) {
                        // mobile
                        if (ContactPoint.ContactPointUse.MOBILE.equals(current.getUse())) {
                            patientEhr.setHomePhone(current.getValue());
                        } else if (ContactPoint.ContactPointUse.WORK.equals(current.getUse())) {
                            patientEhr.setBusinessPhone(current.getValue());
                        }

                        // home, only if no home phone was set yet
                        if (ContactPoint.ContactPointUse.HOME.equals(current.getUse())
                                && !isValidString(patientEhr.getHomePhone())) {
                            patientEhr.setHomePhone(current.getValue());
                        }
                    }
                    // email
                    else if (ContactPoint.ContactPointSystem.EMAIL.equals(current.getSystem())) {
                        // home
                        if (ContactPoint.ContactPointUse.HOME.equals(current.getUse())) {
                            patientEhr.setEmailHome(current.getValue());
                        } else if (ContactPoint.ContactPointUse.WORK.equals(current.getUse())) {
                            patientEhr.setEmailBusiness(current.getValue());
                        }
                    }
                }

            }

            // process the address
            if (patient.hasAddress()) {
                // Only the first address is mapped; any further addresses are ignored.
                Address address = patient.getAddressFirstRep();

                if (address.hasPostalCode()) {
                    patientEhr.setZip(address.getPostalCode());
                }

                if (address.hasCity()) {
                    patientEhr.setCity(address.getCity());
                }

                if (address.hasState()) {
                    patientEhr.setState(address.getState());
                }

                if (address.hasCountry()) {
                    patientEhr.setCountry(address.getCountry());
                }

                if (address.hasDistrict()) {
                    // district is not used
                }

                if (address.hasLine()) {
                    // All address lines are joined with single spaces, so ["1 Main St", "Flat 2"]
                    // becomes "1 Main St Flat 2".
                    patientEhr.setStreetAddress(getValuesAsSingleString(address.getLine()));
                }
            }

            // process the identifiers
            if (patient.hasIdentifier()) {
                List<Identifier> identifiers = patient.getIdentifier();

                for (Identifier current : identifiers) {
                    // EHR-Pid
                    EhrPIDClientDto pid = new EhrPIDClientDto();
                    // Every identifier is copied, including ones without a system or value. The
                    // system becomes the domain's authUniversalID.
                    pid.setPatientID(current.getValue());

                    // EHR-Domain
                    EhrDomainClientDto domain = new EhrDomainClientDto();
                    domain.setAuthUniversalID(current.getSystem());

                    // add Domain to the PID
                    pid.setDomain(domain);

                    // add the EhrPID to the List of PIDs
                    patientEhr.addPid(pid);
                }
            }

            // process the death indicator
            if (patient.hasDeceasedBooleanType()) {
                // Only a boolean deceased value is mapped; a deceased date leaves the indicator
                // unset.
                patientEhr.setDeathIndicator(patient.getDeceasedBooleanType().getValue());
            }
        }

        return patientEhr;
    }

    /**
     * Get the first Value from a List of PrimitiveTypes. If the value is null or the list does not have elements, it
     * return null
     * 
     * @param <T>
     *            The Type of PrimitiveType
     * @param values
     *            list, to get the first value
     * @return typed first Value
     */
    protected <T extends PrimitiveType<?>> Object getFirstRep(List<T> values) {
        Object value = null;
        if (values != null && !values.isEmpty()) {
            // Only the first element is read. Its value can itself be null, so a null result can
            // mean either an empty list or an empty first entry.
            value = values.get(0).getValue();
        }
        return value;
    }

    /**
     * join a list of Strings into one, separated by a Whitespace
     * 
     * @param theStrings
     *            list to join
     * @return joined String
     */
    protected String getValuesAsSingleString(List<? extends IPrimitiveType<String>> theStrings) {
        return DatatypeUtil.joinStringsSpaceSeparated(theStrings);
    }

    /**
     * check is Object is Valid
     * 
     * @param value
     *            object valid
     * @return true if is valid, else false
     */
    protected boolean isValid(Object value) {
        if (value != null) {
            return true;
        }
        return false;
    }

    /**
     * check is String is Valid
     * 
     * @param value
     *            string valid
     * @return true if is valid, else false
     */
    protected boolean isValidString(String value) {
        // Whitespace-only strings count as invalid, the same as null.
        if (isValid(value) && !value.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Get the AssertionBase64-String for the WSE for the current User
     * 
     * @param endpoint
     *            WSE to get the containing AssertionBase64-String
     * @param log
     *            log to log the processing
     * @return a String representation of the stored Assertion of the User for the given WSE
     * @throws EhrException
     *             if the Assertions of the User could not be read
     */
    protected String getAssertionBase64FromEndpointForUser(WSE endpoint, STL log) throws EhrException {
        log.startPart(this.getClass(), "GetAssertionBase64FromEndpointForUser");
        String assertionBase64 = null;
        try {
            // Check if session and user are available and add an auth-header
            if (getSession() != null && getSession().getUsr() != null) {
                if (log.shouldLogDebug()) {
                    log.debug("Session and User available -> check SAMLAssertionContainer of User now");
                }

                // the SAMLAssertionContainer
                SAMLAssertionContainer container = getSession().getUsr().getSAMLAssertionContainer();

                // check if container is available in the user
                if (container != null) {
                    if (log.shouldLogDebug()) {
                        log.debug("SAMLAssertionContainer available -> try to get Assertions based on WSE");
                    }

                    // list of WrappedSAMLAssertions
                    List<WrappedSAMLAssertion> assertions = null;

                    try {
                        // get the assertions, based on Endpoint
                        assertions = container.assertions4WSE(endpoint, log);

                        // check if assertions found for the Endpoint
                        if (assertions != null && assertions.size() >= 1) {
                            if (log.shouldLogTrace()) {
                                log.trace("At least one Assertion found for WSE -> try to get Assertion");
                            }

                            // one assertion is enough, get the first string of assertions
                            assertionBase64 = assertions.get(0).assertionB64();
                        } else {
                            if (log.shouldLogDebug()) {
                                log.debug("No Assertions for WSE found -> not able to get Assertion");
                            }
                        }
                    } catch (SException e) {
                        log.addException(STLLevel.ERROR, new STLException(e));
                        throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the Authorization-Token for the Header!");
                    }
                } else {
                    if (log.shouldLogDebug()) {
                        log.debug("No SAMLAssertionContainer available -> not able to get Assertion");
                    }
                }
            } else {
                if (log.shouldLogDebug()) {
                    log.debug("No Session and User available -> not able to get Assertion");
                }
            }

            if (assertionBase64 != null && !assertionBase64.trim().isEmpty()) {
                if (log.shouldLogInfo()) {
                    log.info("Assertion found for user");
                }
            } else {
                if (log.shouldLogInfo()) {
                    log.info("No Assertion found for user");
                }
            }
        } catch (Exception e) {
            log.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the FHIR-Client!");
        } finally {
            // Always closes the part opened at the start, on every exit path.
            log.stopActPart();
        }

        return assertionBase64;
    }
}
