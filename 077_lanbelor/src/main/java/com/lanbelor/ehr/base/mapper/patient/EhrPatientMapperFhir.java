/*
 * Translates patient data between HAPI FHIR R4 Patient resources and the EHR client DTOs
 * (EhrPatientClientDto with its EhrPIDClientDto and EhrDomainClientDto parts), in both directions.
 * The FHIR-to-DTO path starts at mapFhirPat, which reads names, addresses, contacts and
 * demographics through the extractor classes and then maps each identifier through mapPixe and
 * mapPix. An optional validator and code system tool can flag the IDs and the patient. The
 * DTO-to-FHIR path starts at convertEhrPatientClientDto, which feeds the DTO fields into a
 * PatientCreator. The mapper configuration is loaded once when the class is initialized and shared
 * by both paths, and domains are kept as bare OIDs on the DTO side but as "urn:oid:" URIs on the
 * FHIR side.
 */
package com.lanbelor.ehr.base.mapper.patient;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.interfaces.IEhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.mapper.patient.interfaces.EhrPatValidatorI;
import com.lanbelor.fhir.creator.r4.PatientCreator;
import com.lanbelor.fhir.extractor.r4.PatientExtractor;
import com.lanbelor.fhir.extractor.r4.datatype.NameExtractor;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.configuration.ConfigurationParser;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.ProtectionIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;

public abstract class EhrPatientMapperFhir {

    /**
     * Resolved once at class load: without the "spiritCfgDir" system property the path is
     * "spiritCfg/hl7/mapping/mapperConf.xml", relative to the working directory.
     */
    private static final String CONFIGURATION_FILE_PATH = System.getProperty("spiritCfgDir", "spiritCfg") + "/hl7/mapping/mapperConf.xml";

    /**
     * Shared HL7v2 mapper configuration, set only by the static initializer below; the degree
     * prefix values in convertEhrPatientClientDto come from it.
     */
    private static HL7v2MapperConfiguration mapperConfiguration = null;

    static
    {
        try
        {
            // A configuration file on disk takes precedence; without it the built-in default
            // mapper configuration is used.
            if(new File(CONFIGURATION_FILE_PATH).exists())
                mapperConfiguration = ConfigurationParser.parseConfigurationFile(CONFIGURATION_FILE_PATH);
            else
                mapperConfiguration = AbstractMapper.getDefaultMapperConfiguration();
        }
        catch (Exception e)
        {
            // Any parse failure is rethrown unchecked, so the JVM reports an
            // ExceptionInInitializerError and the class cannot be used at all.
            throw new RuntimeException(e);
        }
    }

//----------------------------
//  Patient.
//----------------------------
    public static EhrPatientClientDto mapFhirPat(Patient patient, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst,
                                                 STLSoap t, boolean mapMatchScore) throws Exception
    {
        // Convenience overload that supplies the class-wide configuration loaded in the static
        // initializer.
        return mapFhirPat(patient, patValidator, cst, t, mapMatchScore, mapperConfiguration);
    }

    public static EhrPatientClientDto mapFhirPat(Patient patient, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst,
                                                 STLSoap t, boolean mapMatchScore, HL7v2MapperConfiguration mapperConfiguration) throws Exception
    {
        // A null patient maps to null, which lets mapFhirPats keep null entries at their
        // positions.
        if (patient == null)
            return null;

        // Extractor used for the fields that need more than a plain getter, such as telecom
        // entries, birth place, deceased data and the VIP code.
        PatientExtractor patientExtractor = new PatientExtractor(patient);

        // For example, an id of "123" on a Patient resource gives the logical id "Patient/123",
        // while an id beginning with "http" is kept as is.
        EhrPatientClientDto clDto = new EhrPatientClientDto();

        // An id that already is a URL is used directly as logical id,
        // otherwise the logical id is built as "<resource type>/<id part>".
        if (patient.getId() != null && patient.getId().startsWith("http"))
            clDto.setLogicalId(patient.getId());
        else
            clDto.setLogicalId(patient.getResourceType().toString() + "/" + patient.getIdElement().getIdPart());

        //patient name fields.
        HumanName firstName = patient.getNameFirstRep();
        if(firstName != null)
        {
            // Only the first name fills the primary name fields; the second name fills the
            // "second" fields below and any further names are not mapped.
            NameExtractor nameExtractor = new NameExtractor(firstName);
            clDto.setFamilyName(nameExtractor.extractFamilyName());
            clDto.setGivenName(nameExtractor.extractGivenName());
            clDto.setMiddleName(nameExtractor.extractMiddleName());
            clDto.setNamePrefix(nameExtractor.extractPrefix());
            clDto.setNameSuffix(nameExtractor.extractSuffix());
            clDto.setDegree(nameExtractor.extractDegree());

            // Inverse lookup of the same name use mapping that convertEhrPatientClientDto uses
            // forward, so a name type code survives a round trip.
            if(firstName.getUse() != null)
                clDto.setNameTypeCode(CodeMapping.NAME_USE_MAPPING.inverse().get(firstName.getUse()));
        }

        //If the patient has two names
        if(patient.getName().size() > 1 && patient.getName().get(1) != null)
        {
            HumanName secondName = patient.getName().get(1);
            NameExtractor nameExtractor = new NameExtractor(secondName);
            clDto.setSecondFamilyName(nameExtractor.extractFamilyName());
            clDto.setSecondGivenName(nameExtractor.extractGivenName());
            clDto.setSecondMiddleName(nameExtractor.extractMiddleName());
            clDto.setSecondNamePrefix(nameExtractor.extractPrefix());
            clDto.setSecondNameSuffix(nameExtractor.extractSuffix());
            clDto.setSecondDegree(nameExtractor.extractDegree());

            if(secondName.getUse() != null)
                clDto.setSecondNameTypeCode(CodeMapping.NAME_USE_MAPPING.inverse().get(secondName.getUse()));
        }

        //Patient address fields.
        Address firstAddress = patient.getAddressFirstRep();
        if(firstAddress != null)
        {
            // Only the first address line becomes the street address; further lines are dropped.
            clDto.setCity(firstAddress.getCity());
            clDto.setCountry(firstAddress.getCountry());
            clDto.setState(firstAddress.getState());
            if(firstAddress != null && firstAddress.getLine().size() > 0)
                clDto.setStreetAddress(firstAddress.getLine().get(0).getValue());
            clDto.setZip(firstAddress.getPostalCode());
        }

        //If the patient has two addresses
        if(patient.getAddress().size() > 1 && patient.getAddress().get(1) != null)
        {
            // Same field mapping as the first address, written into the DTO's second-address
            // fields.
            Address secondAddress = patient.getAddress().get(1);
            clDto.setSecondCity(secondAddress.getCity());
            clDto.setSecondCountry(secondAddress.getCountry());
            clDto.setSecondState(secondAddress.getState());
            if(secondAddress.getLine().size() > 0)
                clDto.setSecondStreetAddress(secondAddress.getLine().get(0).getValue());
            clDto.setSecondZip(secondAddress.getPostalCode());
        }

        //Business and Home phone fields.
        clDto.setBusinessPhone(patientExtractor.extractBusinessPhone());
        // Telecom entries are split by use into business and home, each as phone and email.
        clDto.setEmailBusiness(patientExtractor.extractBusinessEmail());
        clDto.setEmailHome(patientExtractor.extractHomeEmail());
        clDto.setHomePhone(patientExtractor.extractHomePhone());

        //Basic patient biographic data.
        if(patient.getGender() != null)
            clDto.setSex(CodeMapping.GENDER_MAPPING.inverse().get(patient.getGender()));

        // The birth date goes through a GregorianCalendar in the default time zone before it is
        // written in HL7 TS format; convertEhrPatientClientDto parses it back with
        // CommonTS.fromHl7TSFormat.
        if(patient.getBirthDate() != null)
        {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(patient.getBirthDate());
            clDto.setBirthdate(CommonTS.toHl7TSFormat(calendar));
        }

        //Additional lesser used fields.
        clDto.setBirthPlace(patientExtractor.extractBirthCity());
        // Multiple birth indicator and birth order are both copied; on the way back
        // convertEhrPatientClientDto writes only the order when one is set.
        clDto.setMultipleBirth(patientExtractor.extractMultipleBirthIndicator());
        clDto.setBirthOrder(patientExtractor.extractMultipleBirthOrderNumber());

        clDto.setDeathIndicator(patientExtractor.extractDeceasedInd());
        Date deceasedDate = patientExtractor.extractDeceasedTime();
        // The death date is set only when the extractor finds a deceased time; the death indicator
        // above is copied either way.
        if(deceasedDate != null)
        {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(deceasedDate);
            clDto.setDeathdate(CommonTS.toHl7TSFormat(calendar));
        }

        clDto.setMaritalStatus(patientExtractor.extractMaritalStatusCode());
        clDto.setReligion(patientExtractor.extractReligiousAffiliation());
        clDto.setCitizenship(patientExtractor.extractPatientCitizenshipCode());
        clDto.setNationality(patientExtractor.extractNationality());
        if (patient.hasCommunication() && patient.getCommunicationFirstRep().hasLanguage())
        {
            // Only the first communication entry is used: the code of its first coding when
            // codings exist, otherwise the free text of the language.
            CodeableConcept communicationLanguage = patient.getCommunicationFirstRep().getLanguage();
            clDto.setLanguage(communicationLanguage.hasCoding() ? communicationLanguage.getCodingFirstRep().getCode() : communicationLanguage.getText());
        }
        clDto.setLastUpdtateTime(patientExtractor.extractLastUpdateTime());
        // The FHIR VIP code is turned into a ProtectionIndicator constant name;
        // convertEhrPatientClientDto reverses this through valueOf and getV3Code.
        clDto.setProtectionIndicator(_mapVIPCode2ProtectionIndicator(patientExtractor.extractVIPCode()));
        clDto.setBase64Photo(patientExtractor.extractPatientPhoto());

        // Handle multiple patient IDs.
        if (patient.hasIdentifier())
        {
            // The pid list is created only when identifiers exist, so a patient without
            // identifiers leaves the DTO's pid as it was after construction.
            clDto.setPid(new ArrayList<EhrPIDClientDto>());
            clDto.getPid().addAll(mapPixe(patient.getIdentifier(), patValidator, cst, t));
        }

        // If a patient validator is given, copy its subSetPatIdBehavior and allowRemoteSubmit
        // settings to the CL DTO and let it flag the patient.
        if (patValidator != null)
        {
            // These settings are written to the DTO before flagPatient is called, so they are
            // already on the DTO when the validator receives it.
            int subSetPatIdBehavior = patValidator.getSubSetPatIdBehavior();
            boolean allowRemoteSubmit = patValidator.isAllowRemoteSubmit();
            clDto.setSubsetPatIdBehavior(subSetPatIdBehavior);
            clDto.setAllowRemoteSubmit(allowRemoteSubmit);
            patValidator.flagPatient(clDto, t);
        }

        return clDto;
    }

    public static EhrPatientClientDto[] mapFhirPats(List<Patient> patients, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst,
                                                STLSoap t, boolean mapMatchScore) throws Exception
    {
        // A null list gives null; a non-null list gives an array of the same size and order, with
        // null entries where the input patient was null.
        if (patients == null)
            return null;
        long start = System.currentTimeMillis();
        // The trace object t must not be null here, as trace is called unconditionally after the
        // loop.
        EhrPatientClientDto[] clDtos = new EhrPatientClientDto[patients.size()];
        for (int i = 0; i < patients.size(); ++i)
            clDtos[i] = mapFhirPat(patients.get(i), patValidator, cst, t, mapMatchScore);
        // Logs the count and the elapsed time in milliseconds for the whole batch.
        t.trace("EhrPatientMapperFhir.mapFhirPats: " + patients.size() + " Pat. done in " + (System.currentTimeMillis() - start));
        return clDtos;
    }

    /**
     * Maps a FHIR identifier to a patient ID DTO with domain and PID type.
     *
     * @param identifier Patient identifier with its system as domain.
     * @param patValidator Patient validator, used to flag the patient ID by the appropriate PID type
     * @param cst Code system tool, used to look up the patient ID type of the domain
     * @return Patient ID with PID type.
     * @throws Exception
     */
    public static EhrPIDClientDto mapPix(Identifier identifier, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t) throws Exception
    {
        if (identifier == null)
            return null;

        EhrPIDClientDto clDto = new EhrPIDClientDto();

        // The identifier's system becomes the domain, with any "urn:oid:" prefix stripped by
        // mapIdentityDom.
        clDto.setPatientID(identifier.getValue());
        clDto.setDomain(mapIdentityDom(identifier));

        // The validator runs before the code system lookup, so when the domain has a universal ID
        // the type from cst is what stays in patientIDType.
        if (patValidator != null)
            patValidator.flagEhrPidType(clDto, t);

        // Skipped when the identifier had no system, because mapIdentityDom then leaves the
        // universal ID null.
        if (cst != null && clDto.getDomain() != null && clDto.getDomain().getAuthUniversalID() != null)
            clDto.setPatientIDType(cst.getPatientIdTypeOfDomain(clDto.getDomain().getAuthUniversalID()));

        return clDto;
    }

    /**
     *  Maps the passed identifier to a patient ID DTO and flags it by the assigned PID type.
     *
     * @param patID Patient identifier with its system as domain.
     * @param patValidator Patient validator, used to flag the DTO by the appropriate PID type
     * @return Patient ID DTO.
     * @throws Exception
     */
    public static EhrPIDClientDto mapPatID(Identifier patID, EhrPatValidatorI patValidator, STLSoap t) throws Exception
    {
        // Unlike mapPix, this path sets no universal ID type and does no code system lookup; only
        // the validator flags the DTO.
        if (patID == null)
            return null;

        EhrPIDClientDto clDto = mapPatID2EhrPID(patID);

        if (patValidator != null)
            patValidator.flagEhrPidType(clDto, t);

        return clDto;
    }

    public static ArrayList<EhrPIDClientDto> mapPixe(List<Identifier> identifiers, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst,
                                                     STLSoap t) throws Exception
    {
        // Order is kept, and a null identifier in the list becomes a null entry through mapPix.
        if (identifiers == null)
            return null;
        ArrayList<EhrPIDClientDto> clDtos = new ArrayList<>();
        for (Identifier identifier : identifiers)
            clDtos.add(mapPix(identifier, patValidator, cst, t));
        return clDtos;
    }

    public static EhrDomainClientDto mapIdentityDom(Identifier identifier)
    {
        if (identifier == null)
            return null;

        // For example, system "urn:oid:1.2.3" gives universal ID "1.2.3"; replace removes every
        // occurrence of the prefix, not just the leading one.
        EhrDomainClientDto clDto = new EhrDomainClientDto();
        String universalID = identifier.getSystem();
        if(universalID != null && universalID.startsWith("urn:oid:"))
            universalID = universalID.replace("urn:oid:", "");
        clDto.setAuthUniversalID(universalID);
        // The type is "ISO" even when the identifier has no system and the universal ID stays
        // null.
        clDto.setAuthUniversalIDType("ISO");

        return clDto;
    }

    public static Identifier mapEhrPID(EhrPIDClientDto clDto)
    {
        if (clDto == null)
            return null;

        // Inverse of mapPatID2EhrPID: a bare OID such as "1.2.3" becomes the system
        // "urn:oid:1.2.3", while an already prefixed value is kept.
        Identifier identifier = new Identifier();
        identifier.setValue(clDto.getPatientID());
        // Without a domain the identifier carries only its value and no system.
        if(clDto.getDomain() != null) {
            String universalID = clDto.getDomain().getAuthUniversalID();
            if (universalID != null && !universalID.startsWith("urn:oid:"))
                universalID = "urn:oid:" + universalID;
            identifier.setSystem(universalID);
        }
        return identifier;
    }

    public static Identifier mapEhrDom(EhrDomainClientDto clDto)
    {
        if (clDto == null)
            return null;

        // Only the system is filled; the returned identifier names a domain and has no value.
        Identifier identifier = new Identifier();

        String universalID = clDto.getAuthUniversalID();
        if (universalID != null && !universalID.startsWith("urn:oid:"))
            universalID = "urn:oid:" + universalID;

        identifier.setSystem(universalID);

        return identifier;
    }

    public static List<Identifier> mapEhrDoms(EhrDomainClientDto[] clDtos, STLSoap t)
    {
        // Both the array and the trace object must be non-null; null entries in the array become
        // null identifiers.
        long start = System.currentTimeMillis();
        List<Identifier> identifiers = new ArrayList<>();
        for (int i = 0; i < clDtos.length; ++i)
            identifiers.add(mapEhrDom(clDtos[i]));
        t.trace("EhrPatientMapperFhir.mapEhrDoms: done in " + (System.currentTimeMillis() - start));
        return identifiers;
    }

    public static PatID mapEhrPID2PatID(EhrPIDClientDto clDto)
    {
        // The DTO and its domain must both be non-null; the universal ID is passed on in whatever
        // form the DTO holds, with no prefix handling.
        return new PatIdImpl(clDto.getPatientID(), clDto.getDomain().getAuthUniversalID(), clDto.getDomain().getAuthUniversalIDType(),
                clDto.getDomain().getAuthNamespaceID(), clDto.getPatientIDType());
    }

    /**
     * Converts the given <code>Domains</code> to a list of <code>Identifier</code>s whose system is the
     * domain as "urn:oid:" URI.
     *
     * @param domains
     * @return ArrayList of type Identifier, one per domain.
     * @throws Exception
     */
    public static ArrayList<Identifier> mapDomains2PatIDs(Domains domains) throws Exception
    {
        // Each domain becomes an identifier with only a system, for example domain "1.2.3" gives
        // "urn:oid:1.2.3"; a null Domains argument cannot be iterated.
        ArrayList<Identifier> list = new ArrayList<>();
        for(Domain dom: domains.list())
        {
            Identifier id = new Identifier();
            String universalID = dom.domain();
            if (universalID != null && !universalID.startsWith("urn:oid:"))
                universalID = "urn:oid:" + universalID;
            id.setSystem(universalID);
            list.add(id);
        }
        return list;
    }

    public static EhrPIDClientDto mapPatID2EhrPID(Identifier patID)
    {
        if(patID != null)
        {
            // A domain DTO is always attached, even when the identifier has no system, in which
            // case its universal ID stays null.
            EhrPIDClientDto dto = new EhrPIDClientDto();
            dto.setPatientID(patID.getValue());
            EhrDomainClientDto domDto = new EhrDomainClientDto();
            dto.setDomain(domDto);
            String universalID = patID.getSystem();
            if(universalID != null && universalID.startsWith("urn:oid:"))
                universalID = universalID.replace("urn:oid:", "");
            domDto.setAuthUniversalID(universalID);
            return dto;
        }
        return null;
    }

    public static Patient convertEhrPatientClientDto(EhrPatientClientDto ehrPatientClientDto, boolean validateOutput) throws Exception
    {
        // A null DTO still yields a Patient from an empty creator, which is validated as well when
        // validateOutput is set.
        PatientCreator patientCreator = new PatientCreator();
        if(ehrPatientClientDto != null)
        {
            //Adding patient identifiers.
            if(ehrPatientClientDto.getPid() != null)
            {
                for(EhrPIDClientDto ehrPIDClientDto: ehrPatientClientDto.getPid())
                {
                    // A PID without domain or universal ID is added with a null system; otherwise
                    // the system is the OID as a "urn:oid:" URI.
                    String universalID = null;
                    if(ehrPIDClientDto.getDomain() != null && ehrPIDClientDto.getDomain().getAuthUniversalID() != null)
                    {
                        universalID = ehrPIDClientDto.getDomain().getAuthUniversalID();
                        if (! universalID.startsWith("urn:oid:"))
                            universalID = "urn:oid:" + ehrPIDClientDto.getDomain().getAuthUniversalID();
                    }
                    patientCreator.addPatientIdentifier(universalID, ehrPIDClientDto.getPatientID(), null);
                }
            }

            //Name fields.
            if(ehrPatientClientDto.getFamilyName() != null || ehrPatientClientDto.getGivenName() != null || ehrPatientClientDto.getNamePrefix() != null || ehrPatientClientDto.getNameSuffix() != null)
            {
                // Middle name and degree alone do not create a name; at least one of family,
                // given, prefix or suffix is needed. The name type code is mapped forward to a
                // FHIR name use.
                patientCreator.addPatientName(ehrPatientClientDto.getFamilyName(), ehrPatientClientDto.getGivenName(), ehrPatientClientDto.getMiddleName(), ehrPatientClientDto.getNameSuffix(), ehrPatientClientDto.getNamePrefix(), ehrPatientClientDto.getDegree(), null, mapperConfiguration.getAcDegreePrefixValues(), CodeMapping.NAME_USE_MAPPING.get(ehrPatientClientDto.getNameTypeCode()));
            }

            //Secondary name fields.
            if(ehrPatientClientDto.getSecondFamilyName() != null || ehrPatientClientDto.getSecondGivenName() != null || ehrPatientClientDto.getSecondNamePrefix() != null || ehrPatientClientDto.getSecondNameSuffix() != null)
            {
                // Added after the primary name so the two keep their order, matching how
                // mapFhirPat reads names at index 0 and 1.
                patientCreator.addPatientName(ehrPatientClientDto.getSecondFamilyName(), ehrPatientClientDto.getSecondGivenName(), ehrPatientClientDto.getSecondMiddleName(), ehrPatientClientDto.getSecondNameSuffix(), ehrPatientClientDto.getSecondNamePrefix(), ehrPatientClientDto.getSecondDegree(), null, mapperConfiguration.getAcDegreePrefixValues(), CodeMapping.NAME_USE_MAPPING.get(ehrPatientClientDto.getSecondNameTypeCode()));
            }

            //Address fields.
            if(ehrPatientClientDto.getStreetAddress() != null || ehrPatientClientDto.getCity() != null || ehrPatientClientDto.getState() != null || ehrPatientClientDto.getZip() != null || ehrPatientClientDto.getCountry() != null)
            {
                // An address is added when any of its five parts is present; missing parts are
                // passed as null.
                patientCreator.addPatientAddress(ehrPatientClientDto.getStreetAddress(), ehrPatientClientDto.getCity(), ehrPatientClientDto.getState(), ehrPatientClientDto.getZip(), ehrPatientClientDto.getCountry(), null);
            }

            //Secondary address fields.
            if(ehrPatientClientDto.getSecondStreetAddress() != null || ehrPatientClientDto.getSecondCity() != null || ehrPatientClientDto.getSecondState() != null || ehrPatientClientDto.getSecondZip() != null || ehrPatientClientDto.getSecondCountry() != null)
            {
                patientCreator.addPatientAddress(ehrPatientClientDto.getSecondStreetAddress(), ehrPatientClientDto.getSecondCity(), ehrPatientClientDto.getSecondState(), ehrPatientClientDto.getSecondZip(), ehrPatientClientDto.getSecondCountry(), null);
            }

            //Business and Home phone fields.
            if(ehrPatientClientDto.getBusinessPhone() != null)
                patientCreator.addPatientPhone(ehrPatientClientDto.getBusinessPhone(), ContactPoint.ContactPointUse.WORK);
            // Phones and emails are added only when present, with WORK for the business values and
            // HOME for the home values.
            if(ehrPatientClientDto.getEmailBusiness() != null)
                patientCreator.addPatientEmail(ehrPatientClientDto.getEmailBusiness(), ContactPoint.ContactPointUse.WORK);
            if(ehrPatientClientDto.getHomePhone() != null)
                patientCreator.addPatientPhone(ehrPatientClientDto.getHomePhone(), ContactPoint.ContactPointUse.HOME);
            if(ehrPatientClientDto.getEmailHome() != null)
                patientCreator.addPatientEmail(ehrPatientClientDto.getEmailHome(), ContactPoint.ContactPointUse.HOME);

            //Basic patient biographic data.
            if(ehrPatientClientDto.getSex() != null)
                patientCreator.setPatientGender(CodeMapping.GENDER_MAPPING.get(ehrPatientClientDto.getSex()));
            // The stored HL7 TS string is parsed back into a date; a string CommonTS cannot parse
            // fails this whole conversion.
            if(ehrPatientClientDto.getBirthdate() != null)
                patientCreator.setPatientBirthDate(CommonTS.fromHl7TSFormat(ehrPatientClientDto.getBirthdate()));

            //Additional less used fields.
            if(ehrPatientClientDto.getBirthPlace() != null)
                patientCreator.addPatientBirthPlace(ehrPatientClientDto.getBirthPlace());
            // FHIR allows only one form of multiple birth, so a birth order takes precedence and
            // the boolean indicator is used only when no order is set.
            if(ehrPatientClientDto.getBirthOrder() != null)
                patientCreator.setPatientBirthOrder(ehrPatientClientDto.getBirthOrder());
            else if(ehrPatientClientDto.isMultipleBirth() != null)
                patientCreator.setPatientMultipleBirthIndicator(ehrPatientClientDto.isMultipleBirthBooleanValue());

            // Same precedence for death: a death date wins over the plain deceased indicator.
            if(ehrPatientClientDto.getDeathdate() != null)
                patientCreator.setPatientDeathDate(CommonTS.fromHl7TSFormat(ehrPatientClientDto.getDeathdate()));
            else if(ehrPatientClientDto.isDeathIndicator() != null)
                patientCreator.setPatientDeathIndicator(ehrPatientClientDto.isDeathIndicatorBooleanValue());

            if(ehrPatientClientDto.getMaritalStatus() != null)
                patientCreator.setPatientMaritalStatus(ehrPatientClientDto.getMaritalStatus());
            if(ehrPatientClientDto.getReligion() != null)
                patientCreator.addPatientReligiousAffiliation(ehrPatientClientDto.getReligion());
            if(ehrPatientClientDto.getCitizenship() != null)
                patientCreator.addPatientCitizenship(ehrPatientClientDto.getCitizenship());
            if(ehrPatientClientDto.getNationality() != null)
                patientCreator.addPatientNationality(ehrPatientClientDto.getNationality());
            if(ehrPatientClientDto.getLanguage() != null)
                patientCreator.addPatientLanguageCommunication(ehrPatientClientDto.getLanguage());
            // The stored value must be a ProtectionIndicator constant name, as written by
            // mapFhirPat; any other string makes Enum.valueOf throw IllegalArgumentException.
            if(ehrPatientClientDto.getProtectionIndicator() != null)
                patientCreator.addPatientVIPCode(ProtectionIndicator.valueOf(ehrPatientClientDto.getProtectionIndicator()).getV3Code());
            if(ehrPatientClientDto.getBase64Photo() != null)
                patientCreator.addPatientPhoto(ehrPatientClientDto.getBase64Photo());
        }
        // Validation runs only on request, and a failure aborts with a generic exception instead
        // of returning the resource.
        if(validateOutput && ! patientCreator.validate())
            throw new Exception("Patient is not Valid!");
        return (Patient)patientCreator.getResource();
    }

//--------------------------------------------------------
//  Internal helpers.
//--------------------------------------------------------
    private static String _mapVIPCode2ProtectionIndicator(String identifier) throws Exception
    {
        if (identifier == null)
            return null;
        // Gives the enum constant name, which is the form convertEhrPatientClientDto later expects
        // for ProtectionIndicator.valueOf.
        return ProtectionIndicator.valueOfV3Code(identifier).name();
    }
}
