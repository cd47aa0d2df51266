/*
 * Fills XDS document metadata with configured defaults, then builds a submission set from a
 * document's metadata. setDocumentDefaultValues overwrites some fields whenever a default exists
 * (language, facility code, author, legal authenticator) and fills others only when the document
 * lacks them (confidentiality, class, type, practice setting, format, archive slot).
 * createSubmissionSetMetadata copies patient id, author and name from the document. The set
 * carries the organization author only if the defaults were applied to that document first.
 */
package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.XdsMetadataConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class XDSSubmissionUtils {

    /**
     * Mutates documentItem in place, reading document-level codes from configuration and author
     * data from organizationConfiguration.
     */
    public static void setDocumentDefaultValues(DocumentMetadata documentItem, XdsMetadataConfiguration configuration, OrganizationConfiguration organizationConfiguration) {
        // All three arguments are required, so a null argument fails fast with
        // IllegalArgumentException before any field is touched.
        if (documentItem == null || configuration == null || organizationConfiguration == null) {
            throw new IllegalArgumentException("configuration, organizationConfiguration and document metadata should not be null!");
        }

        // Unlike the class, type and format codes below, the language code replaces whatever the
        // document already holds.
        if (configuration.getDefaultLanguageCode() != null) {
            documentItem.setLanguageCode(configuration.getDefaultLanguageCode());
        }

        // A null or empty confidentiality list counts as missing, and the default becomes a
        // one-element list built with Arrays.asList.
        if ((documentItem.getConfidentialityCode() == null || documentItem.getConfidentialityCode().isEmpty()) && configuration.getDefaultConfidentialityCode() != null) {
            documentItem.setConfidentialityCode(Arrays.asList(new IHEClassification[]{configuration.getDefaultConfidentialityCode()}));
        }

        if (configuration.getDefaultHealthcareFacilityTypeCode() != null) {
            documentItem.setHealthcareFacilityCode(configuration.getDefaultHealthcareFacilityTypeCode());
        }

        if (documentItem.getClassCode() == null && configuration.getDefaultClassCode() != null) {
            documentItem.setClassCode(configuration.getDefaultClassCode());
        }

        if (documentItem.getTypeCode() == null && configuration.getDefaultTypeCode() != null) {
            documentItem.setTypeCode(configuration.getDefaultTypeCode());
        }

        if (documentItem.getPracticeSettingCode() == null && configuration.getDefaultPracticeSettingCode() != null) {
            documentItem.setPracticeSettingCode(configuration.getDefaultPracticeSettingCode());
        }


        if (documentItem.getFormatCode() == null && configuration.getDefaultFormatCode() != null) {
            documentItem.setFormatCode(configuration.getDefaultFormatCode());
        }

        // One author is built when either an institution or a person is configured. A missing
        // institution becomes an empty list, and the third constructor argument is passed as null.
        if (organizationConfiguration.getAuthorInstitution() != null || organizationConfiguration.getAuthorPerson() != null) {
            AuthorMetadata author = new AuthorMetadata(organizationConfiguration.getAuthorInstitution() != null ? Arrays.asList(organizationConfiguration.getAuthorInstitution()) : Collections.emptyList(), organizationConfiguration.getAuthorPerson(), null);
            if (organizationConfiguration.getAuthorRole() != null) {
                author.setAuthorRole(Arrays.asList(organizationConfiguration.getAuthorRole()));
            }
            // Any author list already on the document is replaced by this single author.
            documentItem.setAuthor(Arrays.asList(author));
        }

        if (organizationConfiguration.getLegalAuthenticator() != null) {
            documentItem.setLegalAuthenticator(organizationConfiguration.getLegalAuthenticator());
        }

        // The reference id is the organization id followed by the configured suffix, so id "A" and
        // suffix "-X" give "A-X". It is appended to the existing list, so applying defaults twice
        // adds it twice.
        if (configuration.getDefaultReferenceIdList() != null && organizationConfiguration.getId() != null) {
            documentItem.getReferenceIdList().add(organizationConfiguration.getId() + configuration.getDefaultReferenceIdList());
        }

        // The archive slot is added only when the document has no single value for it yet.
        if (documentItem.getCustomSlotSingleValue(XDSConstants.T_Archive.getId()) == null && configuration.getDefaultArchiveSlotValue() != null) {
            documentItem.addCustomSlot(XDSConstants.T_Archive.getId(), configuration.getDefaultArchiveSlotValue());
        }

    }

    /**
     * Neither documentMetadata nor configuration is null-checked, and each step is logged to stl
     * with the current time.
     */
    public static SubmissionSetMetadata createSubmissionSetMetadata(DocumentMetadata documentMetadata, XdsMetadataConfiguration configuration, STL stl) {
        stl.info(CommandUtils.currentTime() + ": Creating SubmissionSet.");

        SubmissionSetMetadata submissionSetMetadata = new SubmissionSetMetadata();

        // The set generates its own unique id, while the UUID comes from a random generator with a
        // "urn:uuid:" prefix.
        submissionSetMetadata.setUniqueID(submissionSetMetadata.createUniqueID());

        submissionSetMetadata.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());
        submissionSetMetadata.setSubmissionTime(Calendar.getInstance());

        stl.info(CommandUtils.currentTime() + ": SubmissionSet uniqueId:" + submissionSetMetadata.getUniqueID());
        stl.info(CommandUtils.currentTime() + ": SubmissionSet uuid:" + submissionSetMetadata.getUUID());

        stl.info(CommandUtils.currentTime() + ": Setting the XDS Metadata default values.");
        // The content type code and source id are taken from configuration as they are, including
        // null.
        submissionSetMetadata.setContentTypeCode(configuration.getDefaultContentTypeCode());
        submissionSetMetadata.setSourceID(configuration.getDefaultSubmissionSourceId());

        stl.info(CommandUtils.currentTime() + ": Setting order-related attributes: PatientId, Author and Name");
        // These three values depend on the document passed in, so its defaults must already be set
        // for them to appear here.
        submissionSetMetadata.setPatientID(documentMetadata.getPatientID());
        submissionSetMetadata.setAuthor(documentMetadata.getAuthor());
        submissionSetMetadata.setName(documentMetadata.getName());

        return submissionSetMetadata;
    }


}
