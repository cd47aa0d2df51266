/*
 * Mutable record of one archived document's metadata, filled through setters by callers such as
 * the study search. Almost every field is a string. The three date setters take a java.util.Date
 * and store it already formatted in the JVM's default time zone. writeRecord writes the fields as
 * one CSV row in a fixed column order, and callers reading the CSV depend on that order.
 */
package com.lanbelor.archive.client;

import java.io.IOException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.csv.CSVPrinter;

public class DocumentMetadata {

    /**
     * The zone is required because an Instant carries no calendar fields; without withZone,
     * formatting an Instant would fail. It yields eight digits: year, month and day.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
    /**
     * Adds the time of day, giving the 17-character form "yyyyMMdd HH:mm:ss"; a document instant
     * falling near midnight can land on a different day depending on the JVM's default zone.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss").withZone(ZoneId.systemDefault());

    private String documentType;
    private String organization;
    private String patientId;
    private String visitId;
    private String patientBirthTime;
    private String documentCreationDate;
    private String documentInsertionDate;
    private String user;
    private String filePath;
    private String documentSector;
    private String documentTitle;
    private String documentDescription;
    private String svnr;
    private String patientFamilyName;
    private String patientGivenName;
    private String patientBirthName;
    private String patientGender;
    private String patientClass;
    private String mimeType;
    private String fileId;
    private String referencePointer;
    /**
     * Holds a failure tied to this document; it is not written by writeRecord.
     */
    private Exception exception;

    /**************************************************************************************************************************************/

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getPatientBirthTime() {
        return patientBirthTime;
    }

    /**
     * Stored as "yyyyMMdd" text. A null argument leaves any earlier value in place rather than
     * clearing it.
     */
    public void setPatientBirthTime(Date patientBirthTime) {
        if (patientBirthTime != null) {
            this.patientBirthTime = DATE_FORMATTER.format(patientBirthTime.toInstant());
        }
    }

    public String getDocumentCreationDate() {
        return documentCreationDate;
    }

    /**
     * Same rule as the birth time: formatted to "yyyyMMdd", and a null argument keeps the previous
     * value.
     */
    public void setDocumentCreationDate(Date documentCreationDate) {
        if (documentCreationDate != null) {
            this.documentCreationDate = DATE_FORMATTER.format(documentCreationDate.toInstant());
        }
    }

    public String getDocumentInsertionDate() {
        return documentInsertionDate;
    }

    /**
     * The only date kept with a time of day; a null argument leaves the field unchanged.
     */
    public void setDocumentInsertionDate(Date documentInsertionDate) {
        if (documentInsertionDate != null) {
            this.documentInsertionDate = DATE_TIME_FORMATTER.format(documentInsertionDate.toInstant());
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDocumentSector() {
        return documentSector;
    }

    public void setDocumentSector(String documentSector) {
        this.documentSector = documentSector;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }

    public String getSvnr() {
        return svnr;
    }

    public void setSvnr(String svnr) {
        this.svnr = svnr;
    }

    public String getPatientFamilyName() {
        return patientFamilyName;
    }

    public void setPatientFamilyName(String patientFamilyName) {
        this.patientFamilyName = patientFamilyName;
    }

    public String getPatientGivenName() {
        return patientGivenName;
    }

    public void setPatientGivenName(String patientGivenName) {
        this.patientGivenName = patientGivenName;
    }

    public String getPatientBirthName() {
        return patientBirthName;
    }

    public void setPatientBirthName(String patientBirthName) {
        this.patientBirthName = patientBirthName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientClass() {
        return patientClass;
    }

    public void setPatientClass(String patientClass) {
        this.patientClass = patientClass;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getReferencePointer() {
        return referencePointer;
    }

    public void setReferencePointer(String referencePointer) {
        this.referencePointer = referencePointer;
    }

    /**
     * Writes 21 columns. The eighth column is always the literal "DEFAULT", so the user field is
     * never written here, and the exception field is not written either. Null getters are handed
     * to the printer as null values. Any column change must stay in step with whatever reads this
     * layout.
     */
    public void writeRecord(final CSVPrinter printer) throws IOException {
        printer.printRecord(getDocumentType(), getOrganization(), getPatientId(), getVisitId(), getPatientBirthTime(),
                getDocumentCreationDate(), getDocumentInsertionDate(), "DEFAULT", getFilePath(), getDocumentSector(),
                getDocumentTitle(), getDocumentDescription(), getSvnr(), getPatientFamilyName(), getPatientGivenName(),
                getPatientBirthName(), getPatientGender(), getPatientClass(), getMimeType(), getFileId(), getReferencePointer());
    }

    @Override
    public String toString() {
        // Returns the file id alone, which can be null when it was never set.
        return fileId;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Set separately from the metadata, so a record can carry both its data and the error met
     * while handling it.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
