/*
 * Converts patient records in both directions between HL7 v3 message objects and the flat client
 * DTO used by the EHR layer. Inbound, mapV3XCPDPat, mapV3Pats and mapV3Pat read a Patient through
 * PatientExtractor into an EhrPatientClientDto. They fill either structured name and address part
 * lists (useHL7v3Style) or two flat name and address slots, map identifiers through mapPixe and
 * mapPix, and let an optional validator flag the result. Outbound, convertEhrPatientClientDto
 * feeds a PatientCreator with identifiers, names, addresses and demographics, then validates and
 * returns the built patient. A configuration loaded once at class load controls academic-degree
 * handling in name conversion in both directions.
 */
package com.lanbelor.ehr.base.mapper.patient;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.interfaces.IEhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.mapper.patient.interfaces.EhrPatValidatorI;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.HL7DateTimeUtils;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponsePatientExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.configuration.ConfigurationParser;
import com.lanbelor.hl7v3.mapping.v3v2.segments.NameEntity;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.DuplicatesResolvedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordNullifiedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpAdditionalLocator;
import com.lanbelor.hl7v3.ws.common.AdxpBuildingNumberSuffix;
import com.lanbelor.hl7v3.ws.common.AdxpCareOf;
import com.lanbelor.hl7v3.ws.common.AdxpCensusTract;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpCounty;
import com.lanbelor.hl7v3.ws.common.AdxpDelimiter;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryAddressLine;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationArea;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationQualifier;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationType;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryMode;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryModeIdentifier;
import com.lanbelor.hl7v3.ws.common.AdxpDirection;
import com.lanbelor.hl7v3.ws.common.AdxpHouseNumber;
import com.lanbelor.hl7v3.ws.common.AdxpHouseNumberNumeric;
import com.lanbelor.hl7v3.ws.common.AdxpPostBox;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpPrecinct;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import com.lanbelor.hl7v3.ws.common.AdxpStreetName;
import com.lanbelor.hl7v3.ws.common.AdxpStreetNameBase;
import com.lanbelor.hl7v3.ws.common.AdxpStreetNameType;
import com.lanbelor.hl7v3.ws.common.AdxpUnitID;
import com.lanbelor.hl7v3.ws.common.AdxpUnitType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.ENXP;
import com.lanbelor.hl7v3.ws.common.EnDelimiter;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.EnPrefix;
import com.lanbelor.hl7v3.ws.common.EnSuffix;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.IVXBTS;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.hl7v3.ws.interfaces.Address;
import com.lanbelor.hl7v3.ws.interfaces.EntityName;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import com.lanbelor.hl7v3.ws.interfaces.XCPDPatient;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.AddressPartClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.EntityNameClientDto;
import com.melvitro.cldtoehr.pat.EntityNamePartClientDto;
import com.melvitro.cldtoehr.pat.PostalAddressClientDto;
import com.melvitro.cldtoehr.pat.ProtectionIndicator;

import javax.xml.bind.JAXBElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static members, so it is used as a utility holder; being abstract, it cannot be
 * instantiated directly.
 */
public abstract class EhrPatientMapperV3
{
    /**
     * Resolved once at class initialization, so later changes to the system property have no
     * effect. With "spiritCfgDir" unset, the path is "spiritCfg/hl7/mapping/mapperConf.xml",
     * relative to the process working directory.
     */
    private static final String CONFIGURATION_FILE_PATH = System.getProperty( "spiritCfgDir", "spiritCfg" ) + "/hl7/mapping/mapperConf.xml";
    /**
     * Shared configuration for the 6-argument mapV3Pat overload and for flat-style name building
     * in convertEhrPatientClientDto. It is assigned only by the static block below, which runs
     * after this initializer because static initializers execute in textual order.
     */
    private static HL7v2MapperConfiguration mapperConfiguration = null;
    
    /**
     * Runs once when the class is first initialized, after CONFIGURATION_FILE_PATH has been
     * computed, so the path is already available here.
     */
    static
    {
        try
        {
            // Checks only that the file exists; a file that exists but cannot be parsed ends up in
            // the catch block instead of falling back to the default configuration.
            if ( new File( CONFIGURATION_FILE_PATH ).exists() )
            {
                // The external file, when present, fully replaces the built-in defaults; nothing
                // is merged between the two.
                mapperConfiguration = ConfigurationParser.parseConfigurationFile( CONFIGURATION_FILE_PATH );
            }
            else
            {
                // Used when no configuration file is found at the computed path.
                mapperConfiguration = AbstractMapper.getDefaultMapperConfiguration();
            }
        }
        catch ( Exception e )
        {
            // An exception thrown from a static initializer surfaces as
            // ExceptionInInitializerError. Any later use of the class in the same class loader
            // then fails with NoClassDefFoundError, so a broken configuration file makes every
            // mapping method unusable.
            throw new RuntimeException( e );
        }
    }
    
    /*
     * *******************************************************************
     * Mapping with XCPDPatient
     * *******************************************************************
     */
    public static EhrPatientClientDto mapV3XCPDPat ( XCPDPatient xcpdPat, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t, boolean useHL7v3Style ) throws Exception {
        // The home community ID is handed to the validator before mapV3Pat runs, so it is already
        // set when mapV3Pat calls flagEhrPidType and flagPatient. The validator is dereferenced
        // here without a null check, so this entry point requires a non-null patValidator.
        patValidator.setHomeCommunityID ( xcpdPat.getHomeCommunityID() );
        // The XCPD path always passes mapMatchScore as false, so match score and duplicate data
        // are never filled for cross-community results.
        EhrPatientClientDto clDto = mapV3Pat ( xcpdPat.getPatient(), patValidator, cst, t, useHL7v3Style, false );
        // The same home community ID also goes on the returned DTO, so callers can see which
        // community the record came from.
        clDto.setHomeCommunityId ( xcpdPat.getHomeCommunityID() );
        return clDto;
    }

    /*
     * *******************************************************************
     * Mapping with Patient
     * *******************************************************************
     */
    public static EhrPatientClientDto mapV3Pat ( Patient patient, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t, boolean useHL7v3Style, boolean mapMatchScore ) throws Exception {
        // Delegates with the class-wide configuration loaded in the static block.
        return mapV3Pat( patient, patValidator, cst, t, useHL7v3Style, mapMatchScore, mapperConfiguration );
    }
    
    /**
     * The mapperConfiguration parameter shadows the static field of the same name, so every
     * NameEntity.convert call in this method uses the passed configuration. A null patient yields
     * null; otherwise each section below reads one group of values through PatientExtractor into a
     * new DTO, and the validator hooks run last.
     */
    public static EhrPatientClientDto mapV3Pat ( Patient patient, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t, boolean useHL7v3Style, boolean mapMatchScore, HL7v2MapperConfiguration mapperConfiguration ) throws Exception {
        
        if ( patient == null ) {
            // In the list variants this leaves a null slot in the result array at the same index
            // as the null input.
            return null;
        }
        
        // Fields that no section below sets keep whatever defaults EhrPatientClientDto gives them.
        EhrPatientClientDto clDto = new EhrPatientClientDto();
        
        // ---------------- Name -------------
        if ( useHL7v3Style ) {
            // The count is re-read on each pass. Names that the extractor returns as null are
            // skipped, so the DTO's name list can be shorter than the source and its positions
            // need not match source indexes.
            for ( int i = 0; i < PatientExtractor.countPatientNames ( patient ); i++ ) {
                EntityName name = PatientExtractor.extractPatientName ( patient, i );
                if ( name != null ) {
                    
                    // Map EntityName
                    EntityNameClientDto clEntityName = new EntityNameClientDto();
                    // Low and high are copied as given. Either one may be null even when the
                    // valid-time element itself is present.
                    if ( name.getValidTime() != null ) {
                        clEntityName.setValidTimeLow ( name.getValidTime().getLow() );
                        clEntityName.setValidTimeHigh ( name.getValidTime().getHigh() );
                    }
                    // Parts are appended grouped by type in the fixed order FAM, GIV, PFX, SFX,
                    // DEL, so the original order across types is not kept; within one type, source
                    // order is kept. Example: prefix "Dr.", given "Anna" and "Maria", family
                    // "Smith" yields Smith(FAM), Anna(GIV), Maria(GIV), Dr.(PFX).
                    namePart2Dto ( clEntityName, name.getFamily(), EntityNamePartClientDto.EntityNamePartType.FAM );
                    namePart2Dto ( clEntityName, name.getGiven(), EntityNamePartClientDto.EntityNamePartType.GIV );
                    namePart2Dto ( clEntityName, name.getPrefix(), EntityNamePartClientDto.EntityNamePartType.PFX );
                    namePart2Dto ( clEntityName, name.getSuffix(), EntityNamePartClientDto.EntityNamePartType.SFX );
                    namePart2Dto ( clEntityName, name.getDelimiter(), EntityNamePartClientDto.EntityNamePartType.DEL );
                    // Use codes that match no EntityNameUse constant are dropped by
                    // _mapEntityNameUse, so the DTO may carry fewer uses than the source.
                    if ( name.getUse() != null ) {
                        ArrayList <EntityNameClientDto.EntityNameUse> uses = _mapEntityNameUse ( name.getUse() );
                        clEntityName.setUse ( uses );
                    }
                    
                    // Only non-null source names reach this point, so the DTO list holds one entry
                    // per non-null source name.
                    clDto.addEntityName ( clEntityName );
                }
            }
        }
        else {
            // Map Patient Name
            
            EN firstName = PatientExtractor.extractRawPatientName ( patient, 0 );
            // Flat style reads only name indexes 0 and 1. Any further names on the patient are
            // ignored, and each extracted name is converted with the degree settings of the active
            // configuration.
            if ( firstName != null ) {
                
                // NameEntity.convert splits the raw name into family, given, middle, prefix,
                // suffix and degree, using the configured flag and prefix values for academic
                // degrees. A null result leaves all first-name fields unset.
                NameEntity nameEntity = NameEntity.convert ( firstName, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues() );
                if ( nameEntity != null ) {
                    clDto.setFamilyName ( nameEntity.getFamily() );
                    clDto.setGivenName ( nameEntity.getGiven() );
                    clDto.setMiddleName ( nameEntity.getMiddleName() );
                    clDto.setNamePrefix ( nameEntity.getPrefix() );
                    clDto.setNameSuffix ( nameEntity.getSuffix() );
                    clDto.setDegree ( nameEntity.getAcademicDegree() );
                    
                    // Multiple use codes are joined with single spaces. For example, uses ["L",
                    // "P"] give the name type code "L P". The outbound flat path splits on " " to
                    // get the list back.
                    if ( nameEntity.getUse() != null && nameEntity.getUse().size() > 0 ) {
                        clDto.setNameTypeCode ( (String) nameEntity.getUse().get ( 0 ) );
                        for ( int i = 1; i < nameEntity.getUse().size(); i++ ) {
                            // Each pass appends a space and the next code to what has been built
                            // so far, so a three-element list ["L", "P", "A"] ends as "L P A".
                            clDto.setNameTypeCode ( clDto.getNameTypeCode() + " " + (String) nameEntity.getUse().get ( i ) );
                        }
                    }
                }
            }
            
            // Same conversion as for the first name, but written to the "second" DTO fields; it is
            // skipped when the patient has fewer than two names.
            EN secondName = PatientExtractor.extractRawPatientName ( patient, 1 );
            if ( secondName != null ) {
                
                NameEntity nameEntity = NameEntity.convert ( secondName, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues() );
                if ( nameEntity != null ) {
                    clDto.setSecondFamilyName ( nameEntity.getFamily() );
                    clDto.setSecondGivenName ( nameEntity.getGiven() );
                    clDto.setSecondMiddleName ( nameEntity.getMiddleName() );
                    clDto.setSecondNamePrefix ( nameEntity.getPrefix() );
                    clDto.setSecondNameSuffix ( nameEntity.getSuffix() );
                    clDto.setSecondDegree ( nameEntity.getAcademicDegree() );
                    
                    // Same space-joined encoding as for the first name, stored in the second name
                    // type code.
                    if ( nameEntity.getUse() != null && nameEntity.getUse().size() > 0 ) {
                        clDto.setSecondNameTypeCode ( (String) nameEntity.getUse().get ( 0 ) );
                        for ( int i = 1; i < nameEntity.getUse().size(); i++ ) {
                            clDto.setSecondNameTypeCode ( clDto.getSecondNameTypeCode() + " " + (String) nameEntity.getUse().get ( i ) );
                        }
                    }
                }
            }
        }
        
        // ---------------- Postal Address -------------
        if ( useHL7v3Style ) {
            // Iterates every address by index. Null addresses are skipped, so DTO positions need
            // not match source positions.
            for ( int i = 0; i < PatientExtractor.countAddresses ( patient ); i++ ) {
                Address address = PatientExtractor.extractPatientAddress ( patient, i );
                if ( address != null ) {
                    
                    // Map Postal Address
                    PostalAddressClientDto clPostalAddress = new PostalAddressClientDto();
                    // Copied only when a valid time is present; low and high are taken as they
                    // are.
                    if ( address.getValidTime() != null ) {
                        clPostalAddress.setValidTimeLow ( address.getValidTime().getLow() );
                        clPostalAddress.setValidTimeHigh ( address.getValidTime().getHigh() );
                    }
                    // Each getter yields one String, and adPart2Dto skips nulls, so each converted
                    // address has at most one part per type. Parts appear in the fixed order of
                    // these calls, not in the source order.
                    adPart2Dto ( clPostalAddress, address.getAdditionalLocator(), AddressPartClientDto.AddressPartType.ADL );
                    adPart2Dto ( clPostalAddress, address.getBuildingNumberSuffix(), AddressPartClientDto.AddressPartType.BNS );
                    adPart2Dto ( clPostalAddress, address.getCareOf(), AddressPartClientDto.AddressPartType.CAR );
                    adPart2Dto ( clPostalAddress, address.getCensusTract(), AddressPartClientDto.AddressPartType.CEN );
                    adPart2Dto ( clPostalAddress, address.getCity(), AddressPartClientDto.AddressPartType.CTY );
                    adPart2Dto ( clPostalAddress, address.getCountry(), AddressPartClientDto.AddressPartType.CNT );
                    adPart2Dto ( clPostalAddress, address.getCounty(), AddressPartClientDto.AddressPartType.CPA );
                    adPart2Dto ( clPostalAddress, address.getDelimiter(), AddressPartClientDto.AddressPartType.DEL );
                    adPart2Dto ( clPostalAddress, address.getDeliveryAddressLine(), AddressPartClientDto.AddressPartType.DAL );
                    adPart2Dto ( clPostalAddress, address.getDeliveryInstallationArea(), AddressPartClientDto.AddressPartType.DINSTA );
                    adPart2Dto ( clPostalAddress, address.getDeliveryInstallationQualifier(), AddressPartClientDto.AddressPartType.DINSTQ );
                    adPart2Dto ( clPostalAddress, address.getDeliveryInstallationType(), AddressPartClientDto.AddressPartType.DINST );
                    adPart2Dto ( clPostalAddress, address.getDeliveryMode(), AddressPartClientDto.AddressPartType.DMOD );
                    adPart2Dto ( clPostalAddress, address.getDeliveryModeIdentifier(), AddressPartClientDto.AddressPartType.DMODID );
                    adPart2Dto ( clPostalAddress, address.getDirection(), AddressPartClientDto.AddressPartType.DIR );
                    adPart2Dto ( clPostalAddress, address.getHouseNumber(), AddressPartClientDto.AddressPartType.BNR );
                    adPart2Dto ( clPostalAddress, address.getHouseNumberNumeric(), AddressPartClientDto.AddressPartType.BNN );
                    adPart2Dto ( clPostalAddress, address.getPostalCode(), AddressPartClientDto.AddressPartType.ZIP );
                    adPart2Dto ( clPostalAddress, address.getPostBox(), AddressPartClientDto.AddressPartType.POB );
                    adPart2Dto ( clPostalAddress, address.getPrecinct(), AddressPartClientDto.AddressPartType.PRE );
                    adPart2Dto ( clPostalAddress, address.getState(), AddressPartClientDto.AddressPartType.STA );
                    adPart2Dto ( clPostalAddress, address.getStreetAddressLine(), AddressPartClientDto.AddressPartType.SAL );
                    adPart2Dto ( clPostalAddress, address.getStreetName(), AddressPartClientDto.AddressPartType.STR );
                    adPart2Dto ( clPostalAddress, address.getStreetNameBase(), AddressPartClientDto.AddressPartType.STB );
                    adPart2Dto ( clPostalAddress, address.getStreetNameType(), AddressPartClientDto.AddressPartType.STTYP );
                    adPart2Dto ( clPostalAddress, address.getUnitID(), AddressPartClientDto.AddressPartType.UNID );
                    adPart2Dto ( clPostalAddress, address.getUnitType(), AddressPartClientDto.AddressPartType.UNIT );
                    
                    // Use strings that match no PostalAddressUse constant are silently dropped.
                    if ( address.getUse() != null ) {
                        ArrayList <PostalAddressClientDto.PostalAddressUse> uses = _mapPostalAddressUse ( address.getUse() );
                        clPostalAddress.setUse ( uses );
                    }
                    
                    // Only non-null source addresses are added.
                    clDto.addPostalAddres ( clPostalAddress );
                }
            }
        }
        else {
            // Flat style keeps only street line, city, state, postal code and country of addresses
            // 0 and 1. Every other address part, the valid time and the uses are dropped.
            Address firstAddress = PatientExtractor.extractPatientAddress ( patient, 0 );
            if ( firstAddress != null ) {
                clDto.setCity ( firstAddress.getCity() );
                clDto.setCountry ( firstAddress.getCountry() );
                clDto.setState ( firstAddress.getState() );
                clDto.setStreetAddress ( firstAddress.getStreetAddressLine() );
                clDto.setZip ( firstAddress.getPostalCode() );
            }
            
            // Skipped when the patient has fewer than two addresses; the second-address fields
            // then stay unset.
            Address secondAddress = PatientExtractor.extractPatientAddress ( patient, 1 );
            if ( secondAddress != null ) {
                clDto.setSecondCity ( secondAddress.getCity() );
                clDto.setSecondCountry ( secondAddress.getCountry() );
                clDto.setSecondState ( secondAddress.getState() );
                clDto.setSecondStreetAddress ( secondAddress.getStreetAddressLine() );
                clDto.setSecondZip ( secondAddress.getPostalCode() );
            }
        }
        
        // mother name
        EN motherName = PatientExtractor.extractRawMotherName ( patient, 0 );
        
        if ( motherName != null )
        {
            // Uses the same degree settings as the patient names, so a degree may be split off
            // even though it is not stored for the mother.
            NameEntity nameEntity = NameEntity.convert ( motherName, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues() );
            if ( nameEntity != null )
            {
                clDto.setMotherFamilyName ( nameEntity.getFamily() );
                clDto.setMotherGivenName ( nameEntity.getGiven() );
                clDto.setMotherMiddleName ( nameEntity.getMiddleName() );
                clDto.setMotherNamePrefix ( nameEntity.getPrefix() );
                clDto.setMotherNameSuffix ( nameEntity.getSuffix() );
            }
        }
        
        // father name
        EN fatherName = PatientExtractor.extractRawFatherName ( patient, 0 );
        if ( fatherName != null )
        {
            NameEntity nameEntity = NameEntity.convert ( fatherName, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues() );
            if ( nameEntity != null )
            {
                clDto.setFatherFamilyName ( nameEntity.getFamily() );
                clDto.setFatherGivenName ( nameEntity.getGiven() );
                clDto.setFatherMiddleName ( nameEntity.getMiddleName() );
                clDto.setFatherNamePrefix ( nameEntity.getPrefix() );
                clDto.setFatherNameSuffix ( nameEntity.getSuffix() );
            }
        }
        
        // ---------------- Telecom -------------
        Telecom telecom = PatientExtractor.extractTelecom ( patient );
        
        if ( telecom != null )
        {
            clDto.setBusinessPhone ( telecom.getBusinessPhone() );
            clDto.setEmailBusiness ( telecom.getBusinessEmail() );
            clDto.setEmailHome ( telecom.getHomeEmail() );
            clDto.setHomePhone ( telecom.getHomePhone() );
        }
        
        // ---------------- AdministrativeGender -------------
        clDto.setSex ( PatientExtractor.extractAdministrativeGenderCode ( patient ) );
        
        // ---------------- HL7BirthTime/Birthdate -------------
        if ( PatientExtractor.extractHL7BirthTime ( patient ) != null )
        {
            clDto.setBirthdate ( PatientExtractor.extractHL7BirthTime ( patient ) );
        }
        
        // ---------------- BirthPlace -------------
        clDto.setBirthPlace ( PatientExtractor.extractBirthCity ( patient ) );
        
        // ---------------- MultipleBirthInd -------------
        clDto.setMultipleBirth ( PatientExtractor.extractMultipleBirthInd ( patient ) );
        
        // ---------------- MultipleBirthOrderNumber / BirthOrder -------------
        if ( PatientExtractor.extractMultipleBirthOrderNumber ( patient ) != null )
        {
            clDto.setBirthOrder ( PatientExtractor.extractMultipleBirthOrderNumber ( patient ) );
        }
        
        // ---------------- DeceaseTime -------------
        if ( PatientExtractor.extractHL7DeceasedTime ( patient ) != null )
        {
            clDto.setDeathdate ( PatientExtractor.extractHL7DeceasedTime ( patient ) );
        }
        
        // ---------------- DeceaseIndicator -------------
        clDto.setDeathIndicator ( PatientExtractor.extractDeceasedInd ( patient ) );
        
        // ---------------- EthnicGroupCode -------------
        clDto.setEthnicGroup ( PatientExtractor.extractEthnicGroupCode ( patient, 0 ) );
        
        // ---------------- MaritalStatusCode -------------
        clDto.setMaritalStatus ( PatientExtractor.extractMaritalStatusCode ( patient ) );
        
        // ---------------- RaceCode -------------
        clDto.setRace ( PatientExtractor.extractRaceCode ( patient, 0 ) );
        
        // ---------------- ReligiousAffiliationCode -------------
        clDto.setReligion ( PatientExtractor.extractReligiousAffiliationCode ( patient ) );
        
        // ---------------- Citizenship -------------
        clDto.setCitizenship ( PatientExtractor.extractCitizenship ( patient, 0 ) );
        
        // ---------------- Nationality -------------
        clDto.setNationality ( PatientExtractor.extractMembership ( patient, "NAT" ) );
        
        // ---------------- Language -------------
        clDto.setLanguage ( PatientExtractor.extractLanguageCommunication ( patient, 0 ) );
        
        // ---------------- HL7LastUpdateTime / LastUpdtateTime -------------
        if ( PatientExtractor.extractHL7LastUpdateTime ( patient ) != null )
        {
            // The HL7 timestamp string is converted by HL7DateTimeUtils.fromHl7Format before
            // storage; the field is left untouched when no last-update time exists.
            clDto.setLastUpdtateTime ( HL7DateTimeUtils.fromHl7Format ( PatientExtractor.extractHL7LastUpdateTime ( patient ) ) );
        }
        
        // ---------------- VIPCode  / ProtectionIndicator-------------
        clDto.setProtectionIndicator ( _mapVIPCode2ProtectionIndicator ( PatientExtractor.extractVIPCode ( patient ) ) );
        
        // ---------------- Photo -------------
        clDto.setBase64Photo ( PatientExtractor.extractPhoto ( patient ) );
        
        // ---------------- Id / EhrPID -------------
        if ( ( patient.getId() != null && patient.getId().size() > 0 ) || ( ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs() != null && ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs().size() > 0 ) )
        {
            clDto.setPid ( new ArrayList <EhrPIDClientDto>() );
            
            if ( patient.getId() != null && patient.getId().size() > 0 )
            {
                // The patient's own identifiers are added first, so they always precede
                // identifiers taken from OtherIDs.
                clDto.getPid().addAll ( mapPixe( patient.getId(), patValidator, cst, t ) );
            }
            if ( ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs() != null && ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs().size() > 0 )
            {
                // Each OtherIDs entry may hold several ids. All of them are appended in entry
                // order, then in id order within the entry.
                for ( int i = 0; i < ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs().size(); i++ )
                {
                    clDto.getPid().addAll ( mapPixe( ((OtherIDs) ((Person) patient.getPatientPerson().getValue()).getAsOtherIDs().get ( i )).getId(), patValidator, cst, t ) );
                }
            }
        }
        
        //---------- Get Patient Match Score ( Population Search ) ----------
        if ( mapMatchScore && patient instanceof PRPAMT201310UV02Patient )
        {
            clDto.setMatchScore ( FindCandidatesResponsePatientExtractor.extractMatchDistance ( (PRPAMT201310UV02Patient) patient ) );
            clDto.setDuplicateComment ( FindCandidatesResponsePatientExtractor.extractDuplicateNotes ( (PRPAMT201310UV02Patient) patient ) );
            RoleStatusNormal status = FindCandidatesResponsePatientExtractor.extractDuplicateStatus ( (PRPAMT201310UV02Patient) patient );
            // The duplicate status is stored as the enum's schema string from value(); it stays
            // unset when the extractor finds none.
            if ( status != null )
            {
                clDto.setDuplicateStatus ( status.value() );
            }
        }
        
        // ---------- Get Local Pat. Behaviors ----------
        if ( patValidator != null )
        {
            int subSetPatIdBehavior = patValidator.getSubSetPatIdBehavior();
            boolean allowRemoteSubmit = patValidator.isAllowRemoteSubmit();
            
            clDto.setSubsetPatIdBehavior ( subSetPatIdBehavior );
            clDto.setAllowRemoteSubmit ( allowRemoteSubmit );
            // Called after every other field, including the PID list, is filled, so flagPatient
            // sees the complete DTO.
            patValidator.flagPatient ( clDto, t );
        }
        
        //----------------------------------------------------------------------------------
        return clDto;
    }
    
    /**
     * Turns each element of a v3 name-part list into one DTO part of the given type, copying text
     * and qualifiers. A null or empty list adds nothing.
     */
    private static void namePart2Dto ( EntityNameClientDto en, List <EntityNamePart> nameParts,
            EntityNamePartClientDto.EntityNamePartType namePartType )
    {
        if ( nameParts != null && nameParts.size() > 0 )
        {
            for ( int j = 0; j < nameParts.size(); j++ )
            {
                EntityNamePartClientDto enp = new EntityNamePartClientDto();
                enp.setData ( nameParts.get ( j ).getValue() );
                enp.setPartType ( namePartType );
                // A null qualifier list on the source part gives a null (not empty) qualifier list
                // on the DTO part.
                ArrayList <EntityNamePartClientDto.EntityNamePartQualifier> qualifiers = mapEntityNamePartQualifier ( nameParts.get ( j ).getQualifier() );
                enp.setQualifier ( qualifiers );
                en.addEntityNamePart ( enp );
            }
        }
    }
    
    /**
     * Maps qualifier strings to EntityNamePartQualifier constants by exact, case-sensitive
     * comparison with each constant's string form. Unrecognised strings are dropped. Example:
     * ["AC", "XX", "LS"] gives [AC, LS]. A null input list returns null, while an empty one
     * returns an empty list.
     */
    private static ArrayList <EntityNamePartClientDto.EntityNamePartQualifier> mapEntityNamePartQualifier ( List <String> strgList )
    {
        if ( strgList == null ) {
            return null;
        }
        ArrayList <EntityNamePartClientDto.EntityNamePartQualifier> enumList = new ArrayList <EntityNamePartClientDto.EntityNamePartQualifier>();
        for ( String strgQual : strgList ) {
            // "" + constant uses the constant's toString(), so matching depends on the enum's
            // string form and not directly on name().
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.LS ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.LS );
                continue;
            }
            // Each match adds the constant and continues with the next string, so a string
            // produces at most one entry; duplicates in the input yield duplicates in the output.
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.AC ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.AC );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.NB ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.NB );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.PR ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.PR );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.VV ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.VV );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.AD ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.AD );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.BR ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.BR );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.SP ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.SP );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.CL ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.CL );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.CL ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.CL );
                continue;
            }
            // TITLE is the last candidate; a string that reaches the end of the loop body without
            // a match adds nothing.
            if ( strgQual.equals ( "" + EntityNamePartClientDto.EntityNamePartQualifier.TITLE ) ) {
                enumList.add ( EntityNamePartClientDto.EntityNamePartQualifier.TITLE );
                continue;
            }
        }
        
        // The result preserves the input order of the recognised qualifiers.
        return enumList;
    }
    
    /**
     * Reverse direction of the string-to-enum mappers: each element becomes its string form
     * through concatenation. For a recognised value, inbound followed by outbound gives the
     * original string back. A null list returns null.
     */
    private static ArrayList <String> _mapEnum2StrgList ( List <?> enumList )
    {
        if ( enumList == null ) {
            return null;
        }
        ArrayList <String> sList = new ArrayList <String>();
        for ( Object enumEntry : enumList ) {
            sList.add ( "" + enumEntry );
        }
        return sList;
    }
    
    /**
     * Maps name-use strings to EntityNameUse constants by exact comparison with each constant's
     * string form, dropping anything unmatched. Example: ["L", "SRCH", "X"] gives [L, SRCH]. Null
     * input returns null.
     */
    private static ArrayList <EntityNameClientDto.EntityNameUse> _mapEntityNameUse ( List <String> strgList )
    {
        if ( strgList == null ) {
            return null;
        }
        ArrayList <EntityNameClientDto.EntityNameUse> enumList = new ArrayList <EntityNameClientDto.EntityNameUse>();
        for ( String strgQual : strgList ) {
            // Same first-match-then-continue pattern as the qualifier mapper; the order of the
            // checks does not affect the result, since each string can equal at most one
            // constant's string form.
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.C ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.C );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.I ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.I );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.L ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.L );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.P ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.P );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.A ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.A );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.R ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.R );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.SRCH ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.SRCH );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.PHON ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.PHON );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.SNDX ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.SNDX );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.ABC ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.ABC );
                continue;
            }
            if ( strgQual.equals ( "" + EntityNameClientDto.EntityNameUse.SYL ) ) {
                enumList.add ( EntityNameClientDto.EntityNameUse.SYL );
                continue;
            }
        }
        
        return enumList;
    }
    
    /**
     * Maps address-use strings to PostalAddressUse constants in the same way. Example: ["H", "WP",
     * "??"] gives [H, WP]. Null input returns null; unmatched strings are silently lost.
     */
    private static ArrayList <PostalAddressClientDto.PostalAddressUse> _mapPostalAddressUse ( List <String> strgList )
    {
        if ( strgList == null ) {
            return null;
        }
        ArrayList <PostalAddressClientDto.PostalAddressUse> enumList = new ArrayList <PostalAddressClientDto.PostalAddressUse>();
        for ( String strgQual : strgList ) {
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.H ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.H );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.HP ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.HP );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.HV ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.HV );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.WP ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.WP );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.DIR ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.DIR );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.PUB ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.PUB );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.BAD ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.BAD );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.TMP ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.TMP );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.ABC ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.ABC );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.IDE ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.IDE );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.SYL ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.SYL );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.PHYS ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.PHYS );
                continue;
            }
            if ( strgQual.equals ( "" + PostalAddressClientDto.PostalAddressUse.PST ) ) {
                enumList.add ( PostalAddressClientDto.PostalAddressUse.PST );
                continue;
            }
        }
        
        return enumList;
    }
    
    /**
     * Adds one address part of the given type when the value is non-null. Empty strings still
     * produce a part, because only null is filtered.
     */
    private static void adPart2Dto ( PostalAddressClientDto dto, String addressPart, AddressPartClientDto.AddressPartType addressPartType )
    {
        if ( addressPart != null )
        {
            AddressPartClientDto clAddressPart = new AddressPartClientDto();
            clAddressPart.setData ( addressPart );
            clAddressPart.setPartType ( addressPartType );
            dto.addAddressPart ( clAddressPart );
        }
    }
    
    /*
     * *******************************************************************
     * Mappings for lists and arrays
     * *******************************************************************
     */
    
    public static EhrPatientClientDto[] mapV3XCPDPats ( List <XCPDPatient> patients, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t, boolean useHL7v3Style ) throws Exception {
        // A null list returns null rather than an empty array; an empty list returns an empty
        // array.
        if ( patients == null ) {
            return null;
        }
        // The start time feeds the elapsed-milliseconds trace written after the loop.
        long start = System.currentTimeMillis();
        
        // The result array has the same size and order as the input list, one mapped DTO per XCPD
        // patient.
        EhrPatientClientDto clDtos[] = new EhrPatientClientDto[patients.size()];
        for ( int i = 0; i < patients.size(); i++ ) {
            clDtos[i] = mapV3XCPDPat ( patients.get ( i ), patValidator, cst, t, useHL7v3Style );
        }
        
        // The trace reports the patient count and elapsed milliseconds. t is used unconditionally
        // here, so this method needs a non-null STLSoap.
        t.trace ( "EhrPatientMapperV3.mapV3XCPDPats: " + patients.size() + " Pat. done in " + ( System.currentTimeMillis() - start ) );
        return clDtos;
    }
    
    /**
     * List form of mapV3Pat using the static configuration. A null list returns null; null
     * patients give null slots at the same index. Elapsed time is traced through t, which must be
     * non-null.
     */
    public static EhrPatientClientDto[] mapV3Pats ( List <Patient> patients, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t, boolean useHL7v3Style, boolean mapMatchScore ) throws Exception {
        if ( patients == null ) {
            return null;
        }
        long start = System.currentTimeMillis();
        
        EhrPatientClientDto clDtos[] = new EhrPatientClientDto[patients.size()];
        for ( int i = 0; i < patients.size(); i++ ) {
            // Each patient is mapped independently with the same validator and flags; an exception
            // from any one patient aborts the whole batch.
            clDtos[i] = mapV3Pat ( patients.get ( i ), patValidator, cst, t, useHL7v3Style, mapMatchScore );
        }
        
        t.trace ( "EhrPatientMapperV3.mapV3Pats: " + patients.size() + " Pat. done in " + ( System.currentTimeMillis() - start ) );
        return clDtos;
    }
    
    /*
     * *******************************************************************
     * Mapping the Identities
     * *******************************************************************
     */
    
    public static EhrPIDClientDto mapPix ( II v3Id, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t ) throws Exception {
        // A null identifier maps to null, which mapPixe then stores as a null list entry.
        if ( v3Id == null ) {
            return null;
        }
        EhrPIDClientDto clDto = new EhrPIDClientDto();
        // The II extension becomes the patient ID. The root and assigning-authority name become
        // the domain through mapIdentityDom.
        clDto.setPatientID ( v3Id.getExtension() );
        
        clDto.setDomain ( mapIdentityDom ( v3Id ) );
        // The validator runs before the code-system lookup, so whenever that lookup runs, its
        // patient-ID type is the value that remains on the DTO.
        if ( patValidator != null ) {
            patValidator.flagEhrPidType ( clDto, t );
        }
        // The lookup runs only when a code-system tool is supplied and the domain has a universal
        // ID (the II root). Otherwise the patient-ID type is whatever the validator set, or the
        // default.
        if ( cst != null && clDto.getDomain() != null && clDto.getDomain().getAuthUniversalID() != null ) {
            clDto.setPatientIDType ( cst.getPatientIdTypeOfDomain ( clDto.getDomain().getAuthUniversalID() ) );
        }
        
        return clDto;
    }
    
    /**
     * Builds a PID DTO from a PatID and lets the validator flag it; no code-system lookup is done
     * on this path. Null input returns null.
     */
    public static EhrPIDClientDto mapPatID ( PatID patID, EhrPatValidatorI patValidator, STLSoap t ) throws Exception {
        if ( patID == null ) {
            return null;
        }
        EhrPIDClientDto clDto = mapPatID2EhrPID ( patID );
        if ( patValidator != null ) {
            patValidator.flagEhrPidType ( clDto, t );
        }
        return clDto;
    }
    
    /**
     * Maps every II in iteration order through mapPix, keeping null entries for null elements. A
     * null list returns null; an empty list returns an empty list.
     */
    public static ArrayList <EhrPIDClientDto> mapPixe ( List <? extends II> v3Ids, EhrPatValidatorI patValidator, IEhrBaseCodeSystemTool cst, STLSoap t ) throws Exception {
        if ( v3Ids == null ) {
            return null;
        }
        ArrayList <EhrPIDClientDto> clDtos = new ArrayList <EhrPIDClientDto>();
        Iterator <? extends II> it = v3Ids.iterator();
        while ( it.hasNext() ) {
            clDtos.add ( mapPix ( it.next(), patValidator, cst, t ) );
        }
        
        return clDtos;
    }
    
    /**
     * The II root becomes the universal ID and the assigning-authority name becomes the namespace.
     * The universal ID type is always "ISO", whatever the root contains. Null input returns null.
     */
    public static EhrDomainClientDto mapIdentityDom ( II v3Id ) {
        if ( v3Id == null ) {
            return null;
        }
        EhrDomainClientDto clDto = new EhrDomainClientDto();
        clDto.setAuthNamespaceID ( v3Id.getAssigningAuthorityName() );
        clDto.setAuthUniversalID ( v3Id.getRoot() );
        clDto.setAuthUniversalIDType ( "ISO" );
        
        return clDto;
    }
    
    /*
     * *******************************************************************
     * Mapping to II
     * *******************************************************************
     */
    
    public static II mapEhrPID ( EhrPIDClientDto clDto ) {
        // Reverse of mapPix. The patient ID becomes the extension, and, when a domain exists, its
        // namespace and universal ID become the assigning-authority name and root. Patient-ID type
        // and universal-ID type have no place in the II and are dropped.
        if ( clDto == null ) {
            return null;
        }
        II v3Id = new II();
        v3Id.setExtension ( clDto.getPatientID() );
        if ( clDto.getDomain() != null ) {
            v3Id.setAssigningAuthorityName ( clDto.getDomain().getAuthNamespaceID() );
            v3Id.setRoot ( clDto.getDomain().getAuthUniversalID() );
        }
        return v3Id;
    }
    
    /**
     * Builds an II naming only the domain: root and assigning-authority name are set, and no
     * extension is set.
     */
    public static II mapEhrDom ( EhrDomainClientDto clDto ) {
        if ( clDto == null ) {
            return null;
        }
        II v3Id = new II();
        v3Id.setAssigningAuthorityName ( clDto.getAuthNamespaceID() );
        v3Id.setRoot ( clDto.getAuthUniversalID() );
        
        return v3Id;
    }
    
    /**
     * Maps each domain DTO in array order; null entries become null. Both the array and t are
     * dereferenced, so they must be non-null. Elapsed milliseconds are traced.
     */
    public static List <II> mapEhrDoms ( EhrDomainClientDto[] clDtos, STLSoap t ) {
        long start = System.currentTimeMillis();
        
        List <II> v3Ids = new ArrayList <II>();
        for ( int i = 0; i < clDtos.length; i++ ) {
            v3Ids.add ( mapEhrDom ( clDtos[i] ) );
        }
        
        t.trace ( "EhrPatientMapperV3.mapEhrDoms: done in " + ( System.currentTimeMillis() - start ) );
        return v3Ids;
    }
    
    /**
     * Reverse of mapPatID2EhrPID, with arguments in the order ID, universal ID, universal-ID type,
     * namespace and patient-ID type. The domain is dereferenced, so the DTO must carry one.
     */
    public static PatID mapEhrPID2PatID ( EhrPIDClientDto clDto ) {
        return new PatIdImpl( clDto.getPatientID(), clDto.getDomain().getAuthUniversalID(), clDto.getDomain().getAuthUniversalIDType(), clDto.getDomain().getAuthNamespaceID(), clDto.getPatientIDType() );
    }
    
    /**
     * Produces one PatID per configured domain with a null patient ID, so each entry names a
     * domain, its type, its namespace and its patient-ID type without identifying a patient.
     */
    public static ArrayList <PatID> mapDomains2PatIDs ( Domains domains ) throws Exception {
        ArrayList <PatID> list = new ArrayList <PatID>();
        for ( Domain dom: domains.list() ) {
            list.add ( new PatIdImpl( null, dom.domain(), dom.domainType(), dom.nameSpace(), dom.patientIDType() ) );
        }
        return list;
    }
    
    /**
     * Copies every PatID value into a new PID DTO with a new domain DTO, so mapEhrPID2PatID on the
     * result restores the same five values. Null input returns null.
     */
    public static EhrPIDClientDto mapPatID2EhrPID ( PatID patID ) {
        if ( patID != null ) {
            EhrPIDClientDto dto = new EhrPIDClientDto();
            dto.setPatientID ( patID.getID() );
            dto.setPatientIDType ( patID.getPatIDType() );

            EhrDomainClientDto domDto = new EhrDomainClientDto();
            // The domain object is attached before its fields are filled; since the DTO holds the
            // same reference, the later setters still show up on it.
            dto.setDomain ( domDto );
            domDto.setAuthNamespaceID ( patID.getNameSpace() );
            domDto.setAuthUniversalID ( patID.getDomain() );
            domDto.setAuthUniversalIDType ( patID.getDomainType() );
            
            return dto;
        }
        
        return null;
    }
    
    public static PRPAMT201301UV02Patient convertEhrPatientClientDto2PRPAMT201301UV02Patient ( EhrPatientClientDto clientDto, boolean useHL7v3Style ) throws Exception  {
        // Builds a record-added message patient (PRPAMT201301UV02) with output validation on; each
        // call gets a new creator.
        return convertEhrPatientClientDto( clientDto, new RecordAddedPatientCreator(), useHL7v3Style );
    }

    public static PRPAMT201302UV02Patient convertEhrPatientClientDto2PRPAMT201302UV02Patient ( EhrPatientClientDto clientDto, boolean useHL7v3Style ) throws Exception  {
        // Same as above but for a record-revised patient (PRPAMT201302UV02).
        return convertEhrPatientClientDto( clientDto, new RecordRevisedPatientCreator(), useHL7v3Style );
    }
    
    public static PRPAMT201305UV02Patient convertEhrPatientClientDto2PRPAMT201305UV02Patient ( EhrPatientClientDto clientDto, boolean useHL7v3Style ) throws Exception  {
        // Same as above but for a record-nullified patient (PRPAMT201305UV02).
        return convertEhrPatientClientDto( clientDto, new RecordNullifiedPatientCreator(), useHL7v3Style );
    }
    
    public static PRPAMT201303UV02Patient convertEhrPatientClientDto2PRPAMT201303UV02Patient ( EhrPatientClientDto clientDto, boolean useHL7v3Style ) throws Exception {
        // Same as above but for a duplicates-resolved patient (PRPAMT201303UV02).
        return convertEhrPatientClientDto( clientDto, new DuplicatesResolvedPatientCreator(), useHL7v3Style );
    }
    
    public static <T extends Patient> T convertEhrPatientClientDto ( EhrPatientClientDto ehrPatientClientDto, PatientCreator<T> patientCreator, boolean useHL7v3Style ) throws Exception {
        // Defaults validateOutput to true, so an invalid result raises an exception instead of
        // being returned.
        return convertEhrPatientClientDto( ehrPatientClientDto, patientCreator, useHL7v3Style, true );
    }
    
    /**
     * Fills the creator in a fixed order: identifiers, then names and addresses in the chosen
     * style, then parent names, telecoms and the remaining demographics. It then validates and
     * returns the built patient. A null DTO adds nothing, but validation and getPatient still run
     * on the empty creator.
     */
    public static <T extends Patient> T convertEhrPatientClientDto ( EhrPatientClientDto ehrPatientClientDto, PatientCreator<T> patientCreator, boolean useHL7v3Style, boolean validateOutput ) throws Exception
    {
        if ( ehrPatientClientDto != null ) {
            
            if ( ehrPatientClientDto.getPid() != null )
            {
                // Each PID becomes one patient id. A PID without a domain is still added, with
                // null root and namespace.
                for ( EhrPIDClientDto ehrPIDClientDto : ehrPatientClientDto.getPid() ) {
                    patientCreator.addPatientId( ehrPIDClientDto.getPatientID(),
                            ehrPIDClientDto.getDomain() == null ? null: ehrPIDClientDto.getDomain().getAuthUniversalID(),
                            ehrPIDClientDto.getDomain() == null ? null: ehrPIDClientDto.getDomain().getAuthNamespaceID() );
                }
            }
            
            // The style flag must match how the DTO was filled. Mixed content throws a plain
            // Exception, and by that point the identifiers have already been added to the creator.
            if ( useHL7v3Style ) {
                // The check covers family, given, middle, prefix and suffix of both flat names.
                // Degree and name type code are not part of it.
                if ( ehrPatientClientDto.getFamilyName() != null || ehrPatientClientDto.getGivenName() != null 
                        || ehrPatientClientDto.getMiddleName() != null || ehrPatientClientDto.getNamePrefix() != null || ehrPatientClientDto.getNameSuffix() != null
                        || ehrPatientClientDto.getSecondFamilyName() != null || ehrPatientClientDto.getSecondGivenName() != null || ehrPatientClientDto.getSecondMiddleName() != null || ehrPatientClientDto.getSecondNamePrefix() != null || ehrPatientClientDto.getSecondNameSuffix() != null ) {
                    throw new Exception ( "useHL7v3Style= true, but old NameFields are populated" );
                }
                if ( ehrPatientClientDto.getStreetAddress() != null || ehrPatientClientDto.getCity() != null || ehrPatientClientDto.getState() != null
                        || ehrPatientClientDto.getZip() != null || ehrPatientClientDto.getCountry() != null
                        || ehrPatientClientDto.getSecondStreetAddress() != null || ehrPatientClientDto.getSecondCity() != null || ehrPatientClientDto.getSecondState() != null
                        || ehrPatientClientDto.getSecondZip() != null || ehrPatientClientDto.getSecondCountry() != null ) {
                    throw new Exception ( "useHL7v3Style= true, but old AddressFields are populated" );
                }
                
                // Each structured name becomes one PN, holding an optional valid time, its parts
                // in DTO order and its uses.
                if ( ehrPatientClientDto.getEntityName() != null ) {
                    for ( EntityNameClientDto clEntityName : ehrPatientClientDto.getEntityName() ) {
                        PN name = ObjectFactories.pixmanagerObjectFactory.createPN();
                        // The interval holds high before low in its content list when both are
                        // set; an interval is built only when at least one bound exists.
                        if ( clEntityName.getValidTimeHigh() != null || clEntityName.getValidTimeLow() != null ) {
                            IVLTS validTime = ObjectFactories.pixmanagerObjectFactory.createIVLTS();
                            if ( clEntityName.getValidTimeHigh() != null )
                            {
                                IVXBTS high = new IVXBTS();
                                high.setValue ( clEntityName.getValidTimeHigh() );
                                validTime.getRest().add ( ObjectFactories.pixmanagerObjectFactory.createIVLTSHigh ( high ) );
                            }
                            if ( clEntityName.getValidTimeLow() != null ) {
                                IVXBTS low = new IVXBTS();
                                low.setValue ( clEntityName.getValidTimeLow() );
                                validTime.getRest().add ( ObjectFactories.pixmanagerObjectFactory.createIVLTSLow ( low ) );
                            }
                            // The valid time is added to the name content before any parts, so it
                            // leads the name's content.
                            name.getContent().add ( ObjectFactories.pixmanagerObjectFactory.createENValidTime ( validTime ) );
                        }

                        if ( clEntityName.getEntityNamePart() != null ) {
                            for ( EntityNamePartClientDto clNamePart : clEntityName.getEntityNamePart() )
                            {
                                Object o = null;
                                JAXBElement el = null;
                                // Each part type selects the matching v3 element class and JAXB
                                // wrapper. The raw object is kept in o so that qualifiers can be
                                // attached after the switch.
                                switch( clNamePart.getPartType() ) {
                                case FAM:
                                    EnFamily familyname = new EnFamily();
                                    familyname.setValue ( clNamePart.getData() );
                                    o = familyname;
                                    el = ObjectFactories.pixmanagerObjectFactory.createENFamily ( familyname );
                                    break;
                                    
                                case GIV:
                                    EnGiven givenname = new EnGiven();
                                    givenname.setValue ( clNamePart.getData() );
                                    o = givenname;
                                    el = ObjectFactories.pixmanagerObjectFactory.createENGiven ( givenname );
                                    break;
                                    
                                case PFX:
                                    EnPrefix prefname = new EnPrefix();
                                    prefname.setValue ( clNamePart.getData() );
                                    o = prefname;
                                    el = ObjectFactories.pixmanagerObjectFactory.createENPrefix ( prefname );
                                    break;
                                    
                                case SFX:
                                    EnSuffix sufname = new EnSuffix();
                                    sufname.setValue ( clNamePart.getData() );
                                    o = sufname;
                                    el = ObjectFactories.pixmanagerObjectFactory.createENSuffix ( sufname );
                                    break;
                                    
                                case DEL:
                                    EnDelimiter delname = new EnDelimiter();
                                    delname.setValue ( clNamePart.getData() );
                                    o = delname;
                                    el = ObjectFactories.pixmanagerObjectFactory.createENDelimiter ( delname );
                                    break;
                                }
                                // The raw part is treated as ENXP so its qualifier list can be
                                // extended with the string forms of the DTO qualifiers; parts
                                // without qualifiers get none.
                                if ( clNamePart.getQualifier() != null ) {
                                    ( (ENXP) o ).getQualifier().addAll ( _mapEnum2StrgList ( clNamePart.getQualifier() ) );
                                }
                                // Parts are added in the DTO's order, so names produced inbound
                                // come out grouped by type as FAM, GIV, PFX, SFX, DEL.
                                name.getContent().add ( el );
                            }
                        }
                        
                        if ( clEntityName.getUse() != null ) {
                            // Uses are written as the string forms of the enum constants, the
                            // reverse of _mapEntityNameUse.
                            name.getUse().addAll ( _mapEnum2StrgList ( clEntityName.getUse() ) );
                        }
                        patientCreator.addPersonName ( name );
                    }
                }
                
                // Each structured address becomes one AD, holding an optional valid time, parts in
                // DTO order and uses.
                if ( ehrPatientClientDto.getPostalAddress() != null ) {
                    for ( PostalAddressClientDto clPostalAddress : ehrPatientClientDto.getPostalAddress() ) {
                        AD address = new AD();
                        
                        // Add Valid Time
                        if ( clPostalAddress.getValidTimeHigh() != null || clPostalAddress.getValidTimeLow() != null ) {
                            IVLTS validTime = ObjectFactories.pixmanagerObjectFactory.createIVLTS();
                            if ( clPostalAddress.getValidTimeHigh() != null )
                            {
                                IVXBTS high = new IVXBTS();
                                high.setValue ( clPostalAddress.getValidTimeHigh() );
                                validTime.getRest().add ( ObjectFactories.pixmanagerObjectFactory.createIVLTSHigh ( high ) );
                            }
                            if ( clPostalAddress.getValidTimeLow() != null ) {
                                IVXBTS low = new IVXBTS();
                                low.setValue ( clPostalAddress.getValidTimeLow() );
                                validTime.getRest().add ( ObjectFactories.pixmanagerObjectFactory.createIVLTSLow ( low ) );
                            }
                            address.getContent().add ( ObjectFactories.pixmanagerObjectFactory.createENValidTime ( validTime ) );
                        }
                        
                        // add Address Parts
                        if ( clPostalAddress.getAddressPart() != null ) {
                            for ( AddressPartClientDto clAddressPart : clPostalAddress.getAddressPart() ) {
                                JAXBElement el = null;
                                // Each AddressPartType selects the matching Adxp element and
                                // factory method; these are the same pairs the inbound adPart2Dto
                                // calls use.
                                switch( clAddressPart.getPartType() ) {
                                case ADL:
                                    AdxpAdditionalLocator adl = new AdxpAdditionalLocator();
                                    adl.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADAdditionalLocator ( adl );
                                    break;
                                    
                                case BNS:
                                    AdxpBuildingNumberSuffix bns = new AdxpBuildingNumberSuffix();
                                    bns.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADBuildingNumberSuffix ( bns );
                                    break;
                                    
                                case CAR:
                                    AdxpCareOf car = new AdxpCareOf();
                                    car.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADCareOf ( car );
                                    break;
                                    
                                case CEN:
                                    AdxpCensusTract cen = new AdxpCensusTract();
                                    cen.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADCensusTract ( cen );
                                    break;
                                    
                                case CTY:
                                    AdxpCity cty = new AdxpCity();
                                    cty.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADCity ( cty );
                                    break;
                                    
                                case CNT:
                                    AdxpCountry cnt = new AdxpCountry();
                                    cnt.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADCountry ( cnt );
                                    break;
                                    
                                case CPA:
                                    AdxpCounty cpa = new AdxpCounty();
                                    cpa.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADCounty ( cpa );
                                    break;
                                    
                                case DEL:
                                    AdxpDelimiter del = new AdxpDelimiter();
                                    del.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDelimiter ( del );
                                    break;
                                    
                                case DAL:
                                    AdxpDeliveryAddressLine dal = new AdxpDeliveryAddressLine();
                                    dal.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryAddressLine ( dal );
                                    break;
                                    
                                case DINSTA:
                                    AdxpDeliveryInstallationArea dinsta = new AdxpDeliveryInstallationArea();
                                    dinsta.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryInstallationArea ( dinsta );
                                    break;
                                    
                                case DINSTQ:
                                    AdxpDeliveryInstallationQualifier dinstq = new AdxpDeliveryInstallationQualifier();
                                    dinstq.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryInstallationQualifier ( dinstq );
                                    break;
                                    
                                case DINST:
                                    AdxpDeliveryInstallationType dinst = new AdxpDeliveryInstallationType();
                                    dinst.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryInstallationType ( dinst );
                                    break;
                                    
                                case DMOD:
                                    AdxpDeliveryMode dmod = new AdxpDeliveryMode();
                                    dmod.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryMode ( dmod );
                                    break;
                                    
                                case DMODID:
                                    AdxpDeliveryModeIdentifier dmodid = new AdxpDeliveryModeIdentifier();
                                    dmodid.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDeliveryModeIdentifier ( dmodid );
                                    break;
                                    
                                case DIR:
                                    AdxpDirection dir = new AdxpDirection();
                                    dir.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADDirection ( dir );
                                    break;
                                    
                                case BNR:
                                    AdxpHouseNumber bnr = new AdxpHouseNumber();
                                    bnr.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADHouseNumber ( bnr );
                                    break;
                                    
                                case BNN:
                                    AdxpHouseNumberNumeric bnn = new AdxpHouseNumberNumeric();
                                    bnn.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADHouseNumberNumeric ( bnn );
                                    break;
                                    
                                case ZIP:
                                    AdxpPostalCode zip = new AdxpPostalCode();
                                    zip.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADPostalCode ( zip );
                                    break;
                                    
                                case POB:
                                    AdxpPostBox pob = new AdxpPostBox();
                                    pob.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADPostBox ( pob );
                                    break;
                                    
                                case PRE:
                                    AdxpPrecinct pre = new AdxpPrecinct();
                                    pre.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADPrecinct ( pre );
                                    break;
                                    
                                case STA:
                                    AdxpState sta = new AdxpState();
                                    sta.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADState ( sta );
                                    break;
                                    
                                case SAL:
                                    AdxpStreetAddressLine sal = new AdxpStreetAddressLine();
                                    sal.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADStreetAddressLine ( sal );
                                    break;
                                    
                                case STR:
                                    AdxpStreetName str = new AdxpStreetName();
                                    str.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADStreetName ( str );
                                    break;
                                    
                                case STB:
                                    AdxpStreetNameBase stb = new AdxpStreetNameBase();
                                    stb.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADStreetNameBase ( stb );
                                    break;
                                    
                                case STTYP:
                                    AdxpStreetNameType sttyp = new AdxpStreetNameType();
                                    sttyp.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADStreetNameType ( sttyp );
                                    break;
                                    
                                case UNID:
                                    AdxpUnitID unid = new AdxpUnitID();
                                    unid.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADUnitID ( unid );
                                    break;
                                    
                                case UNIT:
                                    AdxpUnitType unit = new AdxpUnitType();
                                    unit.setValue ( clAddressPart.getData() );
                                    el = ObjectFactories.pixmanagerObjectFactory.createADUnitType ( unit );
                                    break;
                                }
                                
                                // Parts are appended in DTO order, so inbound-produced addresses
                                // keep the fixed part order from mapV3Pat.
                                address.getContent().add ( el );
                            }
                        }
                        
                        // Add Uses ( without check!!! )
                        if ( clPostalAddress.getUse() != null ) {
                            // Uses are written as enum string forms without further filtering; a
                            // DTO can only hold recognised constants anyway.
                            address.getUse().addAll ( _mapEnum2StrgList ( clPostalAddress.getUse() ) );
                        }
                        
                        patientCreator.addPersonAddress ( address );
                    }
                }
                
            }
            else {
                // Flat style rejects any non-null structured list. An empty list counts as
                // populated here, so callers must leave these fields null, not empty.
                if ( ehrPatientClientDto.getEntityName() != null ) {
                    throw new Exception ( "useHL7v3Style= false, but EntityNameis populated" );
                }
                if ( ehrPatientClientDto.getPostalAddress() != null ) {
                    throw new Exception ( "useHL7v3Style= false, but PostalAddress populated" );
                }
                
                // A first name is produced only when family, given, prefix or suffix is set.
                // Middle name or degree alone does not create one.
                if ( ehrPatientClientDto.getFamilyName() != null || ehrPatientClientDto.getGivenName() != null || ehrPatientClientDto.getNamePrefix() != null || ehrPatientClientDto.getNameSuffix() != null ) {
                    // Uses the static configuration, not a per-call one, for degree handling.
                    // Arguments are passed in the order family, given, middle, suffix, prefix,
                    // degree.
                    PN name = (PN) NameCreator.createName( ehrPatientClientDto.getFamilyName(), ehrPatientClientDto.getGivenName(), ehrPatientClientDto.getMiddleName(), ehrPatientClientDto.getNameSuffix(),
                            ehrPatientClientDto.getNamePrefix(), ehrPatientClientDto.getDegree(), null, null, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues(), PN.class );
                    if ( ehrPatientClientDto.getNameTypeCode() != null )
                    {
                        // Reverses the inbound join: "L P" splits into ["L", "P"]. Consecutive
                        // spaces would produce empty use strings.
                        name.getUse().addAll ( Arrays.asList ( ehrPatientClientDto.getNameTypeCode().split ( " " ) ) );
                    }
                    patientCreator.addPersonName ( name );
                }
                
                // Same rule for the second name: family, given, prefix or suffix must be present,
                // and it is always added after the first name.
                if ( ehrPatientClientDto.getSecondFamilyName() != null || ehrPatientClientDto.getSecondGivenName() != null 
                        || ehrPatientClientDto.getSecondNamePrefix() != null || ehrPatientClientDto.getSecondNameSuffix() != null ) {
                    PN name = (PN) NameCreator.createName( ehrPatientClientDto.getSecondFamilyName(), ehrPatientClientDto.getSecondGivenName(), ehrPatientClientDto.getSecondMiddleName(), ehrPatientClientDto.getSecondNameSuffix(),
                            ehrPatientClientDto.getSecondNamePrefix(), ehrPatientClientDto.getSecondDegree(), null, null, mapperConfiguration.isAcademicDegreeAsSuffixQualifierMappingEnabled(), mapperConfiguration.getAcDegreePrefixValues(), PN.class );
                    if ( ehrPatientClientDto.getSecondNameTypeCode() != null )
                    {
                        name.getUse().addAll ( Arrays.asList ( ehrPatientClientDto.getSecondNameTypeCode().split ( " " ) ) );
                    }
                
                    patientCreator.addPersonName ( name );
                }

                // A flat address is added when any of its five fields is set; the missing ones are
                // passed as null.
                if ( ehrPatientClientDto.getStreetAddress() != null || ehrPatientClientDto.getCity() != null || ehrPatientClientDto.getState() != null || ehrPatientClientDto.getZip() != null || ehrPatientClientDto.getCountry() != null ) {
                    patientCreator.addPersonAddress( ehrPatientClientDto.getStreetAddress(), ehrPatientClientDto.getCity(),
                            ehrPatientClientDto.getState(), ehrPatientClientDto.getZip(), ehrPatientClientDto.getCountry() );
                }

                if ( ehrPatientClientDto.getSecondStreetAddress() != null || ehrPatientClientDto.getSecondCity() != null || ehrPatientClientDto.getSecondState() != null ||
                        ehrPatientClientDto.getSecondZip() != null || ehrPatientClientDto.getSecondCountry() != null ) {
                    // The second flat address is added after the first, so their order in the
                    // message matches the DTO's first/second slots.
                    patientCreator.addPersonAddress( ehrPatientClientDto.getSecondStreetAddress(), ehrPatientClientDto.getSecondCity(),
                            ehrPatientClientDto.getSecondState(), ehrPatientClientDto.getSecondZip(), ehrPatientClientDto.getSecondCountry() );
                }
            }

            // Both, old and new Name without changes
            if ( ehrPatientClientDto.getMotherFamilyName() != null || ehrPatientClientDto.getMotherGivenName() != null || ehrPatientClientDto.getMotherNamePrefix() != null || ehrPatientClientDto.getMotherNameSuffix() != null ) {
                // Parent names are written the same way in both styles. The last argument is
                // passed as null, so no parent degree is set. They are added only when family,
                // given, prefix or suffix is present.
                patientCreator.addPersonMotherName( ehrPatientClientDto.getMotherFamilyName(), ehrPatientClientDto.getMotherGivenName(), ehrPatientClientDto.getMotherMiddleName(),ehrPatientClientDto.getMotherNameSuffix(),
                        ehrPatientClientDto.getMotherNamePrefix(), null );
            }
            
            // Both, old and new Name without changes
            if ( ehrPatientClientDto.getFatherFamilyName() != null || ehrPatientClientDto.getFatherGivenName() != null || ehrPatientClientDto.getFatherNamePrefix() != null || ehrPatientClientDto.getFatherNameSuffix() != null ) {
                patientCreator.addPersonFatherName( ehrPatientClientDto.getFatherFamilyName(), ehrPatientClientDto.getFatherGivenName(), ehrPatientClientDto.getFatherMiddleName(), ehrPatientClientDto.getFatherNameSuffix(), 
                        ehrPatientClientDto.getFatherNamePrefix(), null );
            }
            
            if ( ehrPatientClientDto.getBusinessPhone() != null ) {
                patientCreator.addPersonBusinessTelecom( "tel:" + ehrPatientClientDto.getBusinessPhone() );
            }
            if ( ehrPatientClientDto.getEmailBusiness() != null ) {
                patientCreator.addPersonBusinessTelecom( "mailto:" + ehrPatientClientDto.getEmailBusiness() );
            }
            
            if ( ehrPatientClientDto.getHomePhone() != null ) {
                // Home contacts follow the same "tel:" and "mailto:" prefixing as business
                // contacts, after them.
                patientCreator.addPersonHomeTelecom( "tel:" + ehrPatientClientDto.getHomePhone() );
            }
            if ( ehrPatientClientDto.getEmailHome() != null ) {
                patientCreator.addPersonHomeTelecom( "mailto:" + ehrPatientClientDto.getEmailHome() );
            }
            
            if ( ehrPatientClientDto.getSex() != null ) {
                // Set only when present, unlike the boolean indicators below.
                patientCreator.setPersonAdministrativeGender( ehrPatientClientDto.getSex() );
            }
            
            if ( ehrPatientClientDto.getBirthdate() != null ) {
                // The stored birth date string is parsed by CommonTS and passed in its no-offset
                // form.
                patientCreator.setPersonBirthTime( new CommonTS( ehrPatientClientDto.getBirthdate() ).getDateTimeValueNoOffset() );
            }
            
            if ( ehrPatientClientDto.getBirthPlace() != null ) {
                patientCreator.addPersonBirthPlaceCity( ehrPatientClientDto.getBirthPlace() );
            }
            
            // Always set, from the DTO's boolean accessor, so the message carries an explicit
            // multiple-birth indicator even when the DTO holds no value.
            patientCreator.setPersonMultipleBirthInd( ehrPatientClientDto.isMultipleBirthBooleanValue() );
            
            if ( ehrPatientClientDto.getBirthOrder() != null ) {
                patientCreator.setPersonMultipleBirthOrder( ehrPatientClientDto.getBirthOrder() );
            }
            
            // Always set, like the multiple-birth indicator; the deceased time below is added only
            // when present.
            patientCreator.setPersonDeceasedInd( ehrPatientClientDto.isDeathIndicatorBooleanValue() );
            
            if ( ehrPatientClientDto.getDeathdate() != null ) {
                patientCreator.setPersonDeceasedTime( new CommonTS( ehrPatientClientDto.getDeathdate() ).getDateTimeValueNoOffset() );
            }
            
            if ( ehrPatientClientDto.getEthnicGroup() != null ) {
                // Ethnic group, race and citizenship are each added as a single entry, matching
                // the one value read inbound.
                patientCreator.addPersonEthnicGroup( ehrPatientClientDto.getEthnicGroup() );
            }
            
            if ( ehrPatientClientDto.getMaritalStatus() != null ) {
                patientCreator.setPersonMaritalStatus( ehrPatientClientDto.getMaritalStatus() );
            }
            
            if (ehrPatientClientDto.getRace() != null) {
                patientCreator.addPersonRace( ehrPatientClientDto.getRace() );
            }

            if (ehrPatientClientDto.getReligion() != null) {
                patientCreator.setPersonReligion( ehrPatientClientDto.getReligion() );
            }
            
            if ( ehrPatientClientDto.getCitizenship() != null ) {
                patientCreator.addPersonCitizenship( ehrPatientClientDto.getCitizenship() );
            }
            
            if ( ehrPatientClientDto.getNationality() != null ) {
                // Written as a membership under code "NAT", the same code used when reading
                // nationality back.
                patientCreator.addPersonMembership( ehrPatientClientDto.getNationality(), "NAT" );
            }
            
            if ( ehrPatientClientDto.getLanguage() != null ) {
                patientCreator.addPersonLanguage( ehrPatientClientDto.getLanguage() );
            }
            
            
            // Only the code of the CE is filled; it holds the v3 VIP code derived from the
            // indicator name.
            if ( ehrPatientClientDto.getProtectionIndicator() != null ) {
                CE protectionIndicator = new CE();
                protectionIndicator.setCode  ( _mapProtectionIndicator2VIPCode ( ehrPatientClientDto.getProtectionIndicator() ) );
                patientCreator.setPatientVIPCode ( protectionIndicator );
            }
            
            if ( ehrPatientClientDto.getBase64Photo() != null ) {
                patientCreator.setPersonPhoto( ehrPatientClientDto.getBase64Photo() );
            }
        }
        
        // Validation of the Patient
        if ( validateOutput && !patientCreator.validate() ) 
            throw new Exception("Patient is not Valid!");
        // Validation runs even for a null DTO. With validateOutput off, the patient is returned
        // whatever its state.
        return patientCreator.getPatient();
    }
    
    /**
     * Looks up the constant by exact name through Enum.valueOf, which throws
     * IllegalArgumentException for an unknown name, and returns its v3 code. Null returns null.
     */
    private static String _mapProtectionIndicator2VIPCode ( String v2 )
    {
        if ( v2 == null ) {
            return null;
        }
        return ProtectionIndicator.valueOf( v2 ).getV3Code();
    }
    
    /**
     * Reverse of the mapping above: finds the constant by its v3 code and returns the constant's
     * name, so a known value survives a round trip unchanged.
     */
    private static String _mapVIPCode2ProtectionIndicator ( String v3 ) throws Exception
    {
        if ( v3 == null ) {
            return null;
        }
        return ProtectionIndicator.valueOfV3Code ( v3 ).name();
    }
    
    
    /**
     * Null or empty input returns null, not an empty list. Otherwise the result keeps input order,
     * and null elements become null entries.
     */
    public static List <com.lanbelor.ehr.base.common.patient.AcknowledgementDetail> mapAcknowledgementDetail ( List <AcknowledgementDetail> ackDetails )
    {
        if ( ackDetails == null || ackDetails.size() == 0 )
        {
            return null;
        }
        ArrayList <com.lanbelor.ehr.base.common.patient.AcknowledgementDetail> ads = new ArrayList <com.lanbelor.ehr.base.common.patient.AcknowledgementDetail>();
        for ( AcknowledgementDetail ackDetail : ackDetails )
        {
            ads.add ( mapAcknowledgementDetail( ackDetail ) );
        }
        return ads;
    }
    
    /**
     * Code and display name are copied only when a detail code exists. The type code is converted
     * by string concatenation, so a null type code becomes the text "null". Location and text are
     * copied as they are.
     */
    public static com.lanbelor.ehr.base.common.patient.AcknowledgementDetail mapAcknowledgementDetail ( AcknowledgementDetail ackDetail )
    {
        if ( ackDetail == null )
        {
            return null;
        }
        
        com.lanbelor.ehr.base.common.patient.AcknowledgementDetail ad = new com.lanbelor.ehr.base.common.patient.AcknowledgementDetail();
        if ( ackDetail.getDetailCode() != null )
        {
            ad.setCode ( ackDetail.getDetailCode().getCode() );
            ad.setCodeDisplayName ( ackDetail.getDetailCode().getDisplayName() );
        }
        ad.setTypeCode ( "" + ackDetail.getDetailTypeCode() );
        ad.setLocation ( ackDetail.getDetailLocation() );
        ad.setText ( ackDetail.getDetailText() );
        return ad;
    }
}
