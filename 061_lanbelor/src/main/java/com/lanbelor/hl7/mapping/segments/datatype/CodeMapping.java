package com.lanbelor.hl7.mapping.segments.datatype;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.HumanName;

/**
 * These are lookup tables from HL7 v2 codes to FHIR STU3 enumerations. Each BiMap rejects a second
 * key for a value already present with IllegalArgumentException. So every FHIR value may appear
 * only once per table, which keeps inverse() usable for reverse lookup. The maps are public,
 * mutable and shared by every caller.
 */
public class CodeMapping {

    public static BiMap<String, Address.AddressUse> ADDRESS_USE_MAPPING = HashBiMap.create(); //address-use

    public static BiMap<String, HumanName.NameUse> NAME_USE_MAPPING = HashBiMap.create(); //name-use

    public static BiMap<String, Enumerations.AdministrativeGender> GENDER_MAPPING = HashBiMap.create(); //administrative-gender

    static {
        // The field initializers above run before both static blocks, so every map exists when
        // these puts execute.
        GENDER_MAPPING.put("M", Enumerations.AdministrativeGender.MALE);
        GENDER_MAPPING.put("F", Enumerations.AdministrativeGender.FEMALE);
        GENDER_MAPPING.put("A", Enumerations.AdministrativeGender.OTHER);
        GENDER_MAPPING.put("U", Enumerations.AdministrativeGender.UNKNOWN);
    }

    static{
        NAME_USE_MAPPING.put("L", HumanName.NameUse.OFFICIAL);
        NAME_USE_MAPPING.put("N", HumanName.NameUse.NICKNAME);
        NAME_USE_MAPPING.put("D", HumanName.NameUse.USUAL);
        NAME_USE_MAPPING.put("TEMP", HumanName.NameUse.TEMP);
        NAME_USE_MAPPING.put("S", HumanName.NameUse.ANONYMOUS);
        NAME_USE_MAPPING.put("NOUSE", HumanName.NameUse.OLD);
        NAME_USE_MAPPING.put("M", HumanName.NameUse.MAIDEN);


        //http://hl7.org/fhir/ValueSet/address-use
        ADDRESS_USE_MAPPING.put("H", Address.AddressUse.HOME);
        ADDRESS_USE_MAPPING.put("O", Address.AddressUse.WORK);
        ADDRESS_USE_MAPPING.put("C", Address.AddressUse.TEMP);
        ADDRESS_USE_MAPPING.put("BA", Address.AddressUse.OLD); //BA: Bad Address.
    }
}
