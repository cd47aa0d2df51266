/*
 * Lazily created singleton holding the mXDE settings read from the configuration code system named
 * by CS_NAME. getInstance creates it with double-checked locking. The constructor calls reload,
 * which loads the SusiCfg only once, registers a reloader listener on it, and calls init. init
 * reads the main configuration object and rebuilds the boolean flags, FHIR clients, domains,
 * template id sets, per-section and provenance resource configurations, FHIRPath configurations
 * and the supported code-system scheme set. Mappers and other callers read these through getters,
 * for example isFailOnMandatoryException when a required FHIR value is missing.
 */
package com.lanbelor.mxde.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.constant.EnumSectionType;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.hl7fhir.configuration.FhirPathCfgImpl;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MXDEConfiguration{

	/**
	 * Static and shared by every caller; set once by reload, or replaced through reload(SusiCfg).
	 */
	private static SusiCfg susiCfg = null; //Configuration from Repository
	
	public static final String CS_NAME = "mXDE"; //CodeSystem Name
	
	private static final String MXDE_CFG = "MXDE_CFG"; //Main configuration
	private static final String TEMPLATE_MAP = "TEMPLATE_ID_MAPPING", //Template map
								SECTION_FHIR_MAPPING = "SECTION_FHIR_MAPPING", //CDA section mapping config
								PROVENANCE_FHIR_MAPPING = "PROVENANCE_FHIR_MAPPING", //Provenance and AuditEvent mapping config
								FHIR_PATHS = "FHIR_PATHS", //FHIR Path Configuration
								FHIR_DOMAINS = "FHIR_DOMAINS";
	
	/**
	 * volatile, so that threads passing the unsynchronized null check in getInstance see a fully
	 * built instance.
	 */
	private static volatile MXDEConfiguration instance; //MXDEConfiguration singleton 
	
	
	private String fhirVersion;
	private Domains fhirDomains; //Configured Domains
	private PixV3ClientResource pixV3ClientResource;
	private boolean enableXDSRollbackOnCDRFail;
	private boolean isAsync;
	private boolean isFailOnMandatoryException;
	private boolean isAlwaysMapCodeSystemOnSchemeAccessFailure;
	/**
	 * Filled only when one of the two always-map flags is true; the getter also returns null
	 * otherwise.
	 */
	private SchemeSet supportedCodeSystems = null; //Only populated when one of the isAlwaysMapCodeSystemOn... flags is set
	private boolean isAlwaysMapCodeSystemOnNoSchemeSetCfg;
	private boolean isAllowOIDFormatSystemValues;
	/**
	 * Maps a section type to its accepted template ids; init builds a fresh map on every call.
	 */
	private HashMap<EnumSectionType, HashSet<String>> mappedTemplateIds = null;	
	//Section Mapping Cfg for FHIR Resources:
	// Not all CDA sections are yet mapped to resource, therefore, the number of resources expected per section can be
	// described as follows:
	// <sectionClass (To identify section), Map <FhirResourceClss,sectionConfigurationPerSpecificResource> 
	private Map<String,Map<String,FhirResourceCfgImpl>> sectionMappingCfg = null;
	/**
	 * Same two-level shape as the section mapping: child key, then resource configuration key.
	 */
	private Map<String,Map<String,FhirResourceCfgImpl>> provenanceMappingCfg = null; //Provenance and AuditEvent mapping cfg
	/**
	 * Keyed by each FhirPathCfgImpl's key; stays null if FHIR_PATHS is absent.
	 */
	private Map<String,FhirPathCfgImpl> fhirPathsCfg = null;
	private FhirClient fhirCdr;
	private FhirClient fhirMhd;
	private SusiResource assertionIssuerConfiguration;
	private WSE fhirPatientBaseWse;
	
	/**
	 * Both trace flags start false and are overwritten by each init.
	 */
	private boolean printResourceOnTrace = false;
	private boolean printCdaSectionOnTrace = false;
	
	/**
	 * The checked CodeSystemException from reload is wrapped, so a broken configuration surfaces
	 * from getInstance as a RuntimeException.
	 */
	private MXDEConfiguration() {
		try {
			reload();
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * The configuration is fetched only on the first call; later calls re-run init against the
	 * same SusiCfg.
	 */
	public synchronized void reload() throws CodeSystemException{
		if(susiCfg == null) {
			susiCfg = new SUSICfgAccess(CS_NAME).cfg();
			// addListener skips registration if a reloader is already attached, so repeated loads
			// do not stack listeners.
			addListener(susiCfg, new MXDEConfigurationReloader());
		}
		
		init();
	}
	
	/**
	 * Swaps in a new configuration source; the following reload sees susiCfg as non-null and only
	 * runs init.
	 */
	public synchronized void reload(SusiCfg cs) throws Exception {
		susiCfg = cs;
		addListener(susiCfg, new MXDEConfigurationReloader());
		
		reload();
	}
	
	public void init()  throws CodeSystemException{
		SusiResource mxdeCfg = (SusiResource) susiCfg.filter().findObject(MXDE_CFG, true);
		
		fhirVersion = mxdeCfg.getAttrVal("fhirVersion");
		fhirDomains = mxdeCfg.filter().resolveDomains(FHIR_DOMAINS);
		pixV3ClientResource = (PixV3ClientResource)mxdeCfg.filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
		
		// The second argument is the fallback value; isFailOnMandatoryException and the three
		// code-system flags fall back to true, the rest to false.
		enableXDSRollbackOnCDRFail = mxdeCfg.getAttrValBool("enableXDSRollbackOnCDRFail", false);
		isAsync = mxdeCfg.getAttrValBool("isAsync", false);
		isFailOnMandatoryException = mxdeCfg.getAttrValBool("isFailOnMandatoryException", true);
		isAlwaysMapCodeSystemOnSchemeAccessFailure = mxdeCfg.getAttrValBool("isAlwaysMapCodeSystemOnSchemeAccessFailure", true);
		isAlwaysMapCodeSystemOnNoSchemeSetCfg = mxdeCfg.getAttrValBool("isAlwaysMapCodeSystemOnNoSchemeSetCfg", true);
		isAllowOIDFormatSystemValues = mxdeCfg.getAttrValBool("isAllowOIDFormatSystemValues", true);
		printResourceOnTrace = mxdeCfg.getAttrValBool("printResourceOnTrace", false);
		printCdaSectionOnTrace = mxdeCfg.getAttrValBool("printCdaSectionOnTrace", false);
		
		fhirCdr = (FhirClient) mxdeCfg.filter().resolveHierarchical("fhirCdr");
		fhirMhd = (FhirClient) mxdeCfg.filter().resolveHierarchical("fhirMhd");
		assertionIssuerConfiguration = (SusiResource) mxdeCfg.filter().resolveHierarchical("assertionIssuerConfiguration");
		
		fhirPatientBaseWse = mxdeCfg.filter().wsEndoint("fhirPatientBaseWse");
		
		SusiResource mappingResource = (SusiResource) mxdeCfg.filter().findObject(TEMPLATE_MAP, false); //Template mapping
		
		// Reset on every init, so a reload drops section types that are no longer configured; it
		// stays empty when there is no TEMPLATE_MAP.
		mappedTemplateIds = new HashMap<>();
		if(mappingResource != null) {
			List<CodeObject> cobs = mappingResource.getChilds(); //templateMapping config
			
			for (CodeObject cob : cobs) {
				// Each child key must match an EnumSectionType constant name; its value is a
				// comma-separated id list, so "a,b" with default "c" yields {a, b, c}.
				EnumSectionType sectionType = EnumSectionType.valueOf(cob.getKey());
				if(sectionType != null) {
					HashSet<String> strHashSet = new HashSet<>();
					strHashSet.addAll(Arrays.asList(cob.getValue().split(",")));

					if(cob.getAttrVal("default") != null) {
						strHashSet.add(cob.getAttrVal("default"));
					}
					
					mappedTemplateIds.put(sectionType, strHashSet);
				}
			}
		}
		
		//SECTION MAPPING CFG
		SusiResource sectionMappingResource = (SusiResource) mxdeCfg.filter().findObject(SECTION_FHIR_MAPPING, false);
		// Replaced only when the resource exists; otherwise the map from a previous load, or null,
		// is kept.
		if(sectionMappingResource != null && sectionMappingResource.getChilds() != null) {
			sectionMappingCfg = new HashMap<>();
			sectionMappingResource.getChilds().stream().forEach(x ->{
 				// Children that are not FhirResourceCfgImpl are ignored; two children with the
 				// same key make toMap throw IllegalStateException.
 				Map<String,FhirResourceCfgImpl> fhirCfg = x.getChilds().stream()
 						.filter(FhirResourceCfgImpl.class::isInstance)
 						.map(FhirResourceCfgImpl.class::cast)
 						.collect(Collectors.toMap(y -> y.getKey(), Function.identity()));
				sectionMappingCfg.put(x.getKey(), fhirCfg);
			});
		}

		// Looked up with true, unlike the section and FHIRPath lookups.
		SusiResource provenanceMappingResource = (SusiResource) mxdeCfg.filter().
				findObject(PROVENANCE_FHIR_MAPPING, true); //Provenance/AuditEvent mapping config

		// Like the section map, it is only replaced when the resource and its children are
		// present.
		if(provenanceMappingResource != null && provenanceMappingResource.getChilds() != null){

			provenanceMappingCfg = new HashMap<>();

			provenanceMappingResource.getChilds().stream().forEach( x -> {
				Map<String, FhirResourceCfgImpl> fhirCfg = x.getChilds().stream()
						.filter(FhirResourceCfgImpl.class::isInstance)
						.map(FhirResourceCfgImpl.class::cast)
						.collect(Collectors.toMap(y -> y.getKey(), Function.identity()));
				provenanceMappingCfg.put(x.getKey(), fhirCfg);
			});

		}

		//DOMAIN FHIRPATH CFG
		SusiResource fhirPathsResource = (SusiResource) mxdeCfg.filter().findObject(FHIR_PATHS, false);
		// Entries of other types are filtered out, and duplicate keys throw from toMap.
		if(fhirPathsResource != null && fhirPathsResource.getChilds() != null) {
			fhirPathsCfg = fhirPathsResource.getChilds().stream()
											.filter(FhirPathCfgImpl.class::isInstance)
											.map(FhirPathCfgImpl.class::cast)
											.collect(Collectors.toMap(x -> x.getKey(), Function.identity()));
		}
		
		//CODE SYSTEM
		if(isAlwaysMapCodeSystemOnSchemeAccessFailure || isAlwaysMapCodeSystemOnNoSchemeSetCfg) {
			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.CDA, "en");
			SchemeSet schemeSet = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN("HL7CodeSystem");
			supportedCodeSystems = schemeSet;
		}
	}

	private void addListener(SusiCfg susiCfg, MXDEConfigurationReloader listener) {
		boolean found = false;

		try {
			// Any failure here, such as the configuration not being a CS, is swallowed; found
			// stays false and the listener is added.
			found = ((CS) susiCfg).listeners().stream().anyMatch(MXDEConfigurationReloader.class::isInstance);
		}catch (Exception e){}

		if(!found){
			susiCfg.addListener(listener);
		}
	}
	
	/**
	 * The first check avoids locking once the instance exists; the second stops two threads from
	 * both constructing it.
	 */
	public static MXDEConfiguration getInstance() {
		if(instance == null) {
			synchronized (MXDEConfiguration.class) {
				if(instance == null) {
					instance = new MXDEConfiguration();
				}
			}
		}
		
		return instance;
	}

	public SusiCfg getSusiCfg() {
		return susiCfg;
	}

	public String getFhirVersion() {
		return fhirVersion;
	}

	public Domains getFhirDomains() {
		return fhirDomains;
	}

	public PixV3ClientResource getPixV3ClientResource() {
		return pixV3ClientResource;
	}

	public boolean isEnableXDSRollbackOnCDRFail() {
		return enableXDSRollbackOnCDRFail;
	}

	public boolean isAsync() {
		return isAsync;
	}

	public boolean isFailOnMandatoryException() {
		return isFailOnMandatoryException;
	}

	public boolean isAlwaysMapCodeSystemOnNoSchemeSetCfg() {
		return isAlwaysMapCodeSystemOnNoSchemeSetCfg;
	}

	public boolean isAlwaysMapCodeSystemOnSchemeAccessFailure() {
		return isAlwaysMapCodeSystemOnSchemeAccessFailure;
	}

	public boolean isAllowOIDFormatSystemValues() {
		return isAllowOIDFormatSystemValues;
	}

	public SchemeSet getSupportedCodeSystems() {
		// When both flags are off this returns null, even if a scheme set was loaded by an earlier
		// init.
		if(isAlwaysMapCodeSystemOnSchemeAccessFailure || isAlwaysMapCodeSystemOnNoSchemeSetCfg) {
			return supportedCodeSystems;
		}
		
		return null;
	}

	public boolean isPrintResourceOnTrace() {
		return printResourceOnTrace;
	}

	public boolean isPrintCdaSectionOnTrace() {
		return printCdaSectionOnTrace;
	}
	
	/**
	 * Returns the live map built by the last init, not a copy.
	 */
	public HashMap<EnumSectionType, HashSet<String>> getMappedTemplateIds() {
		return mappedTemplateIds;
	}
	
	public Map<String, Map<String, FhirResourceCfgImpl>> getSectionMappingCfg() {
		return sectionMappingCfg;
	}

	public Map<String, Map<String, FhirResourceCfgImpl>> getProvenanceMappingCfg(){
		return provenanceMappingCfg;
	}

	public Map<String, FhirPathCfgImpl> getFhirPathsCfg() {
		return fhirPathsCfg;
	}

	public FhirClient getFhirCdr() {
		return fhirCdr;
	}

	public FhirClient getFhirMhd() {
		return fhirMhd;
	}

	public SusiResource getAssertionIssuerConfiguration() {
		return assertionIssuerConfiguration;
	}

	public WSE getFhirPatientBaseWse() {
		return fhirPatientBaseWse;
	}
}
