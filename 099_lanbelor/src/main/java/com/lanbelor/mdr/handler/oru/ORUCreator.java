/*
 * Builds an HL7 v2 ORU^R01 result message that points to an XDS document entry and carries its
 * metadata. createORUMessage asks the superclass for an empty message of the ORU_R01 structure and
 * derives the reference-ID map from the document once. It then fills the first MSH, PID, PV1, OBR
 * and OBX segments in that order, passing the same map to PV1, OBR and OBX. The private setters
 * write through Terser by field, repetition, component and subcomponent, so those four numbers fix
 * each value's HL7 position. The status code chosen on entry is shared by OBR-25 and OBX-11.
 */
package com.lanbelor.mdr.handler.oru;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.mdr.handler.hl7.HL7v2MessageCreator;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Element;

public class ORUCreator extends HL7v2MessageCreator {

    /**
     * Tag for the string slot "urn:ts-noebis:FUCO"; setPV1 copies its value into component 10 of
     * PV1-3.
     */
    private static final XdsTagString T_FUCO = new XdsTagString("urn:ts-noebis:FUCO", "urn:ts-noebis:FUCO", XdsTagReaderFac.getTagReaderSlot());

    /**
     * Fixed table from MIME type to short document format code, filled once in the static block.
     */
    private static final Hashtable<String, String> MIME_TYPE_TO_DOCUMENT_FORMAT_MAPPING = new Hashtable<String, String>();

    static {
        MIME_TYPE_TO_DOCUMENT_FORMAT_MAPPING.put("application/xxxx", "PPF");
        MIME_TYPE_TO_DOCUMENT_FORMAT_MAPPING.put("application/dicom", "DCM");
        MIME_TYPE_TO_DOCUMENT_FORMAT_MAPPING.put("application/kdpo", "MP");
        MIME_TYPE_TO_DOCUMENT_FORMAT_MAPPING.put("application/yyyy", "OT");
    }

    /**
     * Organization identifiers: setOBX writes the short unique-ID part into OBX-5.3 only when the
     * document's sending facility is in this list, so it must be non-null whenever a sending
     * facility is present.
     */
    private List<String> targetOrganizations = null;

    public ORUCreator(IIResource senderDevice, IIResource senderOrganization, String svnrDomain, String version, String charset, List<String> targetOrganizations) {
        super(new HL7MessageIdentification("ORU", "R01", "ORU_R01"), senderDevice, senderOrganization, svnrDomain, charset, version);
        this.targetOrganizations = targetOrganizations;
    }

    public Message createORUMessage(XdsDoc doc, Patient patient, DocumentStatus documentStatus, List<String> sourceDomains, IIResource receiverDevice, IIResource receiverOrganization, IIResource subscriberSenderDevice, IIResource subscriberSenderOrganization) throws Exception {
        // Rejects a null document, a null source domain list or a null inherited ssnDomain;
        // patient and receivers are passed on without a check here.
        if (doc == null || sourceDomains == null || ssnDomain == null) {
            throw new IllegalArgumentException("Document and Domain configurations should both non-null!");
        }
        Message ret = createMessage(messageIdentification.getMessageStructure());

        // A null status falls back to Final, so OBR-25 and OBX-11 always get a code.
        String documentStatusCode = (documentStatus != null) ? documentStatus.code : DocumentStatus.Final.code;

        // Built once so that the PV1, OBR and OBX setters all read the same reference IDs.
        Map<RefIdListTypeCode, Set<String>> refIdListMap = XdsDocumentUtils.getRefIdListMap(doc);

        final SegmentFinder segmentFinder = new SegmentFinder(ret);
        // A subscriber sender device or organization, when given, replaces the configured one in
        // MSH; each is chosen on its own, so one can be overridden while the other keeps the
        // default.
        setMSH(segmentFinder.findSegment("MSH", 0), receiverDevice, receiverOrganization, subscriberSenderDevice != null ? subscriberSenderDevice : senderDevice, subscriberSenderOrganization != null ? subscriberSenderOrganization : senderOrganization);
        setPID(segmentFinder.findSegment("PID", 0), patient, sourceDomains);
        setPV1(segmentFinder.findSegment("PV1", 0), doc, refIdListMap);
        setOBR(segmentFinder.findSegment("OBR", 0), doc, documentStatusCode, refIdListMap);

        setOBX(segmentFinder.findSegment("OBX", 0), doc, documentStatusCode, targetOrganizations, refIdListMap);

        return ret;
    }

    private static void setOBR(Segment obr, XdsDoc doc, String documentStatusCode, Map<RefIdListTypeCode, Set<String>> refIdListMap) throws Exception {
        if (obr == null || doc == null) {
            throw new IllegalArgumentException("Document and Segment should both NON null!");
        }

        // OWN_DOC_SETID
        setRefIDValue(obr, 3, 0, 1, 1, refIdListMap, RefIdListTypeCode.OWN_DOC_SETID);

        // Title/name the document itself
        Terser.set(obr, 4, 0, 2, 1, (String) ((XdsValueString) XdsDoc.T_Name.getXValue(doc)).value());
        // DateTime ServiceStartTime
        Terser.set(obr, 7, 0, 1, 1, getDateValue(XdsDoc.T_ServiceStartTime, doc));

        Terser.set(obr, 22, 0, 1, 1, getDateValue(XdsDoc.T_CreationTime, doc));

        // possible result status values:
        //'F' => Final results; Can only be changed with a corrected or amended result.
        //'R' => Results stored; not yet verified
        //'P' => Preliminary: A verified early result is available, final results not yet obtained.
        //'C' => Record coming over is a corrected result
        //'X' => Results cannot be obtained for this observation
        Terser.set(obr, 25, 0, 1, 1, documentStatusCode);

        // LegalAuthenticator
        XdsValueStringList legalAuthenticator = ((XdsValueStringList) XdsDoc.T_LegalAuthenticator.read(doc, false));
        // Only the first legal authenticator is used; its "^"-separated parts become subcomponents
        // of OBR-32 component 1, e.g. "123^Doe^John" gives 1 "123", 2 "Doe", 3 "John".
        if (legalAuthenticator != null && legalAuthenticator.value() != null && ((List) legalAuthenticator.value()).size() > 0) {
            String[] components = ((String) ((List) legalAuthenticator.value()).get(0)).split("\\^");
            for (int i = 0; i < components.length; i++) {
                Terser.set(obr, 32, 0, 1, i + 1, components[i]);
            }
        }


        // Slots (only those with a prefix of "slot.sap." will be added)
        @SuppressWarnings("unchecked")
        XdsValueObj<List<XdsValueStringList>> allSlotsObject = ((XdsValueObj<List<XdsValueStringList>>) XdsDoc.T_ALL_Slots.read(doc, false));
        if (allSlotsObject != null) {
            List<XdsValueStringList> allSlots = (List<XdsValueStringList>) allSlotsObject.value();
            if (allSlots != null) {
                // The counter runs across all slots, so every value of every matching slot gets
                // its own OBR-39 repetition: slot.sap.a with [x, y] and slot.sap.b with [z] give 0
                // = a/x, 1 = a/y, 2 = b/z.
                int repetition = 0;
                for (XdsValueStringList slot : allSlots) {
                    Element slote = (Element) slot.getXmlRef();
                    String name = slote.getAttribute("name");
                    if (!name.startsWith("slot.sap.")) {
                        // skip slots not prefixed "slot.sap.*"
                        continue;
                    }
                    // Removes every occurrence of the prefix text, so "slot.sap.cost" becomes the
                    // name "cost".
                    name = name.replace("slot.sap.", "");
                    @SuppressWarnings("unchecked")
                    List<String> values = (List<String>) (List) slot.value();
                    for (String value : values) {
                        Terser.set(obr, 39, repetition, 1, 1, name);
                        Terser.set(obr, 39, repetition, 2, 1, value);
                        repetition++;
                    }
                }
            }
        }

        // TypeCode
        XdsValueClassification typeCode = (((XdsValueClassification) XdsDoc.T_TypeCode.read(doc, false)));
        if (typeCode != null) {
            // Type code node and value fill components 1 and 2 of OBR-45, and the node is repeated
            // in OBR-46; the class code below fills components 4 and 5 of the same repetition.
            Terser.set(obr, 45, 0, 1, 1, typeCode.getNodeRepresentation());
            Terser.set(obr, 45, 0, 2, 1, typeCode.getValue());
            Terser.set(obr, 46, 0, 1, 1, typeCode.getNodeRepresentation());
        }
        XdsValueClassification classCode = ((XdsValueClassification) XdsDoc.T_ClassCode.read(doc, false));
        if (classCode != null) {
            Terser.set(obr, 45, 0, 4, 1, classCode.getNodeRepresentation());
            Terser.set(obr, 45, 0, 5, 1, classCode.getValue());
        }

        // EMS_FALL_ID
        Set<String> emsFallId = refIdListMap.get(RefIdListTypeCode.EMS_FALL_ID);
        if (emsFallId != null && emsFallId.size() > 0) {
            // Only one EMS_FALL_ID value is written, the first in the set's iteration order;
            // component 2 names its kind with the URN code.
            Terser.set(obr, 47, 0, 1, 1, emsFallId.iterator().next());
            Terser.set(obr, 47, 0, 2, 1, RefIdListTypeCode.EMS_FALL_ID.code);
        }
        //EMS_ORDER
        Set<String> orderId = refIdListMap.get(RefIdListTypeCode.EMS_ORDER);
        // The order ID always goes into repetition 1 of OBR-47; when no EMS_FALL_ID was written,
        // repetition 0 is first set to an empty value so the order still lands second.
        if (orderId != null && orderId.size() > 0) {
            // "^"-separator is NOT needed if the other field (EMS_FALL_ID) is defined
            if(Terser.get(obr, 47, 0, 1, 1) == null )
                Terser.set(obr, 47, 0, 1, 1, "");
            Terser.set(obr, 47, 1, 1, 1, orderId.iterator().next());
            Terser.set(obr, 47, 1, 2, 1, RefIdListTypeCode.EMS_ORDER.code);
        }
    }

    /**
     * Patient class is fixed to "U"; the PFLEGE_OE, FACH_OE and DOK_OE IDs and the FUCO slot fill
     * components 1, 4, 9 and 10 of PV1-3, the encounter ID PV1-5 and the visit number PV1-19, and
     * absent values leave their positions empty.
     */
    private static void setPV1(Segment pv1, XdsDoc doc, Map<RefIdListTypeCode, Set<String>> refIdListMap) throws Exception {
        if (pv1 == null || doc == null) {
            throw new IllegalArgumentException("Document and Segment should both non-null!");
        }
        // patient-Class
        Terser.set(pv1, 2, 0, 1, 1, "U");
        // PFLEGE_OE
        setRefIDValue(pv1, 3, 0, 1, 1, refIdListMap, RefIdListTypeCode.PFLEGE_OE);
        // FACH_OE
        setRefIDValue(pv1, 3, 0, 4, 1, refIdListMap, RefIdListTypeCode.FACH_OE);
        // DOK_OE
        setRefIDValue(pv1, 3, 0, 9, 1, refIdListMap, RefIdListTypeCode.DOK_OE);
        // practiceSettingCode
        XdsValueString practiceSettingCode = ((XdsValueString) ORUCreator.T_FUCO.read(doc, false));
        if (practiceSettingCode != null) {
            Terser.set(pv1, 3, 0, 10, 1, (String) practiceSettingCode.value());
        }
        // ENCOUNTER_ID
        setRefIDValue(pv1, 5, 0, 1, 1, refIdListMap, RefIdListTypeCode.ENCOUNTER_ID);
        // VISIT_NUMBER
        setRefIDValue(pv1, 19, 0, 1, 1, refIdListMap, RefIdListTypeCode.VISIT_NUMBER);
    }

    /**
     * Makes the observation a reference pointer ("RP") to the document, with the entry UUID in
     * OBX-3.2 and "ICO" in OBX-5.2.
     */
    private static void setOBX(Segment obx, XdsDoc doc, String documentStatusCode, List<String> targetOrganizations, Map<RefIdListTypeCode, Set<String>> refIdListMap) throws Exception {
        if (obx == null || doc == null) {
            throw new IllegalArgumentException("Document and Segment should both non-null!");
        }
        String uniqueId = (String) ((XdsValueString) XdsDoc.T_UniqueID.getXValue(doc)).value();
        String uuid = (String) ((XdsValueString) XdsDoc.T_ID.getXValue(doc)).value();

        //Value
        Terser.set(obx, 2, 0, 1, 1, "RP");
        //Reference to UUID
        Terser.set(obx, 3, 0, 2, 1, uuid);
        Set<String> folderIds = refIdListMap.get(RefIdListTypeCode.FOLDER);
        // A folder ID takes precedence over the unique ID in OBX-5.1; folder "F1" is written as
        // "F1@urn:ts-noebis:folder".
        if (folderIds != null && folderIds.size() > 0) {
            Terser.set(obx, 5, 0, 1, 1, folderIds.iterator().next() + "@" + RefIdListTypeCode.FOLDER.code);
        } else {
            Terser.set(obx, 5, 0, 1, 1, uniqueId);
        }
        // ICO: "Icon"
        Terser.set(obx, 5, 0, 2, 1, "ICO");

        Set<String> sendingFacilities = refIdListMap.get(RefIdListTypeCode.SENDING_FACILITY);
        // check whether the "sendingFacilities"-List might be null
        if( (sendingFacilities != null && sendingFacilities.size() > 0) && targetOrganizations.contains( sendingFacilities.iterator().next() ))
        {
            // Takes the text between the first "^" and the first "@": "1.2.3^DOC42@sys" has "^" at
            // 5 and "@" at 11, giving "DOC42"; with neither sign, indexOf returns -1, so start is
            // 0, end is the length and the whole ID is kept.
            int startIndex = uniqueId.indexOf("^") + 1;
            if (startIndex < 0) {
                startIndex = 0;
            }

            int endIndex = uniqueId.indexOf("@");
            if (endIndex < 0) {
                endIndex = uniqueId.length();
            }
            // part of the unique id between "^" and "@"
            Terser.set(obx, 5, 0, 3, 1, uniqueId.substring(startIndex, endIndex));
        }
        // Repeats the status written to OBR-25.
        Terser.set(obx, 11, 0, 1, 1, documentStatusCode);

        XdsValueString mimeType = ((XdsValueString) XdsDoc.T_MimeType.read(doc, true));

        // MIME type goes into OBX-17 component 2 and the format code node into component 5; either
        // is skipped when absent.
        if (mimeType != null && mimeType.value() != null) {
            Terser.set(obx, 17, 0, 2, 1, (String) mimeType.value());
        }

        XdsValueClassification formatCode = ((XdsValueClassification) XdsDoc.T_FormatCode.read(doc, true));
        if (formatCode != null && formatCode.getNodeRepresentation() != null) {
            Terser.set(obx, 17, 0, 5, 1, (String) formatCode.getNodeRepresentation());
        }
    }

    /**
     * Returns null when the tag, the document or the stored date is null; otherwise the date is
     * set on a calendar in the JVM default time zone and formatted as an HL7 TS string, so the
     * output depends on the host's zone.
     */
    private static String getDateValue(XdsTagDate tag, XdsDoc doc) throws Exception {
        String ret = null;
        if (tag != null && doc != null) {
            Date value = (Date) tag.getXValue(doc).value();
            if (value != null) {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(value);
                gc.setTimeZone(TimeZone.getDefault());
                ret = CommonTS.toHl7TSFormat(gc);
            }
        }
        return ret;
    }

    /**
     * Writes the first element of the set stored under refIdKey at the given position; a missing
     * or empty set leaves the segment unchanged.
     */
    private static final void setRefIDValue(Segment seg, int field, int rep, int component, int subcomponent, Map<RefIdListTypeCode, Set<String>> refIdListMap, RefIdListTypeCode refIdKey) throws HL7Exception {
        Set<String> values = refIdListMap.get(refIdKey);
        if (values != null && values.size() > 0) {
            Terser.set(seg, field, rep, component, subcomponent, values.iterator().next());
        }
    }

    /**
     * Stand-alone run of the unique-ID trimming used in setOBX; "10094930" has no "^" or "@", so
     * it prints the ID unchanged.
     */
    public static void main(String[] args) {
        String uniqueId = "10094930";
        int startIndex = uniqueId.indexOf("^") + 1;
        if (startIndex < 0) {
            startIndex = 0;
        }

        int endIndex = uniqueId.indexOf("@");
        if (endIndex < 0) {
            endIndex = uniqueId.length();
        }

        uniqueId = uniqueId.substring(startIndex, endIndex);
        System.out.println(uniqueId);
    }
}
