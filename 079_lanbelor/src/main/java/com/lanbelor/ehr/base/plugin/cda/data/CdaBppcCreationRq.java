/*
 * Request object carrying what is needed to create a BPPC document: the patient, a locale, a
 * confidentiality code, a list of BPPC policies and a level-2 configuration name. It can also
 * carry a file with its media type and an ID. Each constructor fills the fields it takes, sets the
 * other strings to "" and leaves the file null, and setters can change any field later. toString
 * appends these fields to the base request's text.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class CdaBppcCreationRq extends EhrRequestBase
{
	private static final long serialVersionUID = 1503354098441123801L;

	private EhrPatientClientDto objPatient;
	private String              strLocale;
	private String              strConfidentialityCode;
	private ArrayList<BPPCPolicy>   objBPPCPolicyList;
	private String              strLevel2Config;
	/**
	 * The only field that no constructor sets, so it stays null until setFileID is called;
	 * toString does not include it.
	 */
	private String          fileID;
	private   byte[]            byteFile;
	private   String            strMediaType;


	public CdaBppcCreationRq()
	{
		// Only this constructor creates its own empty policy list; the others store the list
		// reference the caller passes in, so later changes to that list show up in this request.
		super();
		this.objPatient               = null;
		this.strLocale                = "";
		this.strConfidentialityCode   = "";
		this.objBPPCPolicyList        = new ArrayList<BPPCPolicy>();
		this.strLevel2Config          = "";
	  this.byteFile          = null;
	  this.strMediaType      = "";
	}
	
	
	public CdaBppcCreationRq(
			EhrPatientClientDto patient,
			ArrayList<BPPCPolicy> objBPPCPolicyList
	)
	{
		// There is no explicit super() here, but Java still runs the base class's no-argument
		// constructor implicitly, as the first constructor does.
		this.objPatient               = patient;
		this.strLocale                = "";
		this.strConfidentialityCode   = "";
		this.objBPPCPolicyList        = objBPPCPolicyList;
		this.strLevel2Config          = "";
	  this.byteFile          = null;
	  this.strMediaType      = "";
	}

	public CdaBppcCreationRq(
			EhrPatientClientDto objPatient,
            String              strLocale,
            ArrayList<BPPCPolicy>   objBPPCPolicyList
	)
	{
		this.objPatient               = objPatient;
		this.strLocale                = strLocale;
		this.strConfidentialityCode   = "";
		this.objBPPCPolicyList        = objBPPCPolicyList;
		this.strLevel2Config          = "";
	  this.byteFile          = null;
	  this.strMediaType      = "";
	}

	public CdaBppcCreationRq(
			EhrPatientClientDto objPatient,
            String              strLocale,
            ArrayList<BPPCPolicy>   objBPPCPolicyList,
            String              strLevel2Config
	)
	{
		this.objPatient               = objPatient;
		this.strLocale                = strLocale;
		this.strConfidentialityCode   = "";
		this.objBPPCPolicyList        = objBPPCPolicyList;
		this.strLevel2Config          = strLevel2Config;
	  this.byteFile          = null;
	  this.strMediaType      = "";
	}
	
	public CdaBppcCreationRq(
			EhrPatientClientDto objPatient,
            String              strLocale,
            String        strConfidentialityCode,
            ArrayList<BPPCPolicy>   objBPPCPolicyList,
            String              strLevel2Config
	)
	{
		this.objPatient               = objPatient;
		this.strLocale                = strLocale;
		this.strConfidentialityCode   = strConfidentialityCode;
		this.objBPPCPolicyList        = objBPPCPolicyList;
		this.strLevel2Config          = strLevel2Config;
	  this.byteFile          = null;
	  this.strMediaType      = "";
	}
	
	
	/**
	 * The file variant leaves strLevel2Config as "" because it takes no level-2 argument.
	 */
	public CdaBppcCreationRq(
			EhrPatientClientDto objPatient,
            String              strLocale,
            String              strConfidentialityCode,
            ArrayList<BPPCPolicy>   objBPPCPolicyList,
    	    byte[]              byteFile,
            String              strMediaType
	)
	{
		this.objPatient               = objPatient;
		this.strLocale                = strLocale;
		this.strConfidentialityCode   = strConfidentialityCode;
		this.objBPPCPolicyList        = objBPPCPolicyList;
		this.strLevel2Config          = "";
	  this.byteFile          = byteFile;
	  this.strMediaType      = strMediaType;
	}

	public String toString()
	{
		String strBPPCPolicyList = "";
		int i;
		
		// The list must not be null here; a null from a constructor or from setBPPCPolicyList
		// makes this throw NullPointerException. Policy strings are joined with no separator, so
		// policies rendering as "A" and "B" give "AB".
		for (i=0;i<this.objBPPCPolicyList.size();i++)
			strBPPCPolicyList+= this.objBPPCPolicyList.get(i).toString();
		
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		
		sb.append("Patient :"              + this.objPatient             + "\n");
		sb.append("BPPCPolicyList :"       + strBPPCPolicyList           + "\n");
		sb.append("ConfidentialityCode :"  + this.strConfidentialityCode + "\n");
		sb.append("Locale :"               + this.strLocale              + "\n");
		sb.append("Level2Config :"         + this.strLevel2Config        + "\n");
		// Only whether a file is present is written, never its bytes.
		sb.append("File :"                 + (this.byteFile != null ? "{is set}" : "{null}")   + "\n");
		sb.append("MediaType :"            + this.strMediaType);
		
		return sb.toString();
	}


	public EhrPatientClientDto getPatient()
	{
		return objPatient;
	}


	public void setPatient(EhrPatientClientDto objPatient)
	{
		this.objPatient = objPatient;
	}


	public String getLocale()
	{
		return strLocale;
	}


	public void setLocale(String strLocale)
	{
		this.strLocale = strLocale;
	}


	public String getConfidentialityCode()
	{
		return strConfidentialityCode;
	}


	public void setConfidentialityCode(String strConfidentialityCode)
	{
		this.strConfidentialityCode = strConfidentialityCode;
	}


	public ArrayList<BPPCPolicy> getBPPCPolicyList()
	{
		return objBPPCPolicyList;
	}


	public void setBPPCPolicyList(ArrayList<BPPCPolicy> objBPPCPolicyList)
	{
		this.objBPPCPolicyList = objBPPCPolicyList;
	}


	public String getLevel2Config()
	{
		return strLevel2Config;
	}


	public void setLevel2Config(String strLevel2Config)
	{
		this.strLevel2Config = strLevel2Config;
	}
	
	public String getFileID() {
		return fileID;
	}
	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller also alter this
	 * request.
	 */
	public byte[] getFile()
	{
		return byteFile;
	}

	public void setFile(byte[] byteFile)
	{
		this.byteFile = byteFile;
	}

	public String getMediaType()
	{
		return strMediaType;
	}

	public void setMediaType(String strMediaType)
	{
		this.strMediaType = strMediaType;
	}
}
