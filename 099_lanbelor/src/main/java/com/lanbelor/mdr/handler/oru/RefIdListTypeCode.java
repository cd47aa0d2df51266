/*
 * Lists the reference-ID kinds the ORU builder places into HL7 fields, each paired with the URN
 * code that identifies it.
 */
package com.lanbelor.mdr.handler.oru;

import java.util.stream.Stream;

public enum RefIdListTypeCode {
    SENDING_FACILITY("urn:ts-noebis:sendingFacility"),
    EMS_FALL_ID("urn:ems:fallid"),
    EMS_ORDER("urn:ihe:iti:xds:2013:order"),
    ENCOUNTER_ID("urn:ihe:iti:xds:2015:encounterId"),
    VISIT_NUMBER("urn:ts-noebis:visitNumber"),
    PFLEGE_OE("urn:ts-noebis:pflege-OE"),
    FACH_OE("urn:ts-noebis:fach-OE"),
    DOK_OE("urn:ts-noebis:dok-OE"),
    OWN_DOC_SETID("urn:elga:iti:xds:2014:ownDocument_setId"),
    FOLDER("urn:ts-noebis:folder");

    String code;

    RefIdListTypeCode(String code){
        this.code = code;
    }

    /**
     * Case-insensitive lookup by URN code; returns null when no constant matches, including for a
     * null code.
     */
    public static RefIdListTypeCode forCode(String code){
        return Stream.of(RefIdListTypeCode.values())
                .filter(x -> x.code.equalsIgnoreCase(code))
                .findAny()
                .orElse(null);
    }
}
