/*
 * Holds the settings for one mass-scan run as plain mutable state: feature flags, the scan mode,
 * how CSV input is read (header, delimiter, charset, date pattern, required columns and the
 * mapping to XDS metadata), the working folder, the repository endpoint, a file-to-MIME-type map,
 * audit handlers and values, reporting resolvers and a patient databank. Nothing here validates or
 * copies. Each setter stores the reference it is given, and each getter returns that same
 * reference, so a change a caller makes to a returned list or map is seen by every other holder of
 * this object. Unset fields stay null, and unset flags stay false.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.mdr.handler.massscan.patient.PatientDatabank;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.soap.STLFacSoap;

import java.io.File;
import java.nio.charset.Charset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MassScanConfiguration
{
	//-- settings --//
	private boolean patientIdBasedErrorOutput = false;
	private boolean debugMode = false;
	private boolean pdfAnnotationWithPatientData = false;
	private boolean generateHashOnSubmission = false;
	
	//-- ScanMode --//
	private ScanMode scanMode = null;
	
	//-- CSV --//
	private DateTimeFormatter datetimeFormater;
	/**
	 * Stored and returned as the same array reference, and null until setCsvHeader is called.
	 */
	private String[] csvHeader;
	private char csvDelimiter;
	private Charset csvCharset;
	private XdsMetadataConfiguration csvToXdsMappingConfiguration;
	
	//-- folder --//
	private File workingDirectory;

	//-- repository --//
	private WSE repositoryEndpoint;

	/**
	 * Null until set, because no default map is created here.
	 */
	private Map<String,String> fileMimeTypeMapping;

	private List<String> csvRequiredAttributes;

	private List<SusiHandler> auditCreators;
	/**
	 * The only collection created up front, and it has no setter, so callers fill it in place
	 * through getAuditValues. Hashtable rejects null keys and values, so putting a null throws
	 * NullPointerException.
	 */
	private Hashtable<String, String> auditValues = new Hashtable<String, String>();

	private STLFacSoap stlFactory;

	/**
	 * Null until setReportingValueResolvers is called, so readers get null rather than an empty
	 * list.
	 */
	private ArrayList<ValueResolverBase<?>> reportingValueResolvers = null;

	/**
	 * Null until setPatientDatabank is called.
	 */
	private PatientDatabank patientDatabank = null;

	//-------------------------------------------------------------------------
	public String[] getCsvHeader()
	{
		return csvHeader;
	}
	//-------------------------------------------------------------------------
	public void setCsvHeader(String[] csvHeader)
	{
		this.csvHeader = csvHeader;
	}
	//-------------------------------------------------------------------------
	public char getCsvDelimiter()
	{
		return csvDelimiter;
	}
	//-------------------------------------------------------------------------
	public void setCsvDelimiter(char csvDelimiter)
	{
		this.csvDelimiter = csvDelimiter;
	}
	//-------------------------------------------------------------------------
	public Charset getCsvCharset()
	{
		return csvCharset;
	}
	//-------------------------------------------------------------------------
	public void setCsvCharset(Charset csvCharset)
	{
		this.csvCharset = csvCharset;
	}
	//-------------------------------------------------------------------------
	public XdsMetadataConfiguration getCsvToXdsMappingConfiguration()
	{
		return csvToXdsMappingConfiguration;
	}
	//-------------------------------------------------------------------------
	public void setCsvToXdsMappingConfiguration(XdsMetadataConfiguration csvToXdsMappingConfiguration)
	{
		this.csvToXdsMappingConfiguration = csvToXdsMappingConfiguration;
	}
	//-------------------------------------------------------------------------
	public File getWorkingDirectory()
	{
		return workingDirectory;
	}
	//-------------------------------------------------------------------------
	public void setWorkingDirectory(File workingDirectory)
	{
		this.workingDirectory = workingDirectory;
	}
	//-------------------------------------------------------------------------
	public WSE getRepositoryEndpoint()
	{
		return repositoryEndpoint;
	}
	//-------------------------------------------------------------------------
	public void setRepositoryEndpoint(WSE repositoryEndpoint)
	{
		this.repositoryEndpoint = repositoryEndpoint;
	}
	//-------------------------------------------------------------------------
	public List<String> getCsvRequiredAttributes()
	{
		return csvRequiredAttributes;
	}
	//-------------------------------------------------------------------------
	public void setCsvRequiredAttributes(List<String> csvRequiredAttributes)
	{
		this.csvRequiredAttributes = csvRequiredAttributes;
	}
	//-------------------------------------------------------------------------
	public DateTimeFormatter getDateFormat()
	{
		// setDatetimeFormater and setDateFormat both write this field, so this returns whichever
		// of them ran last. It is null if neither ran.
		return datetimeFormater;
	}
	//-------------------------------------------------------------------------
	public void setDatetimeFormater(DateTimeFormatter datetimeFormater)
	{
		this.datetimeFormater = datetimeFormater;
	}
	//-------------------------------------------------------------------------
	public void setDateFormat(String dateFormat)
	{
		// A null pattern leaves the current formatter as it is instead of clearing it, so a
		// missing setting keeps one stored earlier.
		if(dateFormat != null)
		{
			// ofPattern throws IllegalArgumentException for an invalid pattern, so a bad setting
			// fails here at configuration time. For example, the pattern "yyyyMMdd" gives a
			// formatter for eight-digit values.
			datetimeFormater = DateTimeFormatter.ofPattern(dateFormat);
		}
	}
	//-------------------------------------------------------------------------
	public List<SusiHandler> getAuditCreators()
	{
		// Returns the stored list as is, and null until setAuditCreators runs.
		return auditCreators;
	}
	//-------------------------------------------------------------------------
	public void setAuditCreators(List<SusiHandler> auditCreators)
	{
		this.auditCreators = auditCreators;
	}
	//-------------------------------------------------------------------------
	public Hashtable<String, String> getAuditValues()
	{
		// Returns the live table rather than a copy, and this is the only way to add audit values.
		return auditValues;
	}
	//-------------------------------------------------------------------------
	public STLFacSoap getStlFactory()
	{
		return stlFactory;
	}
	//-------------------------------------------------------------------------
	public void setStlFactory(STLFacSoap stlFactory)
	{
		this.stlFactory = stlFactory;
	}
	//-------------------------------------------------------------------------
	public boolean isPatientIdBasedErrorOutput()
	{
		return patientIdBasedErrorOutput;
	}
	public boolean isGenerateHashOnSubmission()
	{
		return generateHashOnSubmission;
	}
	public void setGenerateHashOnSubmission(boolean generateHashOnSubmission)
	{
		this.generateHashOnSubmission = generateHashOnSubmission;
	}
	public void setPatientIdBasedErrorOutput(boolean patientIdBasedErrorOutput)
	{
		this.patientIdBasedErrorOutput = patientIdBasedErrorOutput;
	}
	public boolean isDebugMode()
	{
		return debugMode;
	}
	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}
	public boolean isPdfAnnotationWithPatientData()
	{
		return pdfAnnotationWithPatientData;
	}
	public void setPdfAnnotationWithPatientData( boolean pdfAnnotationWithPatientData )
	{
		this.pdfAnnotationWithPatientData = pdfAnnotationWithPatientData;
	}
	public ScanMode getScanMode()
	{
		// Null until set, because no default mode is chosen here.
		return scanMode;
	}
	public void setScanMode(ScanMode scanMode)
	{
		this.scanMode = scanMode;
	}
	public Map<String,String> getFileMimeTypeMapping()
	{
		return fileMimeTypeMapping;
	}
	public void setFileMimeTypeMapping(Map<String,String> fileMimeTypeMapping)
	{
		this.fileMimeTypeMapping = fileMimeTypeMapping;
	}
	public ArrayList<ValueResolverBase<?>> getReportingValueResolvers()
	{
		return reportingValueResolvers;
	}
	public void setReportingValueResolvers(ArrayList<ValueResolverBase<?>> reportingValueResolvers)
	{
		this.reportingValueResolvers = reportingValueResolvers;
	}
	public PatientDatabank getPatientDatabank() { return patientDatabank; }
	public void setPatientDatabank( PatientDatabank patientDatabank ) { this.patientDatabank = patientDatabank; }
}
