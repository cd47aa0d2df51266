/*
 * Registers the FHIR configuration implementation classes with the shared COBClassModel singleton,
 * each under a string name with a description. The registrations live in a static initializer, so
 * they run once, when the JVM first initializes this class. The empty init() gives callers a way
 * to trigger that. COBClassModelSusi.init() is called before any addClassDef here, so whatever
 * setup it triggers always comes first.
 */
package com.lanbelor.hl7fhir;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7fhir.configuration.FhirPathCfgImpl;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.FhirSystemCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.ContactDetailDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.ContactPointDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdentifierDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.ReferenceDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.UriDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.framework.BackboneElementFrameworkCfgImpl;
import com.lanbelor.hl7fhir.configuration.path.PathCfgImpl;
import com.lanbelor.susi.core.COBClassModelSusi;

public class COBClassModelHL7FhirConfiguration
{

	/**
	 * The body is empty on purpose: calling it forces the JVM to initialize this class, which runs
	 * the static block below exactly once. Later calls do nothing.
	 */
	public static void init() {};

	static
	{
		// This runs first, so the Susi class model is initialized before any FHIR class
		// definitions are added.
		COBClassModelSusi.init();

		/* FHIR configuration classes */
		COBClassModel.instance().addClassDef("FhirResource", FhirResourceCfgImpl.class, "configuration for a FHIR resource object");
		COBClassModel.instance().addClassDef("BackboneElementFramework", BackboneElementFrameworkCfgImpl.class, "configuration for a FHIR Framework BackboneElement object");
		COBClassModel.instance().addClassDef("StringDataType", StringDataTypeCfgImpl.class, "configuration for a FHIR String dataType object");
		COBClassModel.instance().addClassDef("UriDataType", UriDataTypeCfgImpl.class, "configuration for a FHIR Uri dataType object");
		COBClassModel.instance().addClassDef("IdDataType", IdDataTypeCfgImpl.class, "configuration for a FHIR Id dataType object");
		COBClassModel.instance().addClassDef("IdentifierDataType", IdentifierDataTypeCfgImpl.class, "configuration for a FHIR Identifier dataType object");
		COBClassModel.instance().addClassDef("CodeDataType", CodeDataTypeCfgImpl.class, "configuration for a FHIR code dataType object");
		COBClassModel.instance().addClassDef("CodingDataType", CodingDataTypeCfgImpl.class, "configuration for a FHIR coding dataType object");
		COBClassModel.instance().addClassDef("CodeableConceptDataType", CodeableConceptDataTypeCfgImpl.class, "configuration for a FHIR codeableConcept dataType object");
		COBClassModel.instance().addClassDef("ContactDetailDataType", ContactDetailDataTypeCfgImpl.class, "configuration for a FHIR ContactDetail dataType object");
		COBClassModel.instance().addClassDef("ContactPointDataType", ContactPointDataTypeCfgImpl.class, "configuration for a FHIR ContactPoint dataType object");
		COBClassModel.instance().addClassDef("ReferenceDataType", ReferenceDataTypeCfgImpl.class, "configuration for a FHIR Reference dataType object");
		// "FhirPath" and "Path" are registered as two separate names, each bound to its own
		// implementation class.
		COBClassModel.instance().addClassDef("FhirPath", FhirPathCfgImpl.class, "configuration for a FHIR Paths");
		COBClassModel.instance().addClassDef("Path", PathCfgImpl.class, "configuration for a FHIR Path");
		// CodingDataTypeCfgImpl finds FhirSystemCfgImpl instances by their class, not by this
		// string name.
		COBClassModel.instance().addClassDef("FhirSystem", FhirSystemCfgImpl.class, "configuration for a FHIR System Mapping");

	}
}
