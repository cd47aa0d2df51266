/*
 * Finishes one mass-scan order after its submission attempt. execute decides success from whether
 * an exception was passed, returns early for documents whose metadata validation option is N, and
 * otherwise writes output files. It then builds a transaction (XDS for non-DICOM orders that have
 * transaction data, a generic one in every other case) and attaches the optional SAML assertion.
 * On success it writes a report. Audits are sent on both success and failure. writeOutputFiles
 * derives the success or error path, writes the order record or error info and any duplicate
 * patients, and moves a local binary next to the output. Both entry points are synchronized on the
 * instance.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.ClassificationValidationOption;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.mdr.handler.massscan.patient.MultipleMatchException;
import com.lanbelor.mdr.handler.massscan.patient.PatientData;
import com.lanbelor.mdr.handler.massscan.xds.MetadataValidationException;
import com.lanbelor.susi.core.service.SusiCoreService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransaction;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ExecutionFinalizer {

  /**
   * Gives the CSV charset and delimiter, audit handlers and values, CSV header, and the flag that
   * adds patient-ID folders to error paths.
   */
  private MassScanConfiguration configuration;

  /**
   * Root of both the success tree and the dated error tree.
   */
  private File workingDirectory;

  private String originalMetafilePath;

  /**
   * Name only, without directories; it must contain a dot for getOutputLocation.
   */
  private String originalMetafileName;

  /**
   * Fixed once per finalizer, so every error file it names carries the same timestamp.
   */
  private LocalDateTime creationDate;

  /**
   * Optional; when set it is cached in each transaction under "SAMLAssertionContainer" before
   * reports and audits run.
   */
  private WrappedSAMLAssertion assertion;

  public ExecutionFinalizer(MassScanConfiguration configuration, File workingDirectory, String originalMetafilePath) {
    this.configuration = configuration;
    this.workingDirectory = workingDirectory;
    this.originalMetafilePath = originalMetafilePath;
    this.originalMetafileName = new File(originalMetafilePath).getName();
    this.creationDate = LocalDateTime.now();
  }

  /**
   * @return the assertion
   */
  public WrappedSAMLAssertion getAssertion() {
    return assertion;
  }

  /**
   * @param assertion the assertion to set
   */
  public void setAssertion(WrappedSAMLAssertion assertion) {
    this.assertion = assertion;
  }

  /**
   * @param order the MassScanOrder
   * @param transactionData the transaction data
   * @param submissionException the exception if any
   * @param stl the STL instance
   * @throws Exception any exception stopping the process.
   */
  public synchronized void execute(MassScanOrder order, SusiSoapTransactionData transactionData,
      Exception submissionException, STL stl) throws Exception {
    // Only a null exception counts as success, regardless of its type.
    boolean success = (submissionException == null);
    if (!success) {
      //check if document is to be discarded
      MetadataValidationException metadataValidationException = MassScanUtils.getCause(submissionException, MetadataValidationException.class);
      // The validation exception may be nested; an option of N ends processing with no output
      // file, no file move, no report and no audit, while any other option carries on as a
      // failure.
      if ((metadataValidationException != null) && (metadataValidationException.getValidationOption() != null)) {
        if (metadataValidationException.getValidationOption().equals(ClassificationValidationOption.N)) {
          stl.info(CommandUtils.currentTime() + ": Metadata, " + metadataValidationException.getClassification().name() + "("
              + metadataValidationException.getCode() + "), is not to be migrated, ignore!");
          return;
        } else {
          stl.info(CommandUtils.currentTime() + ": Metadata, " + metadataValidationException.getClassification().name() + "("
              + metadataValidationException.getCode() + "), is to be migrated, finalizing migration...");
        }
      }
    }
    // This text becomes both the .info file content and the audit error message.
    String submissionError = MassScanUtils.toString(submissionException);
    stl.info(CommandUtils.currentTime() + ": Processing Output Files...");
    

    // Output files are written first; the returned path is later given to ReportCreator.
    Path outputFile = this.writeOutputFiles(order, transactionData, success, submissionError, submissionException, stl);
    stl.info(CommandUtils.currentTime() + ":  Output Files Processed successfully");
    stl.info(CommandUtils.currentTime() + ": Processing Audits");
    SusiTransactionInstance transaction = null;
    if (!order.isDicom() && transactionData != null) {
      // XDS transactions need the SOAP transaction data, so DICOM orders and orders without data
      // fall back to an empty generic transaction.
      transaction = new XdsTransactionInstance(transactionData, new XdsTransaction(), stl, new XdsService());
    } else {
      transaction = new SusiTransactionInstanceImpl(new SusiTransactionDataImpl() {
      }, new SusiTransactionImpl(), stl, new SusiCoreService());
    }

    if (this.assertion != null) {
      SAMLAssertionContainer aContainer = new SAMLAssertionContainer();
      aContainer.add(this.assertion);
      transaction.data().storeCachedObject("SAMLAssertionContainer", aContainer);
    }
    // Reports are written only for successful orders.
    if (success) {
      stl.info(CommandUtils.currentTime() + ": Creating Reports");
      ReportCreator reportCreator = new ReportCreator(this.configuration, this.originalMetafilePath, outputFile.toFile().getAbsolutePath());
      reportCreator.writeReport(transaction.data(), order, stl);
      stl.info(CommandUtils.currentTime() + ": Reports Processed Successfully");
    }
    // Audits receive the original metafile path, not the output path.
    AuditSender auditSender = new AuditSender(this.originalMetafilePath, this.configuration.getAuditCreators(), this.configuration.getAuditValues(), this.configuration.getCsvHeader());
    auditSender.sendAudits(transaction, order, success, submissionError, stl);
    stl.info(CommandUtils.currentTime() + ": Audits Processed Successfully");
  }

  /**
   * Opens in create-and-append mode, so repeated calls add records to one file; the only call here
   * passes writeHeader false, so no header row is written.
   */
  private static void writeDuplicatesFile(Path path, Charset charset, boolean writeHeader, Collection<String> header, List<PatientData> patients)
      throws IOException {
    try (BufferedWriter bw = Files.newBufferedWriter(path, charset, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        CSVPrinter printer = CSVFormat.RFC4180.print(bw);) {
      if (writeHeader) {
        printer.printRecord(header);
      }
      for (PatientData patient : patients) {
        // Each patient is turned into a row that follows the order of the header columns.
        printer.printRecord(patient.toRecord(header));
      }
      printer.flush();
    }
  }

  /**
   * @param workingDirectory the base directory
   * @param metaFileName the metafile name without directory
   * @param fileType the file type
   * @param patientId the patient ID
   * @param includeOriginalExtension whether to include the document extension or not
   * @param success the success of the execution
   * @param creationDate the time of creation of the file
   * @return the location of the output file
   */
  private static Path getOutputLocation(File workingDirectory, String metaFileName, String fileType, String patientId,
      boolean includeOriginalExtension, boolean success, LocalDateTime creationDate) {
    // metaFileName must contain a dot, because a missing one makes the substring calls throw.
    if (workingDirectory == null) {
      throw new IllegalArgumentException("workingDirectory can not be null");
    }
    String baseDir = workingDirectory.getAbsolutePath();
    // The date folder uses the current day, while the error file name uses the creationDate
    // timestamp.
    String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
    // Splits on the last dot, so "a.b.csv" gives name "a.b" and extension "csv".
    String fileName = metaFileName.substring(0, metaFileName.lastIndexOf("."));
    String fileExtension = metaFileName.substring(metaFileName.lastIndexOf(".") + 1, metaFileName.length());
    String path = null;
    String fileTypeFolder = fileType;
    // A missing document type becomes a folder called NULL.
    if (fileTypeFolder == null) {
      fileTypeFolder = "NULL";
    }
    // Example with / as the separator and name "batch.csv": success gives
    // <base>/success/<yyyyMMdd>/Invoice Scan/batch.csv.
    if (success) {
      path = baseDir + MassScanUtils.FILE_SEPARATOR + "success"
          + MassScanUtils.FILE_SEPARATOR + date
          + MassScanUtils.FILE_SEPARATOR + fileTypeFolder
          + MassScanUtils.FILE_SEPARATOR + fileName + "." + fileExtension;
    } else {

      // Same example failing with patient P1 and the extension kept: <base>/<yyyyMMdd>/Invoice
      // Scan/P1/batch_<stamp>.Invoice_Scan.csv.err; spaces are replaced only in the type suffix,
      // not in the folder.
      path = baseDir
          + MassScanUtils.FILE_SEPARATOR + date
          + MassScanUtils.FILE_SEPARATOR + fileTypeFolder
          + ((patientId != null) ? (MassScanUtils.FILE_SEPARATOR + patientId) : "")
          + MassScanUtils.FILE_SEPARATOR
          + fileName + "_" + MassScanUtils.FILE_NAME_DATE_FORMATTER.format(creationDate) + "." + fileTypeFolder.replace(" ", "_")
          + (includeOriginalExtension ? ("." + fileExtension) : "")
          + ".err";
    }
    return Paths.get(path);
  }

  /**
   * Writes the output files and cleans up existing data
   * 
   * @param order the MassScanOrder
   * @param transactionData the transaction data
   * @param success the success of the execution
   * @param submissionError the error message
   * @param submissionException the exception
   * @param stl the STL instance
   * @return the path of the output file
   * @throws Exception any exception stopping the process
   */
  private synchronized Path writeOutputFiles(MassScanOrder order, SusiSoapTransactionData transactionData, boolean success,
      String submissionError, Throwable submissionException, STL stl) throws Exception {

    stl.info(CommandUtils.currentTime() + ": Computing content output directory.");
    // The patient ID enters the path only when patient-based error output is configured, and
    // getOutputLocation only uses it for failures.
    Path output = getOutputLocation(this.workingDirectory, this.originalMetafileName, order.getDocumentType(),
        this.configuration.isPatientIdBasedErrorOutput() ? order.getPatientId() : null, order.isFileNameBased(), success, this.creationDate);

    //only check for existence of directory, as file is not yet created
    if (!Files.exists(output.getParent())) {
      // Only the parent directories are created here; the file itself is created later by
      // writeRecord or by the move.
      MassScanUtils.executeFunction(item -> {
        Path path = (Path) item;
        return Files.createDirectories(path.getParent());
      }, output, SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_FILE, "The output file could not be created.");
    }
    // File-name-based orders get no CSV record; their binary is moved onto the output path
    // instead.
    if (!order.isFileNameBased()) {
      stl.info(CommandUtils.currentTime() + ": Content will be written in the following File: " + output.toString());
      MassScanUtils.executeConsumer(item -> {
        MassScanOrder currentOrder = (MassScanOrder) item;
        currentOrder.writeRecord(output, this.configuration.getCsvCharset(), this.configuration.getCsvDelimiter());
      }, order, SExceptionInfoMassScan.MSC_UNABLE_TO_WRITE_FILE, "The record could not be written into the output file.");
      stl.info(CommandUtils.currentTime() + ": Content was written successfully");
    }
    String filepath = output.toFile().getAbsolutePath();
    if (!success) {
      // Swaps only the last extension, so "...csv.err" becomes "...csv.info" beside it.
      Path errorOutput = Paths.get(filepath.substring(0, filepath.lastIndexOf(".")) + ".info");
      stl.info(CommandUtils.currentTime() + ": Writing error messages to file: " + errorOutput);
      MassScanUtils.executeConsumer(item -> {
        String errorText = (String) item;
        MassScanUtils.writeInfoFile(errorOutput, errorText,
            this.configuration.getCsvCharset());
      }, submissionError, SExceptionInfoMassScan.MSC_UNABLE_TO_WRITE_FILE, "The error info could not be written into .info file.");
      stl.info(CommandUtils.currentTime() + ": error messages written successfully to file: " + errorOutput);
      //extraction of duplicates
      MultipleMatchException multipleMatchException = MassScanUtils.getCause(submissionException, MultipleMatchException.class);
      // The duplicates file is written only when a multiple-match exception with a non-empty list
      // is found in the cause chain.
      if (multipleMatchException != null) {
        if (multipleMatchException.getDuplicates() != null && multipleMatchException.getDuplicates().size() > 0) {
          // Example: "...csv.err" gives "...csv_duplicates.err".
          Path duplicatesOutput = Paths.get(filepath.substring(0, filepath.lastIndexOf(".")) + "_duplicates.err");
          stl.info(CommandUtils.currentTime() + ": Writing Duplicates File " + duplicatesOutput);
          // Writes the PatientData CSV column keys in their key-set order.
          writeDuplicatesFile(duplicatesOutput, this.configuration.getCsvCharset(), false, PatientData.CSV_COLUMNS_SUPPLIERS.keySet(),
              multipleMatchException.getDuplicates());
        } else {
          stl.warn(CommandUtils.currentTime() + ": MultipleMatchException thrown but no duplicates provided!");
        }
      }
    }
    // Remote orders have no local binary, so nothing is moved for them.
    if (!order.isRemote()) {

      Path oldFilePath = Paths.get(order.getFilePath());
      stl.info(CommandUtils.currentTime() + ": Moving the Binary file: " + oldFilePath.getFileName());
      // A file-name-based binary becomes the output file itself; any other keeps its own name
      // inside the output directory, and REPLACE_EXISTING overwrites a file of the same name.
      Path newFileDestination = order.isFileNameBased() ? output : output.getParent().resolve(oldFilePath.getFileName());
      Path newLocation = MassScanUtils.executeSupplier(() -> {
        return Files.move(oldFilePath, newFileDestination, StandardCopyOption.REPLACE_EXISTING);
      }, SExceptionInfoMassScan.MSC_UNABLE_TO_MOVE_FILE, "The PDF file could not be moved.");
      stl.info(CommandUtils.currentTime() + ": file: " + oldFilePath.getFileName() + " moved successfully from :" + oldFilePath.getParent().getFileName()
          + "  to :" + newLocation.getParent().getFileName());

    }
    // The output path is returned even when no record was written, as happens for file-name-based
    // orders.
    return output;
  }
}
