/*
 * Provides the shared base for the FHIR mappers. It holds the XDS domain, the local patient
 * domains, and a mutable patient resource that subclasses read and replace while mapping. It also
 * turns FHIR Codings into IHEClassifications, filling in a missing display from the English XDS
 * code system when that could be loaded.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.Set;

import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Patient;

public class MetadataFHIRMapper 
{
	/**
	 * Stays null if loading the code system fails in the constructor. In that case no display
	 * lookup is attempted.
	 */
	private SchemeSetAccess	schemeSetAccess	= null;
	private String			xdsDomain		= null;
	private Set<String>		patientDomains	= null;
	private Patient			patientResource = null;
	/**
	 * This class never assigns the logger. getIHEClassification calls it, so a subclass must set
	 * it first.
	 */
	protected STL			logger			= null;

	public MetadataFHIRMapper(String xdsDomain, Set<String> localPatientDomains, Patient patientResource) 
	{
		// A CodeSystemException is only printed, so construction always succeeds, with or without
		// code-system access.
		try { this.schemeSetAccess = new SchemeSetAccess(CodeSystemDef.XdsCodes, "en"); }
		catch (CodeSystemException e) {e.printStackTrace();}
		
		this.xdsDomain 		= xdsDomain;
		this.patientResource 	= patientResource;
		this.patientDomains		= localPatientDomains;
	}

	/**
	 * @return the xdsDomain
	 */
	public String getXdsDomain() 
	{
		return xdsDomain;
	}

	/**
	 * @return the patientDomains
	 */
	public Set<String> getPatientDomains() 
	{
		return patientDomains;
	}

	/**
	 * @param patientResource the patientResource to set
	 */
	public void setPatientResource(Patient patientResource) 
	{
		this.patientResource = patientResource;
	}

	/**
	 * @return the patientResource
	 */
	public Patient getPatientResource() 
	{
		return patientResource;
	}

	protected String toBase58(String value)
	{
		// Returns the value unchanged
		return value;
	}

	/**
	 * The coding's system becomes the schema and its code becomes the node representation. The
	 * display is looked up by code in the given scheme set only when the coding has none. If the
	 * code is unknown, the display stays null or empty.
	 */
	protected IHEClassification getIHEClassification(Coding coding, SchemeSetDefinition schemeSetDefinition) 
		throws CodeSystemException
	{
		logger.trace("Building IHEClassification for " + schemeSetDefinition.name());
		
		final String schema = coding.getSystem();
		final String code 	= coding.getCode(); 
		String display		= coding.getDisplay();
		
		// Resolve the display from the code system if the coding has none
		if((display == null || display.isEmpty()) && schemeSetAccess != null)
		{
			// cs() is cast to SchemeSetSystem before the scheme set for this definition is
			// fetched.
			SchemeSet set	= ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(schemeSetDefinition);
			Code      c		= set.getCode(code);
			if(c != null) display = c.getDisplay();
		}
		
		// Constructor order is code, display, schema, which differs from the Coding's system,
		// code, display order.
		final IHEClassification ret = new IHEClassification(code, display, schema);
		logger.trace(schemeSetDefinition.name() + " - IHEClassification: " + ret);
		return ret;
	}
}
