/*
 * Base mapper state shared by the FHIR and XDS converters: the XDS and patient domains, a current
 * Patient resource that subclasses may replace during mapping, and a code-system lookup that fills
 * missing display names when FHIR Codings become IHEClassification values.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.metadata.IHEClassification;

import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Patient;

public class MetadataFHIRMapper {
	
	private SchemeSetAccess schemeSetAccess = null;
	
	private String xdsDomain = null;
	
	private String patientDomain = null;
	
	private Patient patientResource = null;
	
	/**
	 * If the XdsCodes scheme set cannot be opened, the error is only printed and schemeSetAccess
	 * stays null, which later turns off display lookup in getIHEClassification.
	 */
	public MetadataFHIRMapper(String xdsDomain, String patientDomain, Patient patientResource){
		try {
			this.schemeSetAccess = new SchemeSetAccess(CodeSystemDef.XdsCodes, "en");
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		this.xdsDomain = xdsDomain;
		this.patientResource = patientResource;
		this.patientDomain = patientDomain;
	}
	
	public String getXdsDomain(){
		return this.xdsDomain;
	}
	
	public String getPatientDomain() {
		return patientDomain;
	}
	
	public void setPatientResource(Patient patientResource) {
		this.patientResource = patientResource;
	}
	
	public Patient getPatientResource(){
		return this.patientResource;
	}	

	protected String normalizeURN(String urnValue){
		if(urnValue == null)
			return null;
		return urnValue.replaceAll("urn:oid:", "").replaceAll("urn:uuid:", "");
	}

	
	// Values are currently passed through unencoded
	protected String toBase58(String value){
		return value;
	}
	
	/**
	 * Keeps system, code and display from the Coding. Only when display is null or empty and the
	 * lookup is available is it looked up by code in the given scheme set; a code not found there
	 * leaves display unchanged.
	 */
	protected IHEClassification getIHEClassification(Coding coding, SchemeSetDefinition schemeSetDefinition) throws CodeSystemException {
		String schema = coding.getSystem();
		String code = coding.getCode(); 
		String display = coding.getDisplay();

		if(((display == null) || display.isEmpty()) && (this.schemeSetAccess != null)){
			SchemeSetSystem schemeSetSystem = (SchemeSetSystem) this.schemeSetAccess.cs();
			SchemeSet schemeSet = schemeSetSystem.schemeSetNN(schemeSetDefinition);
			Code c = schemeSet.getCode(code);
			if(c != null){
				display = c.getDisplay();
			}
				
		}
		return new IHEClassification(code, display, schema);
	}
	
}
