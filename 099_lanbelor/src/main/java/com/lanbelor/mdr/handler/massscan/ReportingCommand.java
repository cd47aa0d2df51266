/*
 * Base for reporting: setReportingAttributes stores metadata-file, organization, outcome, order
 * and per-column CSV values in SusiTransactionData under keys starting with ADM_MASS_SCAN_, plus
 * any caller-supplied defaults under their own keys.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;

import java.io.File;
import java.util.Hashtable;

public abstract class ReportingCommand {

    public static final String REPORT_KEY_PREFIX = "ADM_MASS_SCAN_";

    protected String[] csvHeader = null;

    protected String originalFilePath = null;

    public ReportingCommand(String[] csvHeader, String originalFilePath) {
        this.csvHeader = csvHeader;
        this.originalFilePath = originalFilePath;
    }

    protected void setReportingAttributes(SusiTransactionData data, MassScanOrder order,
            Hashtable<String, String> defaultReportingValues, boolean success, String errorMsg) throws SException {
        if (data == null) {
            // Only data is checked; a null order just skips the order-derived keys.
            throw new IllegalArgumentException("data, order should NOT null!");
        }

        data.storeCachedObject(REPORT_KEY_PREFIX + "META_FILE_NAME", originalFilePath);
        data.storeCachedObject(REPORT_KEY_PREFIX + "ORGANIZATION_NAME",
                new File(originalFilePath).getParentFile().getName());
        if (success) {
            data.storeCachedObject(REPORT_KEY_PREFIX + "EVENT_OUTCOME_ERROR_MSG", "success");
        } else {
            if (errorMsg != null) {
                data.storeCachedObject(REPORT_KEY_PREFIX + "EVENT_OUTCOME_ERROR_MSG", errorMsg);
            }
        }

        if (order != null) {
            data.storeCachedObject(REPORT_KEY_PREFIX + "PATIENT_LOCAL_ID", order.getPatientId());

            if (order.getXdsId() != null) {
                // Slot CSV.0 holds the XDS id, so header columns start at CSV.1.
                data.storeCachedObject(REPORT_KEY_PREFIX + "CSV" + ".0", order.getXdsId());
            }

            if (order.getDocUniqueId() != null) {
                data.storeCachedObject(REPORT_KEY_PREFIX + "DOC_UNIQUE_ID", order.getDocUniqueId());
            }

            for (int i = 0; i < csvHeader.length; i++) {

                // create a fresh copy of the order to read the column value from
                MassScanOrder auditOrder = null;
                // File-name-based orders are rebuilt from record content, file path and MIME type,
                // others from their CSVRecord; a new copy is made for each column.
                if (order.isFileNameBased()) {
                    auditOrder = new MassScanOrder(order.getRecordContent(), order.getFilePath(), order.getMimeType(),
                            null);
                } else {
                    auditOrder = new MassScanOrder(order.getCSVRecord());
                }

                // Header column i is read through the supplier registered under its name and
                // stored as CSV.(i+1), e.g. the first column under ADM_MASS_SCAN_CSV.1; null
                // values are not stored.
                String s = MassScanOrder.CSV_COLUMNS_SUPPLIERS.get(csvHeader[i]).apply(auditOrder);
                if (s != null) {
                    data.storeCachedObject(REPORT_KEY_PREFIX + "CSV" + "." + (i + 1), s);
                }
            }
        }

        // add the default reporting values
        if (defaultReportingValues != null) {
            // Stored last and without the prefix, after all computed keys.
            for (String key : defaultReportingValues.keySet()) {
                data.storeCachedObject(key, defaultReportingValues.get(key));
            }
        }

    }
}
