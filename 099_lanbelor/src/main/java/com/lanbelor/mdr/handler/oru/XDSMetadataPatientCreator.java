/*
 * Turns the patient data in an XDS document's metadata into an HL7 v3 patient. The
 * sourcePatientInfo entries are parsed into PID field values keyed by field number, and the
 * sourcePatientId is added as a repetition of PID-3. These values are written into the PID segment
 * of an empty v2.5 ADT_A01. PIDConverter then maps that segment through a
 * RecordAddedPatientCreator, and the resulting patient's id list is cut down to one entry per root
 * and extension.
 */
package com.lanbelor.mdr.handler.oru;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.message.ADT_A01;
import ca.uhn.hl7v2.model.v25.segment.PID;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.mapping.v2v3.segments.PIDConverter;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.susi.hl7.v2.util.V2TerserUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class XDSMetadataPatientCreator {

    public static PRPAMT201301UV02Patient createPatient(XdsDoc doc, STL stl) throws Exception {
        stl.info(CommandUtils.currentTime() + ": Extracting Patient Info/Ids from the XDS Metadata");
        List<String> patientInfo = (List<String>)XdsDoc.T_SourcePatientInfo.getXValue(doc).value();
        Hashtable<Integer, String> patientAttributes = extractKeyValuePairs(patientInfo);
        String patientId = (String) XdsDoc.T_SourcePatientId.getXValue(doc).value();
        if (patientId != null) {
            // An existing PID-3 of "A" and a patientId of "B" give "A~B", with "~" as the v2
            // repetition separator.
            if (patientAttributes.containsKey(3)) {
                patientAttributes.put(3, (patientAttributes.get(3) + "~" + patientId));
            } else {
                patientAttributes.put(3, patientId);
            }
        }
        stl.info(CommandUtils.currentTime() + ": The following Attributes were extracted: " + patientAttributes);
        stl.info(CommandUtils.currentTime() + ": Creating a v3 Patient out of the attributes!");
        PRPAMT201301UV02Patient patient = createPatient(patientAttributes);
        stl.info(CommandUtils.currentTime() + ": Removing Id Duplicates!");
        // The patient's own id list is cleared and refilled, so the deduplicated ids replace the
        // originals in place.
        List<II> patientIDs = removeDuplicates(patient.getId());
        patient.getId().clear();
        patient.getId().addAll(patientIDs);
        return patient;
    }
    private static PRPAMT201301UV02Patient createPatient(Hashtable<Integer, String> patientAttributes) throws HL7Exception, MappingException {
        PRPAMT201301UV02Patient ret = null;
        if (patientAttributes != null) {
            RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
            ADT_A01 feed = new ADT_A01();
            // MSH-1 and MSH-2 get the standard field separator and encoding characters, so the
            // message's delimiters are defined before the PID fields are set and converted.
            Terser.set(feed.getMSH(), 1, 0, 1, 1, "|");
            Terser.set(feed.getMSH(), 2, 0, 1, 1, "^~\\&");
            PID pid = feed.getPID();
            // Each key is a PID field number. Hashtable order is unspecified, but each field is
            // set on its own, so order does not affect the result.
            for (Integer index : patientAttributes.keySet()) {
               V2TerserUtil.setField(pid, index, patientAttributes.get(index));
            }
           PIDConverter.convertPID(pid, patientCreator, AbstractMapper.getDefaultMapperConfiguration());
            ret = (PRPAMT201301UV02Patient)patientCreator.getPatient();
        }
        return ret;
    }
    /**
     * Repeated field numbers are joined with "~": the entries "PID-5|X" and "PID-5|Y" give 5 ->
     * "X~Y". Null entries are skipped, and a null list gives an empty table.
     */
    private static Hashtable<Integer, String> extractKeyValuePairs(List<String> patientInfo) {
        Hashtable<Integer, String> ret = new Hashtable<Integer, String>();

        if (patientInfo != null) {
            for (String string : patientInfo) {
                if (string != null) {
                    // Entries look like "PID-<field>|<value>"
                    String keyValue = string.substring(4);
                    // substring(4) drops the "PID-" prefix. An entry without "|" makes indexOf
                    // return -1 so substring throws, and a non-numeric field number makes parseInt
                    // throw; either exception ends createPatient.
                    String key = keyValue.substring(0, keyValue.indexOf("|"));
                    String value = keyValue.substring(keyValue.indexOf("|") + 1, keyValue.length());
                    Integer field = Integer.parseInt(key);
                    ret.put(field, ret.containsKey(field) ? (ret.get(field) + "~" + value) : value) ;
                }
            }
        }
        return ret;
    }
    private static List<II> removeDuplicates(List<? extends II> ids) {
        List<II> ret = null;
        if (ids != null) {
            ret = new ArrayList<II>();
            for (II id : ids) {
                if (id != null) {
                    // This linear search keeps the first id of each equal group in its original
                    // order, and null ids are dropped.
                    if (!(ret.stream().filter(x -> equals(x, id)).findAny().isPresent())) {
                        ret.add(id);
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Two ids count as equal when they share class, root and extension; any other properties are
     * ignored. obj1 is never null here, because only non-null ids enter ret.
     */
    private static boolean equals(II obj1, II obj2) {
        if (obj1 == obj2) return true;
        if (obj2 == null) return false;
        if (obj1.getClass() != obj2.getClass()) return false;
        return Objects.equals(obj1.getExtension(), obj2.getExtension()) && Objects.equals(obj1.getRoot(), obj2.getRoot());
    }
}
