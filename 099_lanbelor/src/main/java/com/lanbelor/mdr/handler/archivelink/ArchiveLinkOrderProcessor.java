/*
 * Processes one ArchiveLink order file. It looks up the organization configuration by the name of
 * the file's parent directory and parses the XML into an ArchiveLinkOrder. It then runs the
 * order's remaining document update steps against the XDS registry, following the step chain. Each
 * step fetches the registered document by its unique id, applies a step-specific change through
 * the shared ArchiveDocumentUpdater, and sends a metadata update that replaces the previous
 * version. The order content, with the last completed step, is written back over the source file
 * whatever the outcome, so a later run resumes after that step. Failures are logged and also
 * written to an .err file next to the order.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CheckedConsumer;
import com.lanbelor.hl7v3.util.CheckedFunction;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionCreator;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionUtils;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.source.command.DocumentDelete;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runnable so that each order file can be handled as a separate task; every run creates its own
 * STL log and commits it at the end.
 */
public class ArchiveLinkOrderProcessor implements Runnable {
    /**
     * Path of the order XML; it is read at the start of run() and overwritten with the updated
     * order content in run()'s finally block.
     */
    protected Path file = null;
    protected ArchiveLinkScanConfiguration archiveLinkScanConfiguration = null;
    protected AssertionCache assertionCache = null;
    /**
     * Registry query client built from the configured registry endpoint; each update step uses it
     * to fetch the current document.
     */
    protected DocumentConsumer documentConsumer = null;


    // Maps each update step to a factory creating the document update function for that step
    private static Map<DocumentUpdateStep, CheckedFunction<ArchiveDocumentUpdater, CheckedConsumer<DocumentItem>>> updateFunctions = new HashMap<>();

    static {
        // No factory is registered for the generic step; run() assigns that step to orders that
        // carry none, so their chain starts with the step after it.
        updateFunctions.put(DocumentUpdateStep.GENERIC_DOCUMENT_UPDATE, null);

        // Each factory binds the shared updater and returns a consumer that changes the fetched
        // DocumentItem in place before it is resubmitted; the cast lets the nested lambda target
        // the checked functional interfaces.
        updateFunctions.put(DocumentUpdateStep.PATIENT_INFORMATION, (CheckedFunction<ArchiveDocumentUpdater, CheckedConsumer<DocumentItem>>) updater -> document -> updater.updateDocumentPatientInformation(document));
        updateFunctions.put(DocumentUpdateStep.XDS_METADATA, (CheckedFunction<ArchiveDocumentUpdater, CheckedConsumer<DocumentItem>>) updater -> document -> updater.updateDocumentStaticMetatadata(document));
        updateFunctions.put(DocumentUpdateStep.DOCTYPE_MAPPING, (CheckedFunction<ArchiveDocumentUpdater, CheckedConsumer<DocumentItem>>) updater -> document -> updater.updateDocumentMimeTypeMetadata(document));
        updateFunctions.put(DocumentUpdateStep.FUCO_MAPPING, (CheckedFunction<ArchiveDocumentUpdater, CheckedConsumer<DocumentItem>>) updater -> document -> updater.updateDocumentFucosMetadata(document));
    }


    public ArchiveLinkOrderProcessor(File file, ThreadPoolExecutor submissionExecutorService, ArchiveLinkScanConfiguration archiveLinkScanConfiguration, AssertionCache assertionCache) {
        // The file is held as a Path so it can be both read and rewritten through
        // java.nio.file.Files.
        this.file = file.toPath();
        this.archiveLinkScanConfiguration = archiveLinkScanConfiguration;
        this.assertionCache = assertionCache;

        this.documentConsumer = new DocumentConsumer(archiveLinkScanConfiguration.getRegistryEndpoint());

    }


    @Override
    public void run() {
        // One STL log per order file; every message and step part below is attached to it, and it
        // is committed in the finally block.
        STLSoap stl = (STLSoap) archiveLinkScanConfiguration.getStlFactory().instantiate(new STLAction("ArchiveLink Scan"));
        ArchiveLinkOrder order = null;

        try {
            stl.info(CommandUtils.currentTime() + ": Starting to Process file " + file.toFile().getAbsolutePath());


            String orgName = file.toFile().getParentFile().getName();
            OrganizationConfiguration organizationConfiguration = archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration().getOrganizationConfigurationMapping().get(orgName);
            if (organizationConfiguration == null) {
                throw new IllegalArgumentException("No Organization configuration can be found for '" + orgName + "'!");
            }


            Document document = new XmlReader().read(file.toFile());
            order = new ArchiveLinkOrder(document.getDocumentElement(), archiveLinkScanConfiguration.getCsvRequiredAttributes());


            // A fresh order has no recorded step; marking it with the generic step makes the loop
            // begin with that step's successor.
            if(order.getCurrentUpdateStep() == null) {
                order.setCurrentUpdateStepValue(DocumentUpdateStep.GENERIC_DOCUMENT_UPDATE);
            }


            // The organization's assertion is taken from the cache once and reused for every step
            // of this order.
            WrappedSAMLAssertion assertion = assertionCache.getAssertion(organizationConfiguration.getId(),
                    organizationConfiguration.getName(), stl);
            ArchiveDocumentUpdater documentUpdater = new ArchiveDocumentUpdater(archiveLinkScanConfiguration, organizationConfiguration, order, assertion, stl);
            boolean canContinue = true;

            // Run the remaining update steps one after another, starting after the last completed one
            while (order.getCurrentUpdateStep().nextStep != null && canContinue) {
                // Each pass builds the function for the next step, runs it, and advances the
                // recorded step. updateDocument returns true on success and throws otherwise, so
                // the loop ends either after the last step of the chain or in the catch block.
                canContinue = updateDocument(order.getDocUniqueId(), updateFunctions.get(order.getCurrentUpdateStep().nextStep).apply(documentUpdater), order, stl,
                        order.getCurrentUpdateStep().nextStep, assertion.toArray());
            }



        } catch (Exception e) {
            stl.error("Error Happended when updating the Document", e);

            try {
                StringBuilder errorMessageBuilder = new StringBuilder();
                // The recorded step advances only after success, so nextStep here names the step
                // that failed; its label prefixes the error text.
                if (order != null && order.getCurrentUpdateStep() != null && order.getCurrentUpdateStep().nextStep != null) {
                    errorMessageBuilder.append(order.getCurrentUpdateStep().nextStep.label);
                    errorMessageBuilder.append(": ");
                }

                errorMessageBuilder.append(e.getMessage() != null ? e.getMessage() : "Unknown Error Happened");
                // A failure to write the error file is only logged, so the finally block still
                // rewrites the order file.
                writeErrorFile(errorMessageBuilder.toString(), file.toFile().getAbsolutePath());
            } catch (Exception e2) {
                stl.error("Unable to write the error for file " + file.toFile().getAbsolutePath(), e2);
            }
        } finally {
            // Runs on success and on failure alike: persisting the order content keeps the last
            // completed step, so a rerun skips the finished steps.
            stl.info(CommandUtils.currentTime() + ": Updating Step in the original Document");

            if (order != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    new XmlSerializer().serialize(order.getOrderContent(), baos);
                    // CREATE together with TRUNCATE_EXISTING replaces the whole original file
                    // instead of appending to it.
                    Files.write(file, baos.toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                } catch (IOException e) {
                    stl.error("Unable to write the updated order file " + file.toFile().getAbsolutePath(), e);
                }
            }

            stl.commitCatched();
        }
    }


    /**
     * Performs one step: fetch the current registry entry, apply the step's change, and submit the
     * entry as an update of the previous version. The order's step is set only after the registry
     * call returns, so a failed step runs again on the next run. Failures propagate to run(), and
     * the STL part is closed either way.
     */
    private boolean updateDocument(String uniqueId, CheckedConsumer<DocumentItem> updateFunction, ArchiveLinkOrder order, STLSoap stl, DocumentUpdateStep updateStep,
                                   Element[] assertions) throws Exception {

        boolean ret = false;
        STLPart part = stl.startPart(this.getClass(), updateStep.description);
        try {

            stl.info(CommandUtils.currentTime() + ": Querying the existing document with uniqueId: " + uniqueId);
            DocumentItem existingDocument = documentConsumer.queryForUniqueId(uniqueId, stl, assertions);
            // A missing document counts as an error for this step and is not skipped.
            if (existingDocument == null) {
                throw new SException(SExceptionInfoArchiveLink.ARLI_NO_DOCUMENT_FOUND, "The document with uniqueId '" + uniqueId + "' could not be found in the registry.", null, null);
            }
            stl.info(CommandUtils.currentTime() + ": Document with Unique: " + uniqueId + " Found");

            // A null function sends the fetched metadata unchanged apart from the entry id and
            // status set below.
            if (updateFunction != null) {
                stl.info(CommandUtils.currentTime() + ": Updating Document with Update Function");
                updateFunction.accept(existingDocument);
                stl.info(CommandUtils.currentTime() + ": Document Updated with Update Function");
            }

            // A new random entry UUID is assigned to the resubmitted metadata, while its document
            // unique id stays unchanged.
            existingDocument.setUUID(UUID.randomUUID().toString());
            existingDocument.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");

            stl.info(CommandUtils.currentTime() + ": Creating XDS Document Update Request");

            // The submission set is rebuilt from the updated document but keeps the unique id of
            // the document's existing submission set.
            SubmissionSetMetadata submissionSetMetadata = XDSSubmissionUtils.createSubmissionSetMetadata(existingDocument, archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration(), stl);
            submissionSetMetadata.setUniqueID(existingDocument.getSubmissionSet().getUniqueID());

            MetadataUpdateCreator metadataUpdateCreator = new MetadataUpdateCreator();
            Document updateDocument = metadataUpdateCreator.createUpdatePreviousVersion(existingDocument, submissionSetMetadata);

            stl.info(CommandUtils.currentTime() + ": Update XDS Document Request Created, Sending Request to Registry");
            XdsUpdateRequest xdsUpdateRequest = new XdsUpdateRequest();
            xdsUpdateRequest.updateDocumentSet(updateDocument, new XdsB12Endpoint(archiveLinkScanConfiguration.getRegistryEndpoint(), assertions), stl);

            stl.info(CommandUtils.currentTime() + ": Document Update Request Sent to Registry");

            // Recorded only here, after the update request has been sent.
            order.setCurrentUpdateStepValue(updateStep);
            ret = true;
        } finally {
            stl.stopPart(part);
        }

        return ret;
    }


    private static File writeErrorFile(String content, String originalFile) throws Exception {
        // For example, /in/orgA/123.xml becomes /in/orgA/123.err; an existing error file is
        // overwritten, and the text is encoded with the platform default charset.
        String baseFileName = FilenameUtils.removeExtension(originalFile);
        File itemFile = new File(baseFileName + ".err");
        Files.write(itemFile.toPath(), content.getBytes(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
        return itemFile;
    }


    /**
     * Single-pass update: rebuilds all document metadata from the order, copies the unique id,
     * logical id, hash, repository id and version from the registry entry, sends the update with
     * only the assertion element, and then deletes the old version if the configuration asks for
     * it.
     */
    private void oldUpdateFunction(STLSoap stl, ArchiveLinkOrder order, WrappedSAMLAssertion assertion, OrganizationConfiguration organizationConfiguration) throws Exception {
        DocumentItem existingDocument = documentConsumer.queryForUniqueId(order.getDocUniqueId(), stl, assertion.toArray());

        stl.info(CommandUtils.currentTime() + ": Creating XDS Document Update Request");
        // The mime type is taken from the registered document and stored in the order, because the
        // metadata built on the next line is derived from the order.
        order.setMimeType(existingDocument.getMimeType().getMimeType());
        DocumentItem documentMetadata = new XDSSubmissionCreator(archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration(), organizationConfiguration).createDocumentMetadata(order, stl);
        documentMetadata.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");

        documentMetadata.setUniqueID(existingDocument.getUniqueID());
        documentMetadata.setLogicalID(existingDocument.getLogicalID());
        documentMetadata.setHash(existingDocument.getHash());
        documentMetadata.setRepositoryUniqueID(existingDocument.getRepositoryUniqueID());
        documentMetadata.setVersion(existingDocument.getVersion());

        SubmissionSetMetadata submissionSetMetadata = XDSSubmissionUtils.createSubmissionSetMetadata(documentMetadata, archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration(), stl);
        submissionSetMetadata.setUniqueID(existingDocument.getSubmissionSet().getUniqueID());


        MetadataUpdateCreator metadataUpdateCreator = new MetadataUpdateCreator();
        Document updateDocument = metadataUpdateCreator.createUpdatePreviousVersion(documentMetadata, submissionSetMetadata);

        stl.info(CommandUtils.currentTime() + ": Update XDS Document Request Created, Sending Request to Registry");
        XdsUpdateRequest xdsUpdateRequest = new XdsUpdateRequest();
        xdsUpdateRequest.updateDocumentSet(updateDocument, new XdsB12Endpoint(archiveLinkScanConfiguration.getRegistryEndpoint(), new Element[]{assertion.assertionElement()}), stl);

        // Controlled by deleteOldVersionOnUpdate, which defaults to true.
        if (archiveLinkScanConfiguration.isDeleteOldVersionOnUpdate()) {
            stl.info(CommandUtils.currentTime() + ": Deleting Old Document Enabled, Sending Delete Request to Registry");
            new DocumentDelete(archiveLinkScanConfiguration.getRegistryEndpoint(), false).execute(existingDocument, new Element[]{assertion.assertionElement()}, stl);
        }
    }
}
