/*
 * Carries each setting a mass scan run needs: CSV parsing options, the CSV-to-XDS mapping, a
 * working directory, the repository endpoint, patient lookup clients, audit handlers and values,
 * and the STL factory. MassScanSubmitter passes it unchanged to each MassScanFileProcessor it
 * queues. It is a plain holder of getter and setter pairs with no validation, so unset fields stay
 * null, false or the zero char.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLFacSoap;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;

public class MassScanConfiguration {

	/**
	 * Defaults to false when never set.
	 */
	private boolean errorIfPatientNotExisting;

	private String dateFormat;

	/**
	 * Kept as the array passed in, with no copy, so later changes to that array show through
	 * getCsvHeader.
	 */
	private String[] csvHeader;
	/**
	 * Holds the zero char when setCsvDelimiter is never called.
	 */
	private char csvDelimiter;
	private Charset csvCharset;

	private CsvToXdsMappingConfiguration csvToXdsMappingConfiguration;

	private File workingDirectory;

	private WSE repositoryEndpoint;

	private PdqV3ClientResource pdqClient;
	private PixV3ClientResource pixClient;
	
	
	/**
	 * Stored as given and may stay null. Nothing here checks it against csvHeader.
	 */
	private List<String> csvRequiredAttributes;
	
	/**
	 * Handlers
	 */
	
	private List<SusiHandler> auditCreators; 
	/**
	 * Unlike the other fields, it starts as an empty table and has no setter, so values are added
	 * through getAuditValues. Hashtable rejects null keys and values.
	 */
	private Hashtable<String,String> auditValues = new Hashtable<>();
	
	/**
	 * STL Factory
	 */

	
	private STLFacSoap stlFactory;
	

	public boolean isErrorIfPatientNotExisting() {
		return errorIfPatientNotExisting;
	}

	public void setErrorIfPatientNotExisting(boolean errorIfPatientNotExisting) {
		this.errorIfPatientNotExisting = errorIfPatientNotExisting;
	}

	public String[] getCsvHeader() {
		return csvHeader;
	}

	public void setCsvHeader(String[] csvHeader) {
		this.csvHeader = csvHeader;
	}

	public char getCsvDelimiter() {
		return csvDelimiter;
	}

	public void setCsvDelimiter(char csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}

	public Charset getCsvCharset() {
		return csvCharset;
	}

	public void setCsvCharset(Charset csvCharset) {
		this.csvCharset = csvCharset;
	}

	public CsvToXdsMappingConfiguration getCsvToXdsMappingConfiguration() {
		return csvToXdsMappingConfiguration;
	}

	public void setCsvToXdsMappingConfiguration(CsvToXdsMappingConfiguration csvToXdsMappingConfiguration) {
		this.csvToXdsMappingConfiguration = csvToXdsMappingConfiguration;
	}

	public File getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public WSE getRepositoryEndpoint() {
		return repositoryEndpoint;
	}

	public void setRepositoryEndpoint(WSE repositoryEndpoint) {
		this.repositoryEndpoint = repositoryEndpoint;
	}

	public List<String> getCsvRequiredAttributes() {
		return csvRequiredAttributes;
	}

	public void setCsvRequiredAttributes(List<String> csvRequiredAttributes) {
		this.csvRequiredAttributes = csvRequiredAttributes;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public PdqV3ClientResource getPdqClient() {
		return pdqClient;
	}

	public void setPdqClient(PdqV3ClientResource pdqClient) {
		this.pdqClient = pdqClient;
	}

	public PixV3ClientResource getPixClient() {
		return pixClient;
	}

	public void setPixClient(PixV3ClientResource pixClient) {
		this.pixClient = pixClient;
	}

	public List<SusiHandler> getAuditCreators() {
		return auditCreators;
	}

	public void setAuditCreators(List<SusiHandler> auditCreators) {
		this.auditCreators = auditCreators;
	}
	
	/**
	 * Returns the live table, so entries put through it stay in this configuration.
	 */
	public	Hashtable<String,String> getAuditValues()
	{
		return auditValues;
	}

	public STLFacSoap getStlFactory() {
		return stlFactory;
	}

	public void setStlFactory(STLFacSoap stlFactory) {
		this.stlFactory = stlFactory;
	}
	
	

}
