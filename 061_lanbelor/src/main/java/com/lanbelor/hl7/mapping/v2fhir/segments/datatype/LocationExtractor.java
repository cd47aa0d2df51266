/*
 * Converts one repetition of an HL7 v2 person location field into a FHIR Location. Components 7,
 * 1, 8, 2 and 3 each become a named Location level (building, wing, level, room, bed), chained
 * through partOf, and the most specific level present is returned. That result then takes the
 * managing organization, type, description and identifier from components 4, 6, 9 and 10. It is
 * returned as null when nothing was filled.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Location;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.V3RoleCode;

public class LocationExtractor {

    private static final String LOCATION_PHYSICAL_TYPE_SYSTEM = "http://hl7.org/fhir/location-physical-type";
    /**
     * Maps the type code in component 6 to a V3 role code; unlisted codes leave the type
     * unchanged.
     */
    private static Hashtable<String, V3RoleCode> personLocationTypeMapping = new Hashtable<>();

    static {
        personLocationTypeMapping.put("C", V3RoleCode.OF);
        personLocationTypeMapping.put("N", V3RoleCode.HU);
        personLocationTypeMapping.put("H", V3RoleCode.PTRES);
        personLocationTypeMapping.put("S", V3RoleCode.NCCF);
    }

    /**
     * PL - person location
     */
    public static Location extractLocation(Segment seg, int index, int repetition) throws HL7Exception {
        Location ret = null;

        Location buildingLocation = createLocation(extractLocationBuilding(seg, index, repetition),
                "bu",
                LOCATION_PHYSICAL_TYPE_SYSTEM,
                "Building");

        Location wingLocation = createLocation(extractLocationWing(seg, index, repetition),
                "wi",
                LOCATION_PHYSICAL_TYPE_SYSTEM,
                "Wing");

        Location floorLocation = createLocation(extractLocationFloor(seg, index, repetition),
                "lvl",
                LOCATION_PHYSICAL_TYPE_SYSTEM,
                "Level");

        Location roomLocation = createLocation(extractLocationRoom(seg, index, repetition),
                "ro",
                LOCATION_PHYSICAL_TYPE_SYSTEM,
                "Room");

        Location bedLocation = createLocation(extractLocationBed(seg, index, repetition),
                "bd",
                LOCATION_PHYSICAL_TYPE_SYSTEM,
                "Bed");

        // Link each present location to the next larger present one (bed -> room -> floor -> wing -> building)
        List<Location> locations = Arrays.asList(bedLocation, roomLocation, floorLocation, wingLocation, buildingLocation);
        // Each present level points to the nearest larger present one, skipping gaps. For example,
        // with only bed and wing given, the bed becomes part of the wing and the wing links to
        // nothing. Building is last and never a child, hence the bound of size minus one.
        for (int i = 0; i < locations.size() - 1; i++) {
            if (locations.get(i) != null) {
                for (int j = i + 1; j < locations.size(); j++) {
                    if (locations.get(j) != null) {
                        locations.get(i).setPartOf(new Reference(locations.get(j)));
                        break;
                    }
                }
            }
        }
        // The first non-null entry is the most specific level present, and larger levels are
        // reached through partOf. With no level present, a fresh Location still receives the
        // remaining components.
        ret = locations.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if (ret == null) {
            ret = new Location();
        }

        // Either subcomponent of component 4 is enough. The Organization is held in the Reference
        // as a resource object, with subcomponent 2 as identifier system and subcomponent 1 as
        // value.
        if (Terser.get(seg, index, repetition, 4, 1) != null || Terser.get(seg, index, repetition, 4, 2) != null) {
            Organization organization = new Organization();
            organization.addIdentifier(new Identifier().setSystem(Terser.get(seg, index, repetition, 4, 2)).setValue(Terser.get(seg, index, repetition, 4, 1)));
            ret.setManagingOrganization(new Reference(organization));
        }

        if (Terser.get(seg, index, repetition, 6, 1) != null) {
            // A mapped code replaces the whole type list, including the coding createLocation set;
            // an unmapped code changes nothing.
            V3RoleCode code = personLocationTypeMapping.get(Terser.get(seg, index, repetition, 6, 1));
            if (code != null) {
                ret.setType(Arrays.asList(new CodeableConcept().addCoding(new Coding(code.getSystem(), code.toCode(), code.getDisplay()))));
            }
        }

        if (Terser.get(seg, index, repetition, 9, 1) != null) {
            ret.setDescription(Terser.get(seg, index, repetition, 9, 1));
        }

        // The identifier comes from subcomponents 3 and 1 of component 10. If that yields null, an
        // identifier carrying only subcomponent 2 of component 4 as its system, without any
        // urn:oid: prefix, is tried.
        Identifier locationId = IdentifierCreator.createIdentifier(Terser.get(seg, index, repetition, 10, 3), Terser.get(seg, index, repetition, 10, 1));
        if (locationId == null && Terser.get(seg, index, repetition, 4, 2) != null) {
            locationId = IdentifierCreator.createIdentifier(Terser.get(seg, index, repetition, 4, 2), null);
        }
        if (locationId != null) {
            ret.getIdentifier().add(locationId);
        }

        // isEmpty is true only when no element was set, so a repetition without usable components
        // yields null.
        if (ret.isEmpty()) {
            ret = null;
        }
        return ret;
    }

    /**
     * Returns null for an absent value, so that level drops out of the chain. Every level gets the
     * same HU role-code type and is told apart only by its physical type coding.
     */
    private static Location createLocation(String value, String code, String system, String display) {
        Location ret = null;
        if (value != null) {
            ret = new Location();
            ret.setType(Arrays.asList(new CodeableConcept().addCoding(new Coding(V3RoleCode.HU.getSystem(), V3RoleCode.HU.toCode(), V3RoleCode.HU.getDisplay()))));
            ret.setName(value);
            ret.getPhysicalType().addCoding(new Coding(system, code, display));
        }
        return ret;
    }


    /**
     * Each accessor reads subcomponent 1 of one fixed component: 1 wing, 2 room, 3 bed, 7
     * building, 8 floor.
     */
    public static String extractLocationWing(Segment seg, int index, int repetition) throws HL7Exception {
        return Terser.get(seg, index, repetition, 1, 1);
    }

    public static String extractLocationRoom(Segment seg, int index, int repetition) throws HL7Exception {
        return Terser.get(seg, index, repetition, 2, 1);
    }

    public static String extractLocationBed(Segment seg, int index, int repetition) throws HL7Exception {
        return Terser.get(seg, index, repetition, 3, 1);
    }


    public static String extractLocationBuilding(Segment seg, int index, int repetition) throws HL7Exception {
        return Terser.get(seg, index, repetition, 7, 1);
    }

    public static String extractLocationFloor(Segment seg, int index, int repetition) throws HL7Exception {
        return Terser.get(seg, index, repetition, 8, 1);
    }
}
