/*
 * Stateless static helpers that build and read the metadata objects of a document submission. The
 * builders turn codes, users and configured document codes into classification, author, recipient,
 * custom slot and submission set DTOs, which createSubmissionSet and createSourceSubmission then
 * combine with the documents. The readers work the other way, pulling patient fields, author
 * names, institutions, custom slot values and event code matches out of an existing
 * DocumentClientDto. Several values are caret-separated HL7 style strings: builders join parts
 * with "^" and readers split on it. No state is shared between calls, so the methods can be used
 * in any order.
 */
package com.lanbelor.ehr.base.plugin.xdssource.util;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.impl.DocumentCode;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UtilXdsSource {

    /**
     * Fills a classification from a code. It looks up the full code only when the caller gave just
     * the code value, querying the XdsCodes code system with the scheme set and the language. A
     * lookup that throws is printed and, like a lookup that returns null, leaves the
     * classification empty rather than failing. A null code also yields an empty, non-null
     * classification.
     */
    public static IHEClassificationClientDto createIheClassificationClientDto(Code code, SchemeSetDefinition schemeSetDefinition, String languageCode) {
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        if (code != null) {
            Code codeToUse = null;
            // Only a bare code value triggers the lookup. A code with a display or a scheme set,
            // even if only one of them, is used as is.
            if (code.getCode() != null && code.getDisplay() == null && code.getCodingScheme() == null) {
                try {
                    codeToUse = EhrBaseCodeSystemTool.getCode(CodeSystemDef.XdsCodes, schemeSetDefinition, languageCode, code.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                codeToUse = code;
            }
            if (codeToUse != null) {
                classification.setNodeRepresentation(codeToUse.getCode());
                classification.setValue(codeToUse.getDisplay());
                // The single coding scheme is wrapped in a one-element array because the DTO holds
                // schemes as an array. A null scheme still gives an array of length one that holds
                // null.
                classification.setSchema(new String[]{codeToUse.getCodingScheme()});
            }
        }
        return classification;
    }

    /**
     * Copies code, display and scheme directly with no lookup. A null code gives an empty
     * classification, so callers never receive null from this method.
     */
    public static IHEClassificationClientDto createIheClassificationClientDto(Code code) {
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        if (code != null) {
            classification.setNodeRepresentation(code.getCode());
            classification.setValue(code.getDisplay());
            classification.setSchema(new String[]{code.getCodingScheme()});
        }
        return classification;
    }

    public static IHEClassificationClientDto createIheClassificationClientDto(Code code, SchemeSetDefinition schemeSetDefinition) {
        // Delegates with a null language code, so the lookup runs as in the three-argument form
        // but without a language.
        return createIheClassificationClientDto(code, schemeSetDefinition, null);
    }

    public static IHEClassificationClientDto createIheClassificationClientDto(String nodeRepresentation, String display, String schema) {
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        classification.setNodeRepresentation(nodeRepresentation);
        classification.setValue(display);
        classification.setSchema(new String[]{schema});
        return classification;
    }

    /**
     * Builds one classification from the raw parts, as the three-string overload does, and returns
     * it in a new list of one element.
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationClientDtoList(String nodeRepresentation, String display, String schema) {
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        classification.setNodeRepresentation(nodeRepresentation);
        classification.setValue(display);
        classification.setSchema(new String[]{schema});

        ArrayList<IHEClassificationClientDto> list = new ArrayList<>();
        list.add(classification);
        return list;
    }

    /**
     * When called with one argument, Java picks this overload over the varargs one. A null
     * argument returns null instead of an empty list, so callers must check the result.
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationList(IHEClassificationClientDto iheClassificationClientDto) {
        ArrayList<IHEClassificationClientDto> iheClassifications = null;
        if (iheClassificationClientDto != null) {
            iheClassifications = new ArrayList<>(1);
            iheClassifications.add(iheClassificationClientDto);
        }
        return iheClassifications;
    }

    /**
     * Returns null for a null or empty array. Otherwise every element, nulls included, is copied
     * in order into a list sized to the array.
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationList(IHEClassificationClientDto... iheClassificationClientDtos) {
        ArrayList<IHEClassificationClientDto> iheClassifications = null;
        if (iheClassificationClientDtos != null && iheClassificationClientDtos.length > 0) {
            iheClassifications = new ArrayList<>(iheClassificationClientDtos.length);
            for (IHEClassificationClientDto current : iheClassificationClientDtos) {
                iheClassifications.add(current);
            }
        }
        return iheClassifications;
    }

    /**
     * The single-argument builder never returns null, so the null check always passes. The list
     * therefore always holds one classification, which is empty when code is null.
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationList(Code code) {
        IHEClassificationClientDto iheClassificationClientDto = createIheClassificationClientDto(code);
        ArrayList<IHEClassificationClientDto> iheClassifications = null;
        if (iheClassificationClientDto != null) {
            iheClassifications = new ArrayList<>(1);
            iheClassifications.add(iheClassificationClientDto);
        }
        return iheClassifications;
    }

    /**
     * Works like the Code overload but goes through the lookup path. A code with only its value
     * set is resolved against the scheme set before being wrapped in a one-element list.
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationList(Code code, SchemeSetDefinition schemeSetDefinition) {
        IHEClassificationClientDto iheClassificationClientDto = createIheClassificationClientDto(code, schemeSetDefinition);
        ArrayList<IHEClassificationClientDto> iheClassifications = null;
        if (iheClassificationClientDto != null) {
            iheClassifications = new ArrayList<>(1);
            iheClassifications.add(iheClassificationClientDto);
        }
        return iheClassifications;
    }

    /**
     * Authors are set as given, even when null. Content type, description and name are set only
     * when present, so absent values leave the DTO's defaults untouched.
     */
    public static SubmissionSetClientDto createSubmissionSet(IHEClassificationClientDto contentTypeCode, String description, String name, ArrayList<AuthorMetadataClientDto> authors, STLSoap trace) {
        SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();

        submissionSet.setAuthor(authors);

        if (contentTypeCode != null) {
            submissionSet.setContentTypeCode(contentTypeCode);
        }
        if (description != null && !description.isEmpty()) {
            submissionSet.setDescription(description);
        }
        if (name != null && !name.isEmpty()) {
            submissionSet.setName(name);
        }
        return submissionSet;
    }

    /**
     * Pairs the submission set with its documents in one submission object.
     */
    public static SourceSubmissionClientDto createSourceSubmission(SubmissionSetClientDto submissionSet, ArrayList<DocumentClientDto> documents) {
        SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
        sourceSubmission.setDocuments(documents);
        sourceSubmission.setSubmissionSet(submissionSet);
        return sourceSubmission;
    }

    /**
     * Reads name, organisation and role from the logged-in user. The user must not be null,
     * because its getters are called directly.
     */
    public static ArrayList<AuthorMetadataClientDto> createAuthor(EhrBaseUser user, String email, String telephone) {
        return createAuthor(user.getUserXCN(), user.getLoginOrganisationXON(), user.getLoginRole(), email, telephone);
    }

    public static ArrayList<AuthorMetadataClientDto> createAuthor(EhrBaseUser user) {
        return createAuthor(user, null, null);
    }

    public static ArrayList<AuthorMetadataClientDto> createAuthor(String userName, String userOrganisation, String userRole) {
        return createAuthor(userName, userOrganisation, userRole, null, null);
    }

    /**
     * Builds a list that holds exactly one author. The institution list always has one entry, the
     * organisation, even when it is null. Telecommunication entries are added email first, then
     * telephone, and only when their formatted form is non-blank. When neither is present, the
     * field is set to null rather than to an empty list.
     */
    public static ArrayList<AuthorMetadataClientDto> createAuthor(String userName, String userOrganisation, String userRole, String email, String telephone) {

        ArrayList<AuthorMetadataClientDto> authorsToReturn = new ArrayList<>(1);
        AuthorMetadataClientDto authors = new AuthorMetadataClientDto();

        ArrayList<String> roles = new ArrayList<>(1);
        authors.setRole(roles);

        ArrayList<String> institutions = new ArrayList<>(1);
        institutions.add(userOrganisation);
        authors.setInstitution(institutions);

        authors.setPerson(userName);

        ArrayList<String> telecommunications = null;
        String emailToSet = createTelecommunicationEmail(email);
        if (emailToSet != null && !emailToSet.trim().isEmpty()) {
            if (telecommunications == null) {
                telecommunications = new ArrayList<>(1);
            }
            telecommunications.add(emailToSet);
        }
        String telephoneToSet = createTelecommunicationTelephone(telephone);
        if (telephoneToSet != null && !telephoneToSet.trim().isEmpty()) {
            if (telecommunications == null) {
                telecommunications = new ArrayList<>(1);
            }
            telecommunications.add(telephoneToSet);
        }
        authors.setTelecommunication(telecommunications);

        authorsToReturn.add(authors);

        return authorsToReturn;
    }

    public static ArrayList<IntendedRecipientClientDto> createIntendedRecipient(EhrBaseUser user, String email) {
        return createIntendedRecipient(user.getUserXCN(), user.getLoginOrganisationXON(), user.getLoginRole(), email);
    }

    /**
     * Builds one recipient with organisation and person set as given. The email goes into the iNet
     * field in its formatted form, and only when it is non-blank; otherwise that field is left
     * unset.
     */
    public static ArrayList<IntendedRecipientClientDto> createIntendedRecipient(String userName, String userOrganisation, String userRole, String email) {
        ArrayList<IntendedRecipientClientDto> intendedRecipients = new ArrayList<>(1);
        IntendedRecipientClientDto intendedRecipient = new IntendedRecipientClientDto();

        intendedRecipient.setOrganisation(userOrganisation);
        intendedRecipient.setPerson(userName);

        String emailToSet = createTelecommunicationEmail(email);
        if (emailToSet != null && !emailToSet.trim().isEmpty()) {
            intendedRecipient.setINet(emailToSet);
        }

        intendedRecipients.add(intendedRecipient);

        return intendedRecipients;
    }

    /**
     * Returns null for null or blank input. Otherwise the number is prefixed with the fixed caret
     * field layout, so "12345" becomes "^^PH^^^^12345". The number itself is not trimmed.
     */
    public static String createTelecommunicationTelephone(String telephone) {
        String telephoneToReturn = null;

        if (telephone != null && !telephone.trim().isEmpty()) {
            telephoneToReturn = "^^PH^^^^" + telephone;
        }

        return telephoneToReturn;
    }

    /**
     * Follows the same rule as the telephone form with a shorter prefix. Blank input gives null,
     * and any other value is appended unchanged after "^^Internet^".
     */
    public static String createTelecommunicationEmail(String email) {
        String emailToReturn = null;

        if (email != null && !email.trim().isEmpty()) {
            emailToReturn = "^^Internet^" + email;
        }

        return emailToReturn;
    }

    /**
     * Detects the file type from the image bytes using the metadata-extractor file type detector.
     * Null or empty input returns null without reading anything. An IOException raised while
     * reading propagates to the caller.
     */
    public static String getImageMimeType(byte[] photoBytes) throws IOException {

        String mimeType = null;
        int height = -1;
        int width = -1;

        if (photoBytes != null && photoBytes.length > 0) {
            FileType fileType = FileTypeDetector.detectFileType(new BufferedInputStream(new ByteArrayInputStream(photoBytes)));
            mimeType = fileType.getMimeType();
        }

        return mimeType;
    }

    /**
     * Returns the part after the comma, so "data:image/png;base64,AAAA" yields "AAAA". The method
     * throws IllegalArgumentException for input with no comma, with more than one comma, or with
     * nothing after the comma, because split drops trailing empty strings. The prefix itself is
     * not checked, and a null argument throws before any check.
     */
    public static String getBase64StringFromDataUrl(String dataUrl) {
        String[] rawSplit = dataUrl.split(",");

        if (rawSplit != null && rawSplit.length == 2) {
            return rawSplit[1];
        }

        throw new IllegalArgumentException("Given dataUrl is invalid! Expecting 'data:image/xxx;base64'");
    }

    /**
     * Returns null when the code value is null or empty. When display and coding scheme are both
     * present, the value becomes "code^display^scheme"; for example, "C", "D" and "S" give
     * "C^D^S". If either of them is missing, only the bare code is stored. The slot name comes
     * from the code's custom slot field.
     */
    public static CustomSlotClientDto createCustomSlotClientDto(DocumentCode code) {
        CustomSlotClientDto customSlotToReturn = null;

        String customSlotName = code.getCustomSlot();
        String customSlotCode = code.getCode();
        String customSlotDisplay = code.getDisplay();
        String customSlotCodingScheme = code.getCodingScheme();

        if (customSlotCode != null && !customSlotCode.isEmpty()) {

            if (customSlotDisplay != null && !customSlotDisplay.isEmpty()
                    && customSlotCodingScheme != null && !customSlotCodingScheme.isEmpty()) {
                customSlotToReturn = createCustomSlotClientDto(customSlotName, customSlotCode + "^" + customSlotDisplay + "^" + customSlotCodingScheme);
            } else {
                customSlotToReturn = createCustomSlotClientDto(customSlotName, customSlotCode);
            }
        }

        return customSlotToReturn;
    }

    public static CustomSlotClientDto createCustomSlotClientDto(String customSlotName, String... customSlotValues) {
        CustomSlotClientDto customSlot = new CustomSlotClientDto();
        customSlot.setName(customSlotName);
        // Copies the values into a new ArrayList because Arrays.asList returns a fixed-size view
        // of the array. The list handed to the slot is therefore a growable ArrayList.
        customSlot.setValue(new ArrayList<>(Arrays.asList(customSlotValues)));

        return customSlot;
    }

    /**
     * Takes only the slot name from the code. The given values stand in place of the code, display
     * and scheme it holds.
     */
    public static CustomSlotClientDto createCustomSlotClientDto(DocumentCode code, String... customSlotValues) {
        return createCustomSlotClientDto(code.getCustomSlot(), customSlotValues);
    }

    /**
     * Follows the same contract as the varargs classification list. Null or empty input gives
     * null, and any other input is copied in order, including null elements.
     */
    public static ArrayList<CustomSlotClientDto> createCustomSlotClientDtoList(CustomSlotClientDto... customSlotClientDtos) {
        ArrayList<CustomSlotClientDto> customSlotClientDtosToReturn = null;

        if (customSlotClientDtos != null && customSlotClientDtos.length > 0) {
            customSlotClientDtosToReturn = new ArrayList<>(customSlotClientDtos.length);
            for (CustomSlotClientDto current : customSlotClientDtos) {
                customSlotClientDtosToReturn.add(current);
            }
        }

        return customSlotClientDtosToReturn;
    }

    /**
     * Appends the static codes to the document's existing event codes instead of replacing them. A
     * missing list is created and attached to the document before the loop, so the additions land
     * in the list the document holds. Null and non-static entries are skipped. Conversion uses the
     * lookup-free overload, so codes are taken exactly as stored.
     */
    public static void addEventCodes(DocumentClientDto document, List<DocumentCode> eventCodes) {
        if (document != null && eventCodes != null && !eventCodes.isEmpty()) {
            ArrayList<IHEClassificationClientDto> currentEventCodes = document.getEventCode();
            if (currentEventCodes == null) {
                currentEventCodes = new ArrayList<>(0);
                document.setEventCode(currentEventCodes);
            }

            for (DocumentCode currentEventCode : eventCodes) {
                if (currentEventCode != null) {
                    boolean eventCodeSatic = currentEventCode.isStatic();
                    if (eventCodeSatic) {
                        currentEventCodes.add(UtilXdsSource.createIheClassificationClientDto(currentEventCode));
                    }
                }
            }
        }
    }

    /**
     * Unlike addEventCodes, this builds a separate list and never returns null. The result is an
     * empty list when nothing qualifies, and only non-null static entries are converted.
     */
    public static ArrayList<IHEClassificationClientDto> createEventCodes(List<DocumentCode> eventCodes) {
        ArrayList<IHEClassificationClientDto> eventCodesToReturn = new ArrayList<>(0);

        if (eventCodes != null && !eventCodes.isEmpty()) {

            for (DocumentCode currentEventCode : eventCodes) {

                if (currentEventCode != null) {
                    boolean isStatic = currentEventCode.isStatic();

                    if (isStatic) {
                        IHEClassificationClientDto toAdd = UtilXdsSource.createIheClassificationClientDto(currentEventCode);

                        if (toAdd != null) {
                            eventCodesToReturn.add(toAdd);
                        }
                    }
                }
            }
        }

        return eventCodesToReturn;
    }

    /**
     * Appends to the document's custom slot list, first creating and attaching the list if it is
     * absent. Each static entry's result is added directly, so an entry whose code is empty adds a
     * null element; createCustomSlots filters such results out.
     */
    public static void addCustomSlots(DocumentClientDto document, List<DocumentCode> customSlots) {
        if (document != null && customSlots != null && !customSlots.isEmpty()) {
            ArrayList<CustomSlotClientDto> currentCustomSlots = document.getCustomSlotMap();
            if (currentCustomSlots == null) {
                currentCustomSlots = new ArrayList<>(0);
                document.setCustomSlotMap(currentCustomSlots);
            }

            for (DocumentCode currentCustomSlot : customSlots) {
                if (currentCustomSlot != null) {
                    boolean customSlotSatic = currentCustomSlot.isStatic();
                    if (customSlotSatic) {
                        currentCustomSlots.add(UtilXdsSource.createCustomSlotClientDto(currentCustomSlot));
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list rather than null. Null entries, non-static entries and entries whose
     * code is empty are all left out.
     */
    public static ArrayList<CustomSlotClientDto> createCustomSlots(List<DocumentCode> customSlots) {
        ArrayList<CustomSlotClientDto> customSlotsToReturn = new ArrayList<>(0);

        if (customSlots != null && !customSlots.isEmpty()) {

            for (DocumentCode currentCustomSlot : customSlots) {

                if (currentCustomSlot != null) {
                    boolean isStatic = currentCustomSlot.isStatic();

                    if (isStatic) {
                        CustomSlotClientDto toAdd = UtilXdsSource.createCustomSlotClientDto(currentCustomSlot);

                        if (toAdd != null) {
                            customSlotsToReturn.add(toAdd);
                        }
                    }
                }
            }
        }

        return customSlotsToReturn;
    }

    /**
     * Returns the code value unchanged, not trimmed, when it has non-blank content, and null
     * otherwise. The code itself must not be null.
     */
    public static String createReferenceId(DocumentCode code) {
        String referenceIdToReturn = null;

        String codeReferenceId = code.getCode();
        if (codeReferenceId != null && !codeReferenceId.trim().isEmpty()) {
            referenceIdToReturn = codeReferenceId;
        }

        return referenceIdToReturn;
    }

    /**
     * Collects the reference ids of non-null static entries that have a non-blank code, in input
     * order. It never returns null.
     */
    public static ArrayList<String> createReferenceIdList(List<DocumentCode> refrenceIdList) {
        ArrayList<String> refrenceIdListToReturn = new ArrayList<>(0);

        if (refrenceIdList != null && !refrenceIdList.isEmpty()) {

            for (DocumentCode currentReferenceId : refrenceIdList) {

                if (currentReferenceId != null) {
                    boolean isStatic = currentReferenceId.isStatic();

                    if (isStatic) {
                        String toAdd = UtilXdsSource.createReferenceId(currentReferenceId);

                        if (toAdd != null) {
                            refrenceIdListToReturn.add(toAdd);
                        }
                    }
                }
            }
        }

        return refrenceIdListToReturn;
    }

    /**
     * Returns null for a null or empty map without a lookup. Otherwise it does a plain get, which
     * also gives null for an absent key.
     */
    public static DocumentCode getEntryFromDocumentCodeMap(Map<String, DocumentCode> map, String key) {
        DocumentCode entry = null;

        if (map != null && !map.isEmpty()) {
            entry = map.get(key);
        }

        return entry;
    }

    /**
     * Reads the patient fields from the document's source record target entries, each of the form
     * "PID-n|value". The result always has four slots, in the order id, name, birthdate and
     * gender, and any field that is absent or blank stays null. When a field appears more than
     * once, the later entry wins. The trace part is opened first and closed in the finally block,
     * so it is closed even if reading throws.
     */
    public static String[] getSourcePatientInfos(DocumentClientDto document, STLSoap trace) {
        String[] sourcePatientInfos = new String[4];

        trace.startPart(UtilXdsSource.class, "getSourcePatientInfos");
        try {

            String patientId = null;
            String patientName = null;
            String patientBirthdate = null;
            String patientGender = null;

            if (document != null) {
                List<String> patientInfos = document.getSourceRecordTargetInfo();
                if (patientInfos != null && !patientInfos.isEmpty()) {

                    for (String currentPatientInfo : patientInfos) {
                        if (currentPatientInfo != null && !currentPatientInfo.trim().isEmpty()) {
                            if (currentPatientInfo.startsWith("PID-3")) {
                                // replace removes every occurrence of the marker, not only the
                                // leading one.
                                patientId = currentPatientInfo.replace("PID-3|", "");
                            } else if (currentPatientInfo.startsWith("PID-5")) {
                                // Name components are joined with spaces, so "PID-5|FAM^GIV" gives
                                // "FAM GIV". Empty components leave doubled spaces: "A^^B" becomes
                                // "A  B".
                                patientName = currentPatientInfo.replace("PID-5|", "").replace("^", " ");
                            } else if (currentPatientInfo.startsWith("PID-7") ) {
                                patientBirthdate = currentPatientInfo.replace("PID-7|", "");
                            } else if (currentPatientInfo.startsWith("PID-8") ) {
                                patientGender = currentPatientInfo.replace("PID-8|", "");
                            }
                        }
                    }
                }
            }

            // Logs the raw extracted values before the blank checks, so the trace also shows
            // values that are later dropped as blank.
            trace.info("Extracted data:");
            trace.info("patientId: " + patientId);
            trace.info("patientName: " + patientName);
            trace.info("patientBirthdate: " + patientBirthdate);
            trace.info("patientGender: " + patientGender);

            if (patientId != null && !patientId.trim().isEmpty()) {
                trace.info("Set patientId");
                sourcePatientInfos[0] = patientId;
            }

            if (patientName != null && !patientName.trim().isEmpty()) {
                trace.info("Set patientName");
                sourcePatientInfos[1] = patientName;
            }

            if (patientBirthdate != null && !patientBirthdate.trim().isEmpty()) {
                trace.info("Set patientBirthdate");
                sourcePatientInfos[2] = patientBirthdate;
            }

            if (patientGender != null && !patientGender.trim().isEmpty()) {
                trace.info("Set patientGender");
                sourcePatientInfos[3] = patientGender;
            }
        } finally {
            trace.stopActPart();
        }

        return sourcePatientInfos;
    }

    /**
     * Scans every slot and keeps the values of the last slot whose name equals the given one and
     * whose values are non-empty. A matching slot with no values does not replace an earlier
     * match. Returns null for a null document, a blank name, or no match.
     */
    public static List<String> getCustomSlotValues(DocumentClientDto document, String customSlotName) {
        List<String> foundCustomSlotValues = null;

        if (document != null && customSlotName != null && !customSlotName.trim().isEmpty()) {
            List<CustomSlotClientDto> customSlotsFromDocument = document.getCustomSlotMap();

            if (customSlotsFromDocument != null && !customSlotsFromDocument.isEmpty()) {

                for (CustomSlotClientDto currentCustomSlot : customSlotsFromDocument) {

                    if (currentCustomSlot.getName().equals(customSlotName)) {

                        List<String> currentCustomSlotValues = currentCustomSlot.getValue();
                        if (currentCustomSlotValues != null && !currentCustomSlotValues.isEmpty()) {
                            foundCustomSlotValues = currentCustomSlotValues;
                        }
                    }
                }
            }
        }

        return foundCustomSlotValues;
    }

    /**
     * Returns the first value of the slot found by getCustomSlotValues, or null.
     */
    public static String getCustomSlotValue(DocumentClientDto document, String customSlotName) {
        String foundCustomSlotValue = null;

        List<String> foundCustomSlotValues = getCustomSlotValues(document, customSlotName);
        if (foundCustomSlotValues != null && !foundCustomSlotValues.isEmpty()) {
            foundCustomSlotValue = foundCustomSlotValues.get(0);
        }

        return foundCustomSlotValue;
    }

    /**
     * Uses the code's custom slot field as the slot name. A null document or null code gives null.
     */
    public static List<String> getCustomSlotValues(DocumentClientDto document, DocumentCode customSlot) {
        List<String> foundCustomSlotValues = null;

        if (document != null && customSlot != null) {
            foundCustomSlotValues = getCustomSlotValues(document, customSlot.getCustomSlot());
        }

        return foundCustomSlotValues;
    }

    /**
     * Like the list form, returns the first value of the slot named by the code, or null.
     */
    public static String getCustomSlotValue(DocumentClientDto document, DocumentCode customSlot) {
        String foundCustomSlotValue = null;

        if (document != null && customSlot != null) {
            foundCustomSlotValue = getCustomSlotValue(document, customSlot.getCustomSlot());
        }

        return foundCustomSlotValue;
    }

    /**
     * An event code matches when any of its schemes equals the wanted scheme, ignoring case, and
     * its node representation equals the wanted code, ignoring case. Entries without schemes are
     * skipped, and blank schemes are passed over. The inner break stops scanning schemes once one
     * matches, and the later break ends the whole search at the first full match. The document
     * must not be null here, because its event codes are read directly.
     */
    public static boolean hasEventCode(DocumentClientDto document, String eventCodeCode, String eventCodeSchema, String eventCodeDisplay, STLSoap trace) {
        boolean hasEventCode = false;

        trace.info("Check for Eventcode");
        trace.info("Configured EventCode to find: " + eventCodeCode);

        List<IHEClassificationClientDto> eventCodesFromDocument = document.getEventCode();
        if (eventCodesFromDocument != null && !eventCodesFromDocument.isEmpty()) {

            trace.info("EventCodes available!");
            trace.info("Size: " + eventCodesFromDocument.size());
            trace.info("Going through all of them");

            for (IHEClassificationClientDto currentEventCodeToCheck : eventCodesFromDocument) {

                String[] currentSchemas = currentEventCodeToCheck.getSchema();

                if (currentSchemas != null && currentSchemas.length > 0) {
                    trace.info("Has Schemas!");
                    boolean hasSchema = false;
                    trace.info("Check Schemas for: '" + eventCodeSchema + "'");

                    for (String currentSchemaToCheck : currentSchemas) {
                        trace.info("Schema: '" + currentSchemaToCheck + "'");
                        if (currentSchemaToCheck != null && !currentSchemaToCheck.trim().isEmpty()) {
                            trace.info("Is a valid Schema!");
                            trace.info("Compare: " + eventCodeSchema + " || " + currentSchemaToCheck);

                            if (currentSchemaToCheck.equalsIgnoreCase(eventCodeSchema)) {
                                trace.info("Schema matches!");
                                hasSchema = true;
                                break;
                            } else {
                                trace.info("Schema does not match");
                            }
                        }
                    }

                    if (hasSchema) {

                        trace.info("Check Code for: '" + eventCodeCode + "'");

                        String currentCodeToCheck = currentEventCodeToCheck.getNodeRepresentation();
                        trace.info("Code: '" + currentCodeToCheck + "'");

                        if (currentCodeToCheck != null && !currentCodeToCheck.trim().isEmpty()) {
                            trace.info("Has a Code!");
                            trace.info("Compare for code: " + eventCodeCode + " || " + currentCodeToCheck);

                            // The wanted code is the receiver of equalsIgnoreCase, so it must not
                            // be null once a scheme has matched.
                            if (eventCodeCode.equalsIgnoreCase(currentCodeToCheck)) {
                                trace.info("Has the Eventcode!");
                                hasEventCode = true;
                                break;
                            }
                        } else {
                            trace.info("Has no code");
                        }
                    } else {
                        trace.info("Schema not found!");
                    }
                }
            }
        } else {
            trace.info("Does not have EventCodes");
        }

        trace.info("hasEventCode: " + hasEventCode);
        return hasEventCode;
    }

    /**
     * Guards against a null document or null code, then passes the code's value, coding scheme and
     * display to the five-argument check.
     */
    public static boolean hasEventCode(DocumentClientDto document, DocumentCode eventCode, STLSoap trace) {
        boolean hasEventCode = false;

        if (document != null && eventCode != null) {
            hasEventCode = hasEventCode(document, eventCode.getCode(), eventCode.getCodingScheme(), eventCode.getDisplay(), trace);
        }

        return hasEventCode;
    }

    /**
     * Follows the document to its first author and then to that author's person string, returning
     * null at the first missing step.
     */
    public static String getAuthorPersonName(DocumentClientDto document) {
        String authorToReturn = null;

        if (document != null) {
            return getAuthorPersonName(document.getAuthor());
        }

        return authorToReturn;
    }

    public static String getAuthorPersonName(List<AuthorMetadataClientDto> authors) {
        String authorToReturn = null;

        if (authors != null && !authors.isEmpty()) {
            return getAuthorPersonName(authors.get(0));
        }

        return authorToReturn;
    }

    public static String getAuthorPersonName(AuthorMetadataClientDto author) {
        String authorToReturn = null;

        if (author != null) {
            return getAuthorPersonName(author.getPerson());
        }

        return authorToReturn;
    }

    public static String getAuthorPersonName(String authorPerson) {
        return getAuthorPersonName(authorPerson, 1, 8);
    }

    /**
     * Splits the person string on "^" and joins the components from index to-1 down to index from,
     * with single spaces and blanks skipped. Only strings that split into exactly nine parts are
     * read, and any other count returns null. Because split drops trailing empty strings, the
     * ninth component must be non-empty. With the defaults 1 and 8, "ID^FAM^GIV^^^PRE^^^X" yields
     * "PRE GIV FAM", and indexes 0 and 8 are never used. The from value must be at least 0 and the
     * to value at most 9.
     */
    public static String getAuthorPersonName(String authorPerson, int from, int to) {
        String authorToReturn = null;

        if (authorPerson != null && !authorPerson.trim().isEmpty()) {
            String[] split = authorPerson.split("\\^");
            if (split != null && split.length == 9) {

                for (int i = to - 1; i >= from; i--) {
                    String toAppend = split[i];
                    if (toAppend != null && !toAppend.trim().isEmpty()) {
                        if (authorToReturn != null) {
                            authorToReturn = authorToReturn + " " + toAppend;
                        } else {
                            authorToReturn = toAppend;
                        }
                    }
                }
            }
        }

        return authorToReturn;
    }

    /**
     * Follows the document to its first author and that author's first institution, returning the
     * institution string unchanged. It returns null at the first missing step.
     */
    public static String getAuthorInstitution(DocumentClientDto document) {
        String authorToReturn = null;

        if (document != null) {
            return getAuthorInstitution(document.getAuthor());
        }

        return authorToReturn;
    }

    public static String getAuthorInstitution(List<AuthorMetadataClientDto> authors) {
        String authorToReturn = null;

        if (authors != null && !authors.isEmpty()) {
            return getAuthorInstitution(authors.get(0));
        }

        return authorToReturn;
    }

    public static String getAuthorInstitution(AuthorMetadataClientDto author) {
        String authorToReturn = null;

        if (author != null) {
            return getSingleAuthorInstitution(author.getInstitution());
        }

        return authorToReturn;
    }

    public static String getSingleAuthorInstitution(List<String> institutions) {
        String authorToReturn = null;

        if (institutions != null && !institutions.isEmpty()) {
            return getAuthorInstitution(institutions.get(0));
        }

        return authorToReturn;
    }

    /**
     * Returns the institution as is, without parsing its components.
     */
    public static String getAuthorInstitution(String institution) {
        return institution;
    }

    /**
     * Parses a caret string exactly as the person-name form does. It requires nine parts, joins
     * the components from index to-1 down to index from with spaces, skips blanks, and returns
     * null otherwise.
     */
    public static String getAuthorInstitution(String authorPerson, int from, int to) {
        String authorToReturn = null;

        if (authorPerson != null && !authorPerson.trim().isEmpty()) {
            String[] split = authorPerson.split("\\^");
            if (split != null && split.length == 9) {

                for (int i = to - 1; i >= from; i--) {
                    String toAppend = split[i];
                    if (toAppend != null && !toAppend.trim().isEmpty()) {
                        if (authorToReturn != null) {
                            authorToReturn = authorToReturn + " " + toAppend;
                        } else {
                            authorToReturn = toAppend;
                        }
                    }
                }
            }
        }

        return authorToReturn;
    }

    /**
     * Returns the text before the first "^", so "C^D^S" gives "C" and a plain "C" gives itself. A
     * value made only of carets splits to an empty array and yields null. A value starting with
     * "^" yields an empty string.
     */
    public static String getCustomSlotCode(String customSlotValue) {
        String customSlotCodeToReturn = null;

        if (customSlotValue != null && !customSlotValue.trim().isEmpty()) {

            String[] customSlotValueSplitted = customSlotValue.split("\\^");
            if (customSlotValueSplitted != null && customSlotValueSplitted.length > 0) {
                customSlotCodeToReturn = customSlotValueSplitted[0];
            }
        }

        return customSlotCodeToReturn;
    }

    /**
     * Looks up the first value of the slot named by the code and returns its code part. It returns
     * null when the slot is missing or its value is blank.
     */
    public static String getCustomSlotCode(DocumentClientDto document, DocumentCode customSlot) {
        String customSlotCodeToReturn = null;

        String foundCustomSlotValue = UtilXdsSource.getCustomSlotValue(document, customSlot);
        if (foundCustomSlotValue != null && !foundCustomSlotValue.trim().isEmpty()) {
            customSlotCodeToReturn = UtilXdsSource.getCustomSlotCode(foundCustomSlotValue);
        }

        return customSlotCodeToReturn;
    }
}
