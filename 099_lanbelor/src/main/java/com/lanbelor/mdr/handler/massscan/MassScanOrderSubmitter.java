/*
 * Submits one mass-scan order and always reports the outcome to an ExecutionFinalizer. For a local
 * order it first confines the document path to the working directory. It then takes a SAML
 * assertion from the cache and parses the order. If the order has no XDS ID it resolves the
 * patient through the patient databank. It rewrites the patient and XDS IDs into qualified form,
 * then either moves a DICOM study (optionally looking up its KOS pointer) or builds and sends an
 * XDS submission. The finalizer is built once per submitter and receives each run's assertion, so
 * runs on one instance share it.
 */
package com.lanbelor.mdr.handler.massscan;

import static com.lanbelor.hl7v3.util.CommandUtils.currentTime;
import static com.lanbelor.mdr.handler.massscan.MassScanUtils.executeConsumer;
import static com.lanbelor.mdr.handler.massscan.MassScanUtils.executeFunction;
import static com.lanbelor.mdr.handler.massscan.MassScanUtils.executeSupplier;

import com.lanbelor.archive.client.HttpGenericDocumentRetriever;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.PatientData;
import com.lanbelor.mdr.handler.massscan.xds.KOSReferencePointerRetriever;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionCreator;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionSender;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class MassScanOrderSubmitter {
	
	private MassScanConfiguration configuration;
	private OrganizationConfiguration organizationConfiguration;
	private File workingDirectory;
	/**
	 * Supplies the assertion for each submit, keyed by the organization's ID and name, with the
	 * STL log passed along.
	 */
	private AssertionCache assertionCache = null;
	/**
	 * Created once in the constructor; submit overwrites its assertion on every run before using
	 * it.
	 */
	private ExecutionFinalizer finalizer = null;
	
	/**
	 * Both domains are checked here because submit builds the local patient ID from the source
	 * domain and the XDS ID from the XDS domain. The original metafile name is only handed on to
	 * the finalizer.
	 */
	public MassScanOrderSubmitter(MassScanConfiguration configuration, OrganizationConfiguration organizationConfiguration,
			File workingDirectory, String originalMetafileName, AssertionCache assertionCache) throws SException {
		this.configuration = configuration;
		this.organizationConfiguration = organizationConfiguration;
		this.workingDirectory = workingDirectory;
			
		if (organizationConfiguration.getSourceDomain() == null || organizationConfiguration.getXdsDomain() == null)
			throw new IllegalArgumentException("Both source Domain and XDS domain should not be null!");
			
		this.assertionCache = assertionCache;
		this.finalizer = new ExecutionFinalizer(configuration, workingDirectory, originalMetafileName);
	}
	
	/**
	 * Nothing escapes this method: every failure in the main block is stored and passed to the
	 * finalizer, and a failure of the finalizer itself is only logged.
	 */
	public void submit(MassScanOrder order) {
		// These stay null until their step succeeds, so the finally block can see how far the run
		// got. transactionData is set only after an XDS send succeeded, and patientLocalID only
		// after the local ID was built.
		Exception submissionException = null;
		SusiSoapTransactionData transactionData = null;
		II patientLocalID = null;
		
		STLSoap stl = (STLSoap) configuration.getStlFactory().instantiate(new STLAction("Mass-Scan Record Submission"));
		
		try {			
			stl.info(currentTime() + ": Processing Record: " + order.getRecordContent());
			
			// The relative file path is resolved against the normalized working directory and
			// normalized again. With a working directory of /work, "a/b.pdf" becomes /work/a/b.pdf
			// and is accepted, while "../x.pdf" becomes /x.pdf and is rejected because it does not
			// start with /work.
			if (!order.isRemote()) {
				Path basePath = workingDirectory.toPath().toAbsolutePath().normalize();
				Path documentPath = new File(basePath.toString(), order.getFilePath()).toPath().toAbsolutePath().normalize();
				
				if (!documentPath.startsWith(basePath))
					throw new IllegalArgumentException("The document file path is outside the working directory: " + order.getFilePath());
				
				// From here on the order carries the absolute path, which submitXDSDocument opens
				// directly when there is no file ID.
				order.setFilePath(documentPath.toString());
			}
			
			stl.info(currentTime() + ": Generating Assertion");
			WrappedSAMLAssertion assertion = assertionCache.getAssertion(organizationConfiguration.getId(), organizationConfiguration.getName(), stl);
			
			// The assertion is handed over before the steps that can fail, so the finalizer has it
			// even when a later step throws.
			finalizer.setAssertion(assertion);
			
			// Any failure while the order parses itself with the configured date format and
			// default MIME type is rethrown as MSC_UNABLE_TO_READ_META_FILE.
			executeConsumer(target -> target.init(configuration.getDateFormat(), configuration.getCsvToXdsMappingConfiguration().getDefaultMimeType()), order,
					SExceptionInfoMassScan.MSC_UNABLE_TO_READ_META_FILE, "The order could not be parsed");
				
			stl.info(currentTime() + ": Submitting the document " + order.getFilePath());
			
			// Only orders that arrive without an XDS ID go to the patient databank. A user named
			// ADMIN (in any case) sets the force flag passed to checkPatient.
			if (order.getXdsId() == null) {
				stl.info(currentTime() + ": Querying the PDQ Supplier");
				
				boolean forceCheckIfNotSuccess = order.getUser() != null && order.getUser().equalsIgnoreCase("ADMIN");
				
				PatientData patient = executeSupplier(() -> configuration.getPatientDatabank().checkPatient(PatientData.fromOrder(order), assertion,
							organizationConfiguration, stl, forceCheckIfNotSuccess),
						SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_PATIENT, "The patient could not be queried/created");
				
				// A null result and an unsuccessful result are both treated as the patient not
				// being found.
				if (patient == null || !patient.isSuccess())
					throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_FIND_PATIENT, "Patient could not be found in the PIX", null, null);
			
				stl.info(currentTime() + ": Setting PDS Patient Attributes into Order");
				// This overwrites the order's patient ID, XDS ID, names, gender and birth time
				// with the databank's values.
				setOrderPatientAttributes(patient, order, organizationConfiguration.getXdsDomain().domain());
			}
			
			// This still fails when the databank result carried no XDS ID.
			if (order.getXdsId() == null)
				throw new IllegalArgumentException("NO XDS-ID Found for the requested Patient!");
		
			//here we keep the local ID to restore it on the order before finalizing
			patientLocalID = IdentifierCreator.createIdentifier(organizationConfiguration.getSourceDomain().domain(), order.getPatientId());
			// The local ID is qualified with the source domain: extension "123" with root "1.2.3"
			// becomes "123^^^&1.2.3&ISO".
			order.setPatientId(patientLocalID.getExtension() + "^^^&" + patientLocalID.getRoot() + "&ISO");
			
			stl.info(currentTime() + ": LOCAL-ID created : " + order.getPatientId());
			
			// The XDS ID gets the same suffix with the XDS domain, so "456" becomes "456^^^&"
			// followed by that domain and "&ISO".
			order.setXdsId(order.getXdsId() + "^^^&" + organizationConfiguration.getXdsDomain().domain() + "&ISO");
			
			stl.info(currentTime() + ": XDS-ID extracted " + order.getXdsId());
		
			// DICOM orders are not sent as XDS documents here, so transactionData stays null for
			// them.
			if (order.isDicom()) {
				stl.info(currentTime() + ": Executing CMOVE for the DICOM Study: " + order.getFileId());
				
				new DicomStudyMover(organizationConfiguration.getDicomArchiveConfiguration())
						.moveStudy(order.getFileId(), organizationConfiguration.getKey(), stl);
				
				stl.info(currentTime() + ": CMOVE executed successfully!");
					
				if (organizationConfiguration.getDicomArchiveConfiguration().isQueryKOS()) {
					stl.info(currentTime() + ": Querying the Registry for KOS Object");
					
					// The part is stopped in finally so the log part is closed even when the
					// registry query throws.
					STLPart part = stl.startPart("DICOMMigration", "QueryKOSReferencePointer");
					try {
						String docUniqueID = new KOSReferencePointerRetriever(organizationConfiguration.getDicomArchiveConfiguration()).retrieveReferencePointer(order.getXdsId(), order.getFileId(),
								stl, assertion);
						
						stl.info(currentTime() + ": Response Returned from the Registry: " + docUniqueID);
						
						// The unique ID is kept on the order, which the finalizer receives.
						order.setDocUniqueId(docUniqueID);
					} finally {
						stl.stopPart(part);
					}
				} 
			} else
				transactionData = submitXDSDocument(order, assertion, stl); 
		} catch(Exception e) {
			stl.addException(STLLevel.ERROR, new STLException(e, "Submit Error"));
			stl.warn("An error happended with a submission", e);
			
			submissionException = e;
		} finally {
			try {
				stl.info(currentTime() + ": Finalizing Execution");
				// This restores the bare extension, so the finalizer sees "123" rather than the
				// qualified form. It happens only if the local ID was built.
				if (patientLocalID != null)
					order.setPatientId(patientLocalID.getExtension());
				
				finalizer.execute(order, transactionData, submissionException, stl);
				
				stl.info(currentTime() + ": Execution Finalized Successfully");
			} catch (Exception e1) {
				stl.addException(STLLevel.ERROR, new STLException(e1, "Submission Error"));
				stl.warn("An error happended with a submission", e1);
			} finally {
				// The log is committed whether or not the finalizer succeeded.
				stl.commitCatched();
			}
		}
	}
	
	/**
	 * The steps run in order. Metadata comes from the already rewritten order, then the content is
	 * read and optionally annotated, and then it is wrapped into a SOAP context and sent. Each
	 * step's failure is rethrown with its own exception info. The content stream is closed in
	 * finally on success and on failure.
	 */
	private SusiSoapTransactionData submitXDSDocument(MassScanOrder order, WrappedSAMLAssertion assertion, STLSoap stl) throws Exception {
		InputStream content = null;
		
		try {
			stl.info(currentTime() + ": Creating the XDS submission.");
			
			MetadataCreator metadataCreator = executeSupplier(() -> new XDSSubmissionCreator(configuration.getCsvToXdsMappingConfiguration(),
						organizationConfiguration).createDocumentSubmission(order, stl), 
					SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_XDS_SUBMISSION, "The XDS Submission could not be created");
	
			stl.info(currentTime() + ": Reading File to be submitted content.");
			
			// Without a file ID the document is read from the local path. Otherwise it is fetched
			// by file ID from the organization's archive endpoint.
			if (order.getFileId() == null)
				content = executeSupplier(() -> Files.newInputStream(Paths.get(order.getFilePath())),
						SExceptionInfoMassScan.MSC_UNABLE_TO_READ_PDF_CONTENT, "The document content could not be read");
			else
				content = executeSupplier(() -> new HttpGenericDocumentRetriever(organizationConfiguration.getArchiveEndpoint()).retrieveDocumentContent(order.getFileId(), stl),
						SExceptionInfoMassScan.MSC_UNABLE_TO_READ_PDF_CONTENT, "The document content could not be read");
			
			if (configuration.isPdfAnnotationWithPatientData() && order.isPdf()) {
				stl.info(currentTime() + ": Annotating the PDF Header with the Patient information.");
				
				// Annotation swaps the stream for an in-memory copy of the edited PDF.
				// addPatientProperties closes the original stream, and the finally block closes
				// the copy.
				content = executeFunction(pdfStream -> addPatientProperties(pdfStream, order), content, 
						SExceptionInfoMassScan.MSC_UNABLE_TO_ENRICH_PDF_METADATA, "The patient information could not be added to the PDF metadata");
			
				stl.info(currentTime() + ": The PDF Header was annotated with the Patient information.");
			}
			
			stl.info(currentTime() + ": Creating the XDS SOAP Request.");
			
			XDSSubmissionSender sender = new XDSSubmissionSender(configuration.getRepositoryEndpoint(), stl, assertion, configuration.isGenerateHashOnSubmission());
			
			SusiSoapTransactionData transactionData = executeFunction(contentStream -> sender.createSOAPContext(metadataCreator, contentStream), content, 
					SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_XDS_SUBMISSION, "The XDS Submission could not be created");
			
			stl.info(currentTime() + ": XDS SOAP Request created");
			
			stl.info(currentTime() + ": Submitting the XDS document.");
			
			// The send's return value is not used; success means no exception was thrown.
			executeFunction(soapMessage -> sender.sendSoapRequest(soapMessage), 
					transactionData.soapRqMessage(), SExceptionInfoMassScan.MSC_UNABLE_TO_SUBMIT_DOCUMENT, "The Document could not be submitted");
			
			stl.info(currentTime() + ": Document successfully submitted.");
			
			return transactionData;
		} finally {
			if (content != null)
				content.close();
		}
	}
	
	/**
	 * This loads the PDF, writes patient metadata into its document information and saves it into
	 * a byte array. The result is returned as a new stream. PatID is always written, and here it
	 * holds the qualified patient ID. The other four values are written only when non-null. If
	 * either argument is null, nothing is read or closed and null is returned.
	 */
	private static InputStream addPatientProperties(InputStream pdfContent, MassScanOrder order) throws InvalidPasswordException, IOException {
		InputStream ret = null;
		
		if (pdfContent != null && order != null) {
			PDDocument doc = null;
			
			try {
				doc = PDDocument.load(pdfContent);
				
				PDDocumentInformation docInfo = doc.getDocumentInformation();
				
				docInfo.setCustomMetadataValue("PatID", order.getPatientId());
				
				if (order.getPatientFamilyName() != null)
					docInfo.setCustomMetadataValue("Nachname", order.getPatientFamilyName());
				
				if (order.getPatientGivenName() != null)
					docInfo.setCustomMetadataValue("Vorname", order.getPatientGivenName());
				
				if (order.getPatientBirthTime() != null)
					docInfo.setCustomMetadataValue("Geburtsdatum", order.getPatientBirthTime());
				
				if (order.getPatientGender() != null)
					docInfo.setCustomMetadataValue("Geschlecht", order.getPatientGender());
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				doc.save(baos);
				
				ret = new ByteArrayInputStream(baos.toByteArray());
			} finally {
				// The input stream is closed here even if loading or saving fails; the document is
				// closed only if it was loaded.
				pdfContent.close();
				if (doc != null)
					doc.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * This copies every patient attribute onto the order, including null values, which overwrite
	 * what the order held. A null patient leaves the order unchanged.
	 */
	private static void setOrderPatientAttributes(PatientData patient, MassScanOrder order, String xdsDomain) {
		if (patient != null) {
			order.setPatientId(patient.getPid());					
			order.setXdsId(patient.getXdsId());
			order.setPatientFamilyName(patient.getFamilyName());
			order.setPatientGivenName(patient.getGivenName());
			order.setPatientGender(patient.getGender());
			order.setPatientBirthTime(patient.getBirthTime());
		}
	}
}
