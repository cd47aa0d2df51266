/*
 * Appends one CSV line per transaction to a .report file next to the output file, built from the
 * configured reporting value resolvers. writeReport first stores the ADM_MASS_SCAN_ reporting
 * attributes in the transaction data through ReportingCommand, then asks each resolver for a value
 * in configured order.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanConfiguration;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ReportCreator extends ReportingCommand {

    private MassScanConfiguration configuration = null;

    /**
     * Derived once in the constructor; every writeReport call appends to this same file.
     */
    private Path reportOutput = null;

    public ReportCreator(MassScanConfiguration configuration, String originalFilePath, String outputlFilePath) {
        super(configuration.getCsvHeader(), originalFilePath);
        this.configuration = configuration;

        // strip the file extension and replace it with .report
        Path outputPath = Paths.get(outputlFilePath);
        String outputName = outputPath.getFileName().toString();
        int dot = outputName.lastIndexOf('.');
        // lastIndexOf keeps earlier dots: out/a.b.csv becomes out/a.b.report, and out/data becomes
        // out/data.report.
        this.reportOutput =
                outputPath.resolveSibling((dot >= 0 ? outputName.substring(0, dot) : outputName) + ".report");

    }

    public void writeReport(SusiTransactionData transactionData, MassScanOrder order, STL stl) throws Exception {
        if (configuration.getReportingValueResolvers() == null
                || configuration.getReportingValueResolvers().size() == 0) {
            stl.info(CommandUtils.currentTime() + ": No Reporting Resolver defined, do nothing!");
            return;
        }

        if (transactionData == null) {
            stl.info(CommandUtils.currentTime() + ": No Transaction data to be used for Reporting, do nothing!");
            return;
        }

        stl.info(CommandUtils.currentTime() + ": Setting Reporting Attributes.");
        // Marked as success with no error text or default values; stored before resolving so the
        // attributes are already in the transaction data when each resolver is called with it.
        this.setReportingAttributes(transactionData, order, null, true, null);

        // resolve
        List<String> values = new ArrayList<>();
        for (ValueResolverBase<?> resolver : configuration.getReportingValueResolvers()) {
            String value = null;
            try {
                // An exception leaves value null, which is then handled exactly like an unresolved
                // value.
                value = resolver.resolveValue(transactionData, null, stl);
            } catch (Exception e) {
                stl.info(new Object[] {CommandUtils.currentTime()
                        + ": Resolver threw an Error when creating reporting entry!", e});
                // in case of no mandatory resolver not force to fail, continue!
            }
            // A blank mandatory value drops the whole line; an optional one is kept as an empty
            // string, e.g. a mandatory resolver giving x plus a failing optional one gives the
            // record [x, empty].
            if ((value == null || value.trim().isEmpty()) && resolver.isMandatory()) {
                stl.info(CommandUtils.currentTime() + ": Not able to resolve mandatory value for Resolver, "
                        + resolver.getKey() + ", do not create Report!");
                return;
            }

            values.add(value != null ? value : "");
        }

        // A line made only of empty values is not written.
        if (values != null && values.stream().anyMatch(x -> x != null && !x.isEmpty())) {
            stl.info(CommandUtils.currentTime() + ": Writing Reporting File.");
            // CREATE with APPEND adds to an existing report, and the file is opened and closed on
            // each call.
            try (BufferedWriter bw =
                    Files.newBufferedWriter(this.reportOutput, this.configuration.getCsvCharset(),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    final CSVPrinter printer = CSVFormat.RFC4180.print(bw);) {
                printer.printRecord(values);
                printer.flush();
            }
        }

    }

}
