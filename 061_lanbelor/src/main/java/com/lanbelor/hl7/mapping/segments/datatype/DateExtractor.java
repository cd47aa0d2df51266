/*
 * Wraps HL7 v2 date strings as FHIR date types by passing the raw text through
 * BasicDataTypeConverter.convertHL7Date. Each method returns null when the source value is null,
 * so callers can set elements directly without checking.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.BasicDataTypeConverter;

import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.DateType;

public class DateExtractor {

    /**
     * Reads component 1, subcomponent 1 of the repetition and yields a date-only DateType.
     */
    public static DateType extractDate(Segment seg, int index, int repetition) throws HL7Exception {
        DateType ret = null;
        if (Terser.get(seg, index, repetition, 1, 1) != null) {
            ret = new DateType(BasicDataTypeConverter.convertHL7Date(Terser.get(seg, index, repetition, 1, 1)));
        }
        return ret;
    }

    public static DateTimeType extractDateTime(Segment seg, int index, int repetition) throws HL7Exception {
        DateTimeType ret = null;
        if (Terser.get(seg, index, repetition, 1, 1) != null) {
            ret = new DateTimeType(BasicDataTypeConverter.convertHL7Date(Terser.get(seg, index, repetition, 1, 1)));
        }
        return ret;
    }

    /**
     * Reads a chosen component rather than component 1, so a range field can give its start and
     * end separately, as SPM-17 components 1 and 2 do.
     */
    public static DateTimeType extractSubDateTime(Segment seg, int fieldIndex, int componentIndex, int repetition) throws HL7Exception {
        DateTimeType ret = null;
        if (Terser.get(seg, fieldIndex, repetition, componentIndex, 1) != null) {
            ret = new DateTimeType(BasicDataTypeConverter.convertHL7Date(Terser.get(seg, fieldIndex, repetition, componentIndex, 1)));
        }
        return ret;
    }
}
