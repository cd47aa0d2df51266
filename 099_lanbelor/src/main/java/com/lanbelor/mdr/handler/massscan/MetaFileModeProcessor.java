/*
 * Processes one CSV metadata file of a mass scan: it makes the file read-only, parses every row
 * into a MassScanOrder and queues each order on the submission executor, where a
 * MassScanOrderSubmitter built for the file's organization sends it. The organization is the name
 * of the directory holding the file and must have an entry in the CSV-to-XDS mapping
 * configuration. Permissions are restored before any further write to the file. If any row could
 * not be turned into an order, the file is overwritten with just those rows and an SException is
 * thrown; otherwise the file is deleted once all rows are queued.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.mdr.handler.massscan.AssertionCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;

public class MetaFileModeProcessor extends MassScanFileProcessor {

    /**
     * Read-only for owner, group and others, so the file has no write bits while it is parsed and
     * queued.
     */
    private static Set<PosixFilePermission> TEMP_METADATA_PERMS = new HashSet<>(
            Arrays.asList(PosixFilePermission.OWNER_READ, PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_READ));

    /**
     * Read and write for owner, group and others; used on restore only when no earlier permissions
     * were recorded.
     */
    private static Set<PosixFilePermission> WRITE_METADATA_PERMS =
            new HashSet<>(Arrays.asList(PosixFilePermission.OWNER_READ, PosixFilePermission.OTHERS_READ,
                    PosixFilePermission.GROUP_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OTHERS_WRITE,
                    PosixFilePermission.GROUP_WRITE));

    public MetaFileModeProcessor(File metadataFile, ThreadPoolExecutor submissionExecutorService,
            MassScanConfiguration massScanConfiguration, AssertionCache assertionCache) {
        super(metadataFile, submissionExecutorService, massScanConfiguration, assertionCache);
    }

    @Override
    public void execute(STL stl) throws Exception {
        stl.info(CommandUtils.currentTime() + ": Locking the metadata File");
        // Saved before locking so the finally block can put them back whatever fails later.
        this.oldMetaFilePermissions = Files.getPosixFilePermissions(metadataPath);

        // Lock the File
        Files.setPosixFilePermissions(metadataPath, TEMP_METADATA_PERMS);
        List<CSVRecord> failedRecords = new ArrayList<>();
        try {
            stl.info(CommandUtils.currentTime() + ": Starting to Process file " + this.originalMetafilePath);

            stl.info(CommandUtils.currentTime() + ": Parsing the CSV file");
            stl.info(CommandUtils.currentTime() + ": Configuring the CSV Header");
            // A configured header wins; otherwise the column names are the keys of
            // MassScanOrder.CSV_COLUMNS_CONSUMERS in that map's iteration order, which then
            // decides which CSV column feeds which field.
            final String[] csvHeader = (massScanConfiguration.getCsvHeader() != null) ? massScanConfiguration.getCsvHeader()
                    : MassScanOrder.CSV_COLUMNS_CONSUMERS.keySet()
                            .toArray(new String[MassScanOrder.CSV_COLUMNS_CONSUMERS.size()]);
            stl.info(CommandUtils.currentTime() + ": The CSV Header: " + Arrays.asList(csvHeader));

            stl.info(CommandUtils.currentTime() + ": Parsing the CSV file Content with delimiter "
                    + massScanConfiguration.getCsvDelimiter() + " and Charset " + massScanConfiguration.getCsvCharset());

            List<CSVRecord> records =
                    MassScanUtils.executeSupplier(() -> {
                        try (BufferedReader reader =
                                Files.newBufferedReader(metadataPath, this.massScanConfiguration.getCsvCharset())) {
                            // With explicit header names the first line of the file is read as a
                            // data row, not skipped, and blank lines yield no record. Read or
                            // parse failures are rethrown unwrapped from the lambda, and
                            // executeSupplier is given MSC_UNABLE_TO_READ_META_FILE and a message
                            // for them.
                            return CSVFormat.RFC4180.withHeader(csvHeader)
                                    .withDelimiter(this.massScanConfiguration.getCsvDelimiter()).withIgnoreEmptyLines(true)
                                    .parse(reader).getRecords();
                        } catch (Throwable e) {
                            throw sneakyThrow(e);
                        }
                    }, SExceptionInfoMassScan.MSC_UNABLE_TO_READ_META_FILE, "The metafile could not be read.");

            // The organization key is the parent directory name, e.g. /scan/orgA/batch.csv gives
            // orgA.
            final String orgName = metadataPath.toFile().getParentFile().getName();

            OrganizationConfiguration organizationConfiguration =
                    this.massScanConfiguration.getCsvToXdsMappingConfiguration().getOrganizationConfigurationMapping()
                            .get(orgName);

            if (organizationConfiguration == null) {
                throw new IllegalArgumentException("No Organization configuration can be found for '" + orgName + "'!");
            }

            File workingDirectory = metadataPath.toFile().getParentFile();

            MassScanOrderSubmitter submitter = MassScanUtils.executeSupplier(
                    () -> new MassScanOrderSubmitter(this.massScanConfiguration, organizationConfiguration,
                            workingDirectory, this.originalMetafilePath, this.assertionCache),
                    SExceptionInfoMassScan.MSC_UNABLE_TO_INITIALIZE_SUBMITTER,
                    "The order submitter could not be initialized.");

            stl.info(CommandUtils.currentTime() + ": Sending the CSV entries");
            // Each record becomes its own task; submit() returns once the task is queued, so the
            // loop ends before the orders are actually sent.
            for (CSVRecord record : records) {
                try {
                    final MassScanOrder order = new MassScanOrder(record, massScanConfiguration.getCsvRequiredAttributes());
                    submissionExecutorService.submit(() -> {
                        submitter.submit(order);
                    });
                } catch (Exception e) {
                    stl.error(CommandUtils.currentTime() + ": Failed to parse Record:" + record, e);
                    failedRecords.add(record);
                }
            }
            stl.info(CommandUtils.currentTime() + ": All CSV entries have been added to the Queue");
        } finally {
            // Restore the File Permissions saved before locking.
            stl.info(CommandUtils.currentTime() + ": Setting back the old File Permissions");
            // Has to run before the failed rows are written back, since under TEMP_METADATA_PERMS
            // the owner has no write permission on the file.
            Files.setPosixFilePermissions(metadataPath,
                    (this.oldMetaFilePermissions != null) ? this.oldMetaFilePermissions : WRITE_METADATA_PERMS);
        }

        if (failedRecords.size() > 0) {
            stl.info(CommandUtils.currentTime() + ":" + failedRecords.size() + " failed entries Found");
            stl.info(CommandUtils.currentTime() + ": Writing Failed Entries to Error file");
            // TRUNCATE_EXISTING replaces the whole file so only the failed rows remain, written
            // with no header line, every field quoted, and the configured delimiter and charset,
            // keeping the column order the header expects.
            try (BufferedWriter writer = Files.newBufferedWriter(metadataPath, this.massScanConfiguration.getCsvCharset(),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
                final CSVPrinter printer = CSVFormat.RFC4180.withDelimiter(this.massScanConfiguration.getCsvDelimiter())
                        .withQuoteMode(QuoteMode.ALL).print(writer);
                for (CSVRecord order : failedRecords) {
                    printer.printRecord(order);
                }
                printer.flush();
            }
            stl.info(CommandUtils.currentTime() + ": Failed Entries Written Successfully");

            // Thrown after the rewrite, so the file is not deleted and its failed rows stay on
            // disk.
            throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_READ_META_FILE, "Corrupt Entries Found in File",
                    (String) null);
        }

        stl.info(CommandUtils.currentTime() + ": Deleting the metafile");
        // Reached only when every record was queued; deletion does not wait for the queued
        // submissions to finish.
        MassScanUtils.executeConsumer(Files::delete, metadataPath, SExceptionInfoMassScan.MSC_UNABLE_TO_DELETE_FILE,
                "The meta file could not be deleted.");

        stl.info(CommandUtils.currentTime() + ": Metafile deleted successfully");

    }

    // Rethrows a checked exception from inside a lambda without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
