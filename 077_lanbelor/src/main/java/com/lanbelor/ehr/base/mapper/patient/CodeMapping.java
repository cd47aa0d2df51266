package com.lanbelor.ehr.base.mapper.patient;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.HumanName;

/**
 * 编码转换器
 * Code mapping.
 */
public class CodeMapping {

    /**
     * Each map pairs a source code string one-to-one with a FHIR R4 enum value, and inverse()
     * gives the reverse lookup. Lookups are case-sensitive and return null for an unmapped code.
     */
    public  static BiMap<String,Address.AddressUse> ADDRESS_USE_MAPPING =  HashBiMap.create();

    /**
     * The same code can mean different things in different maps, such as "M" for gender MALE and
     * name MAIDEN, so always use the map for the field being converted.
     */
    public  static BiMap<String, ContactPoint.ContactPointUse> TELECOM_USE_MAPPING =  HashBiMap.create();

    public  static  BiMap<String,  HumanName.NameUse> NAME_USE_MAPPING =  HashBiMap.create();

    /**
     * BiMap.put throws IllegalArgumentException when the value is already bound to another key, so
     * adding a second code for an existing enum value fails class initialisation.
     */
    public  static  BiMap<String, Enumerations.AdministrativeGender> GENDER_MAPPING =  HashBiMap.create();

    /**
     * Scheme keys are lowercase, unlike the uppercase use codes, so "MAILTO" finds nothing.
     */
    public  static BiMap<String, ContactPoint.ContactPointSystem>  TELECOM_SCHEME_MAPPING =  HashBiMap.create();


    static {

        /**
         * <CODE>M</CODE> Male
         */
        GENDER_MAPPING.put("M", Enumerations.AdministrativeGender.MALE);
        /**
         * <CODE>F</CODE> Female
         */
        GENDER_MAPPING.put("F", Enumerations.AdministrativeGender.FEMALE);

        /**
         * <CODE>U</CODE> Unknown
         */
        GENDER_MAPPING.put("U", Enumerations.AdministrativeGender.UNKNOWN);

        /**
         * <code>L</code> A name that is assigned to a person by a government, and/or used to calculate identifiers for them.
         */
        NAME_USE_MAPPING.put("L", HumanName.NameUse.OFFICIAL);

        /**
         * <code>P</code> Nickname
         */
        NAME_USE_MAPPING.put("P", HumanName.NameUse.NICKNAME);

        /**
         * <code>C</code> Usual name
         */
        NAME_USE_MAPPING.put("C", HumanName.NameUse.USUAL);

        /**
         * <code>T</code> A temporary name. Name.period can provide more detailed information. This may also be used for temporary names assigned at birth or in emergency situations.
         */
        NAME_USE_MAPPING.put("T", HumanName.NameUse.TEMP);

        /**
         * <code>ANON</code> A name assigned to an individual for the purposes of de-identified presentation of their affiliation with some process.
         */
        NAME_USE_MAPPING.put("ANON", HumanName.NameUse.ANONYMOUS);

        /**
         * <code>OLD</code> This name is no longer in use. Name.period can provide more detailed information
         */
        NAME_USE_MAPPING.put("OLD", HumanName.NameUse.OLD);

        /**
         * <code>M</code> Name used prior to marriage.
         */
        NAME_USE_MAPPING.put("M", HumanName.NameUse.MAIDEN);

        // Work is "WP" for addresses but "DIR" for telecom use, because the maps do not share key
        // sets.
        ADDRESS_USE_MAPPING.put("H", Address.AddressUse.HOME);
        ADDRESS_USE_MAPPING.put("WP", Address.AddressUse.WORK);

        ADDRESS_USE_MAPPING.put("TMP", Address.AddressUse.TEMP);

        ADDRESS_USE_MAPPING.put("OLD", Address.AddressUse.OLD);

        /**
         * <code>H</code> Home
         */
        TELECOM_USE_MAPPING.put("H", ContactPoint.ContactPointUse.HOME);

        /**
         * <code>DIR</code> Work
         */
        TELECOM_USE_MAPPING.put("DIR", ContactPoint.ContactPointUse.WORK);
        /**
         * <code>TMP</code> temporary
         */
        TELECOM_USE_MAPPING.put("TMP", ContactPoint.ContactPointUse.TEMP);
        /**
         * <code>OLD</code> Old contact point
         */
        TELECOM_USE_MAPPING.put("OLD", ContactPoint.ContactPointUse.OLD);
        /**
         * <code>MC</code> mobile
         */
        TELECOM_USE_MAPPING.put("MC", ContactPoint.ContactPointUse.MOBILE);

        /**
         * <code>mailto</code>
         */
        TELECOM_SCHEME_MAPPING.put("mailto", ContactPoint.ContactPointSystem.EMAIL);

        /**
         * <code>tel</code>
         */
        TELECOM_SCHEME_MAPPING.put("tel", ContactPoint.ContactPointSystem.PHONE);

        /**
         * <code>fax</code>
         */
        TELECOM_SCHEME_MAPPING.put("fax", ContactPoint.ContactPointSystem.FAX);

        /**
         * <code>http</code>
         */
        TELECOM_SCHEME_MAPPING.put("http", ContactPoint.ContactPointSystem.URL);

    }

}
