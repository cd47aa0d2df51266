/*
 * Turns each repetition of an address field into a FHIR Address, using components 1, 3, 4, 5 and 6
 * to create it and component 7 for its use code.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.dstu3.datatype.AddressCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.hl7.fhir.dstu3.model.Address;

public class AddressExtractor {
    public static List<Address> extractAddress(Segment seg, int addressIndex) throws HL7Exception {
        List<Address> addresses = new ArrayList<>();
        // Always returns a list; a field with no repetitions gives an empty one.
        for (int i = 0; i < seg.getField(addressIndex).length; i++) {
            Address addr = AddressCreator.createAddress(Terser.get(seg, addressIndex, i, 1, 1),
                    Terser.get(seg, addressIndex, i, 3, 1),
                    Terser.get(seg, addressIndex, i, 4, 1),
                    Terser.get(seg, addressIndex, i, 5, 1),
                    Terser.get(seg, addressIndex, i, 6, 1),
                    null);
            // A null result from AddressCreator drops that repetition.
            if (addr != null) {
                if (Terser.get(seg, addressIndex, i, 7, 1) != null) {
                    // Component 7 is split on spaces and a token found in ADDRESS_USE_MAPPING sets
                    // the use; for example "X H" gives HOME, while a value with no mapped token
                    // leaves use unset.
                    Stream.of(Terser.get(seg, addressIndex, i, 7, 1).trim().split(" "))
                            .map(CodeMapping.ADDRESS_USE_MAPPING::get)
                            .filter(Objects::nonNull)
                            .findAny()
                            .ifPresent(addr::setUse);
                }
                addresses.add(addr);
            }
        }
        return addresses;
    }
}
