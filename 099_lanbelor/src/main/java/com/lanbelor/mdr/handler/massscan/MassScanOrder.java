/*
 * Holds one mass-scan document order, filled either from a CSV record through the
 * column-name-to-setter table or from a '#'-separated scan file name, then checked against an
 * optional list of required attribute names through the matching getter table. After construction,
 * init converts the CSV date columns from a caller-given pattern into DateFormater output and an
 * HL7 yyyyMMdd birth date, and fills in a default MIME type. File-name orders skip that date step,
 * because their constructor already converts the scan date. writeRecord appends the stored CSV
 * record to a file. The two static maps use the same keys, so one column name resolves to both a
 * setter and a getter.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.xds.util.DateFormater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MassScanOrder {

	/**
	 * isPdf and isDicom compare the MIME type with these constants by exact, case-sensitive
	 * equality.
	 */
	private final static String PDF_MIME_TYPE = "application/pdf";
	private final static String DICOM_MIME_TYPE = "application/dicom";
	/**
	 * init uses this to reduce a parsed birth date to yyyyMMdd, so no time of day is kept.
	 */
	private final static DateTimeFormatter HL7_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
	/**
	 * The CSV constructor walks this map in insertion order, so setters run in this order. Because
	 * the map is public, static and mutable, an entry added here changes parsing for every later
	 * order.
	 */
	public static LinkedHashMap<String, BiConsumer<MassScanOrder, String>> CSV_COLUMNS_CONSUMERS = new LinkedHashMap<String, BiConsumer<MassScanOrder, String>>();
	/**
	 * Names passed as required attributes are looked up here, so each one must be a key of this
	 * map; for an unknown name get returns null and the apply call throws NullPointerException.
	 */
	public static LinkedHashMap<String, Function<MassScanOrder, String>> CSV_COLUMNS_SUPPLIERS = new LinkedHashMap<String, Function<MassScanOrder, String>>();
	static {
		CSV_COLUMNS_CONSUMERS.put("documentType", MassScanOrder::setDocumentType);
		CSV_COLUMNS_CONSUMERS.put("organization", MassScanOrder::setOrganization);
		CSV_COLUMNS_CONSUMERS.put("patientId", MassScanOrder::setPatientId);
		CSV_COLUMNS_CONSUMERS.put("caseNumber", MassScanOrder::setCaseNumber);
		CSV_COLUMNS_CONSUMERS.put("patientBirthTime", MassScanOrder::setPatientBirthTime);
		CSV_COLUMNS_CONSUMERS.put("documentCreationDate", MassScanOrder::setDocumentCreationDate);
		CSV_COLUMNS_CONSUMERS.put("scanDate", MassScanOrder::setScanDate);
		CSV_COLUMNS_CONSUMERS.put("user", MassScanOrder::setUser);
		CSV_COLUMNS_CONSUMERS.put("filePath", MassScanOrder::setFilePath);
		CSV_COLUMNS_CONSUMERS.put("documentSector", MassScanOrder::setDocumentSector);
		CSV_COLUMNS_CONSUMERS.put("documentTitle", MassScanOrder::setDocumentTitle);
		CSV_COLUMNS_CONSUMERS.put("documentDescription", MassScanOrder::setDocumentDescription);
		CSV_COLUMNS_CONSUMERS.put("xdsId", MassScanOrder::setXdsId);
		CSV_COLUMNS_CONSUMERS.put("svnr", MassScanOrder::setSvnr);
		CSV_COLUMNS_CONSUMERS.put("patientFamilyName", MassScanOrder::setPatientFamilyName);
		CSV_COLUMNS_CONSUMERS.put("patientGivenName", MassScanOrder::setPatientGivenName);
		CSV_COLUMNS_CONSUMERS.put("patientBirthName", MassScanOrder::setPatientBirthName);
		CSV_COLUMNS_CONSUMERS.put("patientGender", MassScanOrder::setPatientGender);
		CSV_COLUMNS_CONSUMERS.put("patientEncounter", MassScanOrder::setPatientEncounter);
		CSV_COLUMNS_CONSUMERS.put("mimeType", MassScanOrder::setMimeType);
		CSV_COLUMNS_CONSUMERS.put("fileId", MassScanOrder::setFileId);
		CSV_COLUMNS_CONSUMERS.put("referencePointer", MassScanOrder::setReferencePointer);
		CSV_COLUMNS_CONSUMERS.put("serviceStartTime", MassScanOrder::setServiceStartTime);
		CSV_COLUMNS_CONSUMERS.put("serviceStopTime", MassScanOrder::setServiceStopTime);
		CSV_COLUMNS_CONSUMERS.put("folderId", MassScanOrder::setFolderId);

		CSV_COLUMNS_SUPPLIERS.put("documentType", MassScanOrder::getDocumentType);
		CSV_COLUMNS_SUPPLIERS.put("organization", MassScanOrder::getOrganization);
		CSV_COLUMNS_SUPPLIERS.put("patientId", MassScanOrder::getPatientId);
		CSV_COLUMNS_SUPPLIERS.put("caseNumber", MassScanOrder::getCaseNumber);
		CSV_COLUMNS_SUPPLIERS.put("patientBirthTime", MassScanOrder::getPatientBirthTime);
		CSV_COLUMNS_SUPPLIERS.put("documentCreationDate", MassScanOrder::getDocumentCreationDate);
		CSV_COLUMNS_SUPPLIERS.put("scanDate", MassScanOrder::getScanDate);
		CSV_COLUMNS_SUPPLIERS.put("user", MassScanOrder::getUser);
		CSV_COLUMNS_SUPPLIERS.put("filePath", MassScanOrder::getFilePath);
		CSV_COLUMNS_SUPPLIERS.put("documentSector", MassScanOrder::getDocumentSector);
		CSV_COLUMNS_SUPPLIERS.put("documentTitle", MassScanOrder::getDocumentTitle);
		CSV_COLUMNS_SUPPLIERS.put("documentDescription", MassScanOrder::getDocumentDescription);
		CSV_COLUMNS_SUPPLIERS.put("xdsId", MassScanOrder::getXdsId);
		CSV_COLUMNS_SUPPLIERS.put("svnr", MassScanOrder::getSvnr);
		CSV_COLUMNS_SUPPLIERS.put("patientFamilyName", MassScanOrder::getPatientFamilyName);
		CSV_COLUMNS_SUPPLIERS.put("patientGivenName", MassScanOrder::getPatientGivenName);
		CSV_COLUMNS_SUPPLIERS.put("patientBirthName", MassScanOrder::getPatientBirthName);
		CSV_COLUMNS_SUPPLIERS.put("patientGender", MassScanOrder::getPatientGender);
		CSV_COLUMNS_SUPPLIERS.put("patientEncounter", MassScanOrder::getPatientEncounter);
		CSV_COLUMNS_SUPPLIERS.put("mimeType", MassScanOrder::getMimeType);
		CSV_COLUMNS_SUPPLIERS.put("fileId", MassScanOrder::getFileId);
		CSV_COLUMNS_SUPPLIERS.put("referencePointer", MassScanOrder::getReferencePointer);
		CSV_COLUMNS_SUPPLIERS.put("serviceStartTime", MassScanOrder::getServiceStartTime);
		CSV_COLUMNS_SUPPLIERS.put("serviceStopTime", MassScanOrder::getServiceStopTime);
		CSV_COLUMNS_SUPPLIERS.put("folderId", MassScanOrder::getFolderId);

	}

	private String documentType;
	private String organization;
	private String patientId;
	private String caseNumber;
	private String patientBirthTime;
	private String documentCreationDate;
	private String scanDate;
	private String user;
	private String filePath;
	private String documentSector;
	private String documentTitle;
	private String documentDescription;
	private String xdsId;
	private String svnr;
	private String patientFamilyName;
	private String patientGivenName;
	private String patientBirthName;
	private String patientGender;
	private String patientEncounter;
	private String mimeType;
	private String fileId;
	private String referencePointer;
	private String serviceStartTime;
	private String serviceStopTime;
	private String folderId;
	/**
	 * No column in either map feeds this field, so it changes only through its setter.
	 */
	private String docUniqueId;
	/**
	 * Set only by the CSV constructor; it stays null for file-name orders, which is why
	 * writeRecord rejects them.
	 */
	private CSVRecord csvRecord;
	/**
	 * Holds record.toString() for CSV orders and the raw file name, extension included, for
	 * file-name orders.
	 */
	private String recordContent;
	/**
	 * Set at the end of the file-name constructor; init reads it to skip date conversion.
	 */
	private boolean fileNameBased = false;

	public MassScanOrder() {
	}

	/**
	 * Sets only these twelve fields; every other field, including mimeType and fileId, stays null
	 * until a setter or init fills it.
	 */
	public MassScanOrder(String documentType, String organization, String patientId, String caseNumber, String patientBirthTime, String documentCreationDate, String scanDate, String user, String filePath, String documentSector, String documentTitle, String documentDescription) {
		super();
		this.documentType = documentType;
		this.organization = organization;
		this.patientId = patientId;
		this.caseNumber = caseNumber;
		this.patientBirthTime = patientBirthTime;
		this.documentCreationDate = documentCreationDate;
		this.scanDate = scanDate;
		this.user = user;
		this.filePath = filePath;
		this.documentSector = documentSector;
		this.documentTitle = documentTitle;
		this.documentDescription = documentDescription;
	}

	public MassScanOrder(CSVRecord record) {
		// Passing null skips the required-attribute check entirely.
		this(record, null);
	}

	public MassScanOrder(CSVRecord record, List<String> requiredAttributes) {
		// A blank or whitespace-only cell is skipped, so its field stays null and counts as
		// missing in the required check. Non-blank values are stored untrimmed, so " A1 " keeps
		// its spaces.
		CSV_COLUMNS_CONSUMERS.forEach((x, y) -> {
			// Columns absent from the header are skipped, and header columns that are not keys of
			// the map are ignored.
			if (record.isMapped(x)) {
				String v = record.get(x);
				if (v != null && v.trim().length() > 0) {
					y.accept(this, v);
				}
			}
		});

		// The check runs only after every column has been applied, and the error names the record
		// number so the failing CSV line can be found.
		if (requiredAttributes != null) {
			for (String attribute : requiredAttributes) {
				if (CSV_COLUMNS_SUPPLIERS.get(attribute).apply(this) == null)
					throw new IllegalArgumentException(attribute + " Can not be Null on line " + record.getRecordNumber() + " !");
			}
		}

		// Reached only when all required attributes are present, so a rejected record is never
		// stored.
		setCSVRecord(record);
		setRecordContent(record.toString());

	}

	public MassScanOrder(String record, String filePath, String mimeType, List<String> requiredAttributes) {

		// File path and MIME type come from the caller, not from the name, and are set before
		// parsing so they stay set even if a later token throws.
		setFilePath(filePath);
		setMimeType(mimeType);

		// file name layout: caseNumber-patientId#sector#type#description#date#time[#title[#folderId[#user]]].ext
		String[] tokens = record.substring(0, record.lastIndexOf(".")).split("#");

		// The first token holds case number and patient ID joined by '-'. For "C1-P9" the case
		// number is C1 and the patient ID P9; a token without '-' throws
		// ArrayIndexOutOfBoundsException, and parts after a second '-' are dropped. Because split
		// discards trailing empty strings, trailing empty '#' fields do not count toward
		// tokens.length.
		String[] visitAndPID = tokens[0].split("-");
		// getValue turns a blank token into null, so a blank part behaves like a missing CSV cell.
		setCaseNumber(getValue(visitAndPID[0]));
		setPatientId(getValue(visitAndPID[1]));
		setDocumentSector(getValue(tokens[1]));
		setDocumentType(getValue(tokens[2]));
		setDocumentDescription(getValue(tokens[3]));

		// The date token must match dd-MM-yyyy. Only the first six characters of the time token
		// are used as HHmmss, so longer tokens are cut and shorter ones throw
		// StringIndexOutOfBoundsException.
		String date = tokens[4];
		String time = tokens[5];
		// The value is parsed in the system default zone and formatted through DateFormater right
		// away, which is why init later skips dates for these orders.
		setScanDate(DateFormater.formatDate(convertToDate(DateTimeFormatter.ofPattern("dd-MM-yyyy-HHmmss"), date + "-" + time.substring(0, 6), true)));

		// Title, folder ID and user are optional trailing tokens, read by position: a user can
		// only be given if title and folder tokens come before it.
		if (tokens.length > 6) {
			setDocumentTitle(getValue(tokens[6]));
		}
		if (tokens.length > 7) {
			setFolderId(getValue(tokens[7]));
		}


		if (tokens.length > 8) {
			setUser(getValue(tokens[8]));
		}

		// Same rule as the CSV constructor, but the message carries no line number because there
		// is no record.
		if (requiredAttributes != null) {
			for (String attribute : requiredAttributes) {
				if (CSV_COLUMNS_SUPPLIERS.get(attribute).apply(this) == null)
					throw new IllegalArgumentException(attribute + " Can not be Null!");
			}
		}

		setRecordContent(record);
		// Set last, so an order whose parsing throws never reaches this point.
		fileNameBased = true;

	}

	/**
	 * dateTimeFormater must match how the CSV stores dates. Creation date and birth time are
	 * parsed as dates only, while scan, service start and service stop are parsed with time
	 * fields, so a date-only pattern makes those three throw DateTimeParseException.
	 */
	public void init(DateTimeFormatter dateTimeFormater, String defaultMimeType) throws DataTypeException {
		// A null formatter leaves every date string as read. File-name orders are skipped because
		// their scan date is already formatted and would not parse with the CSV pattern.
		if (dateTimeFormater != null && !this.fileNameBased) {

			if (this.getDocumentCreationDate() != null)
				setDocumentCreationDate(DateFormater.formatDate(convertToDate(dateTimeFormater, this.getDocumentCreationDate(), false)));

			if (this.getPatientBirthTime() != null)
				setPatientBirthTime(HL7_DATE_FORMATTER.format(LocalDate.parse(this.getPatientBirthTime(), dateTimeFormater).atStartOfDay(ZoneId.systemDefault())));

			if (this.getScanDate() != null)
				setScanDate(DateFormater.formatDate(convertToDate(dateTimeFormater, this.getScanDate(), true)));

			if (this.getServiceStartTime() != null)
				setServiceStartTime(DateFormater.formatDate(convertToDate(dateTimeFormater, this.getServiceStartTime(), true)));

			if (this.getServiceStopTime() != null)
				setServiceStopTime(DateFormater.formatDate(convertToDate(dateTimeFormater, this.getServiceStopTime(), true)));

		}

		// The default applies only when neither the CSV nor the file-name constructor supplied a
		// MIME type.
		if (defaultMimeType != null && this.getMimeType() == null) {
			setMimeType(defaultMimeType);
		}
	}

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

	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public String getPatientBirthTime() {
		return patientBirthTime;
	}

	public void setPatientBirthTime(String patientBirthTime) {
		this.patientBirthTime = patientBirthTime;
	}

	public String getDocumentCreationDate() {
		return documentCreationDate;
	}

	public void setDocumentCreationDate(String documentCreationDate) {
		this.documentCreationDate = documentCreationDate;
	}

	public String getScanDate() {
		return scanDate;
	}

	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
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

	public String getXdsId() {
		return xdsId;
	}

	public void setXdsId(String xdsId) {
		this.xdsId = xdsId;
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

	public String getPatientGender() {
		return patientGender;
	}

	public void setPatientGender(String patientGender) {
		this.patientGender = patientGender;
	}

	public String getSvnr() {
		return svnr;
	}

	public void setSvnr(String svnr) {
		this.svnr = svnr;
	}

	public String getPatientBirthName() {
		return patientBirthName;
	}

	public void setPatientBirthName(String patientBirthName) {
		this.patientBirthName = patientBirthName;
	}

	public String getPatientEncounter() {
		return patientEncounter;
	}

	public void setPatientEncounter(String patientEncounter) {
		this.patientEncounter = patientEncounter;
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

	public String getServiceStartTime() {
		return serviceStartTime;
	}

	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	public String getServiceStopTime() {
		return serviceStopTime;
	}

	public void setServiceStopTime(String serviceStopTime) {
		this.serviceStopTime = serviceStopTime;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public CSVRecord getCSVRecord() {
		return this.csvRecord;
	}

	public void setCSVRecord(CSVRecord csvRecord) {
		this.csvRecord = csvRecord;
	}

	public String getDocUniqueId() {
		return docUniqueId;
	}

	public void setDocUniqueId(String docUniqueId) {
		this.docUniqueId = docUniqueId;
	}

	public String getRecordContent() {
		return recordContent;
	}

	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	@Override
	public String toString() {
		// Labels here differ from the map keys for the patient name, gender and encounter fields,
		// and docUniqueId, csvRecord and recordContent are left out.
		return new ToStringBuilder(this).append("documentType", getDocumentType()).append("organization", getOrganization()).append("patientId", getPatientId()).append("caseNumber", getCaseNumber()).append("patientBirthTime", getPatientBirthTime()).append("documentCreationDate", getDocumentCreationDate()).append("scanDate", getScanDate()).append("user", getUser()).append("filePath", getFilePath()).append("documentSector", getDocumentSector()).append("documentTitle", getDocumentTitle()).append("documentDescription", getDocumentDescription()).append("xdsId", getXdsId()).append("svnr", getSvnr()).append("familyName", getPatientFamilyName()).append("givenName", getPatientGivenName()).append("birthName", getPatientBirthName()).append("gender", getPatientGender()).append("encounter", getPatientEncounter()).append("mimeType", getMimeType()).append("fileId", getFileId()).append("referencePointer", getReferencePointer()).append("serviceStartTime", getServiceStartTime()).append("serviceStopTime", getServiceStopTime()).append("folderId", getFolderId()).toString();
	}

	/**
	 * Only orders built from a CSV record can be written back; file-name orders have no record and
	 * get IllegalArgumentException. The file is created if missing and appended to, with no header
	 * row, in the metafile's delimiter.
	 */
	public void writeRecord(Path path, Charset charset, char delimiter) throws IOException {
		// File-name orders always fail here, since csvRecord is null for them.
		if (csvRecord == null || path == null)
			throw new IllegalArgumentException("path and record can not be null");

		// APPEND with CREATE adds the row to the end of an existing file or starts a new one, so
		// repeated calls build up a file one record at a time.
		try (BufferedWriter writer = Files.newBufferedWriter(path, charset, StandardOpenOption.APPEND, StandardOpenOption.CREATE)) {
			// QuoteMode.ALL quotes every field, and the RFC4180 format ends the row with CRLF.
			final CSVPrinter printer = CSVFormat.RFC4180.withDelimiter(delimiter).withQuoteMode(QuoteMode.ALL).print(writer);
			// CSVRecord is iterable over its cell values, so the original cells are written as
			// read, not the values that init or the setters changed afterwards.
			printer.printRecord(csvRecord);
			printer.flush();
		}
	}

	public void writeRecord(File file, Charset charset, char delimiter) throws IOException {
		// Resolving to an absolute path makes a relative File resolve against the working
		// directory, the same as the Path overload.
		writeRecord(Paths.get(file.getAbsolutePath()), charset, delimiter);
	}

	/**
	 * Returns null when the formatter or the value is null. timeIncluded chooses LocalDateTime or
	 * LocalDate parsing, and a date-only value becomes midnight in the system default zone.
	 */
	private static Date convertToDate(DateTimeFormatter fmt, String value, boolean timeIncluded) {
		Date ret = null;
		if (fmt != null && value != null) {
			if (timeIncluded)
				ret = Date.from(LocalDateTime.parse(value, fmt).atZone(ZoneId.systemDefault()).toInstant());
			else
				ret = Date.from(LocalDate.parse(value, fmt).atStartOfDay(ZoneId.systemDefault()).toInstant());
		}
		return ret;
	}

	public boolean isPdf() {
		return PDF_MIME_TYPE.equals(getMimeType());
	}

	public boolean isDicom() {
		return DICOM_MIME_TYPE.equals(getMimeType());
	}

	public boolean isRemote() {
		// Any non-null fileId counts as remote; from CSV it is set only for non-blank cells.
		return getFileId() != null ? true : false;
	}

	public boolean isFileNameBased() {
		return fileNameBased;
	}

	/**
	 * Returns null for null or whitespace-only input and the original, untrimmed string otherwise,
	 * so "  x " stays "  x ".
	 */
	private String getValue(String value) {

		String ret = null;
		if (value != null && !value.trim().isEmpty())
			ret = value;

		return ret;

	}

}
