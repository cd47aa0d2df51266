/*
 * Holds the XDS consumer plugin's configuration as a code-system object. Static attribute
 * descriptors are built once when the class loads. afterInitCS resolves them against this instance
 * and copies the results into plain fields, which the simple getters return. The WADO, XDSI
 * transfer syntax, audit-write, size-limit and JPEG settings are not cached and are resolved again
 * on every call. The XDS and FHIR consumer lookups search the child configuration objects, either
 * by name or for the single unnamed default, which stays cached until the next afterInitCS. Until
 * afterInitCS has run, the cached getters return only the field initialisers.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.AttestClassCodes;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.CommunityBehaviours;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.FhirConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.ODDBehavior;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.TransferSyntax;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.WADO;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XDSI;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XcaConsumerImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumerImpl;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.List;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS;
import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

public class XdsConsumerEBPCfg extends EhrConfigBaseCS {
	private static final long serialVersionUID = 8944473078560744133L;
    /**
     * These descriptors are shared by all instances. Each one names an attribute or a child class
     * and is read for a given instance through value(this). ehrDomainsCfg and
     * communityBehavioursCfg use COB_AND_PARENTS; every other descriptor here uses COB_ONLY.
     */
    private static final AttrCfgStr oddBehaviorCfg;
    private static final AttrCfgBool forcePixQCfg;
    private static final AttrCfgBool validateEncryptionSignatureCfg;
	static private final COBCfg<AttestClassCodes> attestClassCodesCfg;
	static private final COBCfg<EhrDomains> ehrDomainsCfg;
	static private final COBCfg<CommunityBehaviours> communityBehavioursCfg;
	static private final AttrCfgBool allowForeignLifecyclingCfg;
	static private final AttrCfgStr protocolCfg;
	static private final AttrCfgStr formatCfg;
	static private final AttrCfgBool allObjectRefCfg;
	static private final AttrCfgStr facilityMappingCfg;
    
    static {
    	// Registers this class under the type name XdsConsumerEBP and runs the init hooks of the
    	// nested config classes before any descriptor below is constructed.
    	COBClassModel.instance().addClassDef("XdsConsumerEBP", XdsConsumerEBPCfg.class, "XdsConsumerEBPCfg");
    	TransferSyntax.init();
    	XDSI.init();
    	WADO.init();
    	AttestClassCodes.init();
    	XdsConsumerImpl.init();
    	XcaConsumerImpl.init();
    	FhirConsumer.init();
    	CommunityBehaviours.init();
    	
        // The string read through this descriptor must match an ODDBehavior constant, because
        // afterInitCS passes it to ODDBehavior.valueOf.
        oddBehaviorCfg = new AttrCfgStr("oddBehavior", XdsConsumerEBPCfg.class, COB_ONLY, "STABLE_AND_ODD", false, "$XDSDocumentEntryType");
        forcePixQCfg = new AttrCfgBool ("forcePixQ", XdsConsumerEBPCfg.class, COB_ONLY, null, true, "TODO: Add description");
        validateEncryptionSignatureCfg = new AttrCfgBool ("validateEncryptionSignature", XdsConsumerEBPCfg.class, COB_ONLY, false, false, "validateEncryptionSignature");
        attestClassCodesCfg = new COBCfg<AttestClassCodes>(new COBIteratorFilterClass(AttestClassCodes.class), XdsConsumerEBPCfg.class, COB_ONLY, AttestClassCodes.class,
                null, false, "mark documents as 'to be attested' if they have one of this classCodes");
        ehrDomainsCfg = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class), XdsConsumerEBPCfg.class, COB_AND_PARENTS, EhrDomains.class,
                null, true, EhrDomains.class.getSimpleName());
        communityBehavioursCfg = new COBCfg<CommunityBehaviours>(new COBIteratorFilterClass(CommunityBehaviours.class), XdsConsumerEBPCfg.class, COB_AND_PARENTS, CommunityBehaviours.class,
                null, false, CommunityBehaviours.class.getSimpleName());
        allowForeignLifecyclingCfg = new AttrCfgBool("allowForeignLifecycling", XdsConsumerEBPCfg.class, COB_ONLY, false, false, "allow lifecycling operation on documents of foreign Xds Domains");
        protocolCfg = new AttrCfgStr("protocol", XdsConsumerEBPCfg.class, COB_ONLY, "SOAP", false, "");
        formatCfg = new AttrCfgStr("format", XdsConsumerEBPCfg.class, COB_ONLY, "XML", false, "");
        allObjectRefCfg = new AttrCfgBool("allObjectRef", XdsConsumerEBPCfg.class, COB_ONLY, true, false, "");
        facilityMappingCfg = new AttrCfgStr("facilityMapping", XdsConsumerEBPCfg.class, COB_ONLY, (String) null, false, "");
    }
    
    /**
     * Calling this static method loads the class, so the static block above runs once, before
     * first use; the body itself needs nothing.
     */
    public static void init() {}
    
    /**
     * Per-instance values filled by afterInitCS. defaultXdsConsumer and defaultFhirConsumer are a
     * lazy cache filled by the consumer lookup methods.
     */
    private ODDBehavior                oddBehavior     = null;
    private boolean                    forcePixQ       = false;
    private boolean                    validateEncryptionSignature = false;
    private EhrDomains                 ehrDomains      = null;
    private AttestClassCodes           attestClassCodes = null;
    private XdsConsumer                defaultXdsConsumer = null;
    private FhirConsumer               defaultFhirConsumer = null;
    private WSE                        fitnessViewUrl = null;
    private CommunityBehaviours        communityBehaviours = null;
    private boolean                    allowForeignLifecycling = false;
	private String 					   protocol = null;
	private String 					   format = null;
    private boolean 				   allObjectRef = true;
	private String 				   	   facilityMapping = null;
    
    @Override
    public void afterInitCS() throws CodeSystemException {
        // The inherited initialisation runs first, before this class reads its own attributes
        // through value(this).
        super.afterInitCS();
        
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null. The Boolean casts below auto-unbox, so a null value would also throw
        // NullPointerException.
        oddBehavior = ODDBehavior.valueOf((String) oddBehaviorCfg.value(this));
        forcePixQ   = (Boolean) forcePixQCfg.value(this);
        validateEncryptionSignature   = (Boolean) validateEncryptionSignatureCfg.value(this);
        attestClassCodes = (AttestClassCodes) attestClassCodesCfg.value(this);
        ehrDomains      = (EhrDomains) ehrDomainsCfg.value(this);
        communityBehaviours      = (CommunityBehaviours) communityBehavioursCfg.value(this);
        allowForeignLifecycling  = (Boolean) allowForeignLifecyclingCfg.value(this);
        // Clearing the cached defaults makes the next lookup with a null name rescan the children
        // after re-initialisation.
        defaultXdsConsumer = null;
        defaultFhirConsumer = null;
        protocol = (String) protocolCfg.value(this);
        format = (String) formatCfg.value(this);
        allObjectRef = (Boolean) allObjectRefCfg.value(this);
        facilityMapping = (String) facilityMappingCfg.value(this);
    }

    /**
     * A new descriptor is built and resolved on each call, so the result is never stored in a
     * field.
     */
    public WADO getWadoSettings() throws CodeSystemException {
        COBCfg<WADO> wadoCfg = new COBCfg<WADO>(new COBIteratorFilterClass(WADO.class), XdsConsumerEBPCfg.class, COB_ONLY, WADO.class, null, true, "WADO");
        return (WADO) wadoCfg.value(this);
    }

    /**
     * Return the objectTypeUuid relevant for the ODDBehaviour
     * @return array of objectTypeUuid relevant for ODDBehaviour 
     */
    public String[] getDocumentObjectTypeForODDBehavior() throws CodeSystemException {
        // Switching on a null enum throws NullPointerException, so afterInitCS must have run
        // first. STABLE and ODD each yield one identifier; STABLE_AND_ODD, or any other constant,
        // yields both.
        switch (oddBehavior) {
            case STABLE:
                return new String[] {"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1"};
            case ODD:
                return new String[] {"urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248"};
            case STABLE_AND_ODD:
			default:
                return new String[] {"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1", "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248"};
        }
    }

    public String[] getTransferSyntax() throws CodeSystemException {
        COBCfg<XDSI> xdsiCfg = new COBCfg<XDSI>(new COBIteratorFilterClass(XDSI.class), XdsConsumerEBPCfg.class, COB_ONLY, XDSI.class, null, true, "XDSI");
        XDSI xdsi = (XDSI) xdsiCfg.value(this);
        return xdsi.getTransferSyntax();
    }

    /**
     * Returns a new empty list when no attest class codes are configured or the configured list is
     * empty, so callers can iterate the result without a null check.
     */
    public List<Code> getAttestClassCodes() throws CodeSystemException {
		if((attestClassCodes != null) && (attestClassCodes.getClassCodes().size() != 0)) {
			return attestClassCodes.getClassCodes();
		} else {
			return new ArrayList<Code>();
		}
    }
	
	/**
	 * Searches the direct children from getChilds() for XdsConsumer objects. A non-null name must
	 * match exactly one child's name attribute. A null name selects the single child whose name is
	 * null or blank.
	 */
	public XdsConsumer getXdsConsumerForName(String consumerName) throws CodeSystemException {
		// Only null selects the default. An empty string still takes the named search below.
		if(consumerName != null) {
			List<XdsConsumer> xdsConsumers 
					= new IteratorCOBImpl<XdsConsumer>(getChilds(), new COBIteratorFilter[] {
							new COBIteratorFilterClass(XdsConsumer.class),
							new COBIteratorFilterAttribute("name", consumerName, false)
						}).getList(); 
		
		    // No match and more than one match both throw, so the method returns only when it
		    // finds exactly one consumer.
		    if(xdsConsumers == null || xdsConsumers.size() == 0) {		
		        throw new CodeSystemException("Found no configured Xds/Xca consumer with name: " + consumerName);
			}
			
			if(xdsConsumers.size() > 1) {
				throw new CodeSystemException("Missconfiguration: found multiple Xds/Xca consumer with the same name: " + consumerName);
			}
			
			return xdsConsumers.get(0);
		} else {
			// A cached default skips the scan; afterInitCS is the only place that clears it.
			if(defaultXdsConsumer == null) {
				List<XdsConsumer> allXdsConsumers 
						= new IteratorCOBImpl<XdsConsumer>(getChilds(), new COBIteratorFilter[] {
							new COBIteratorFilterClass(XdsConsumer.class)
						}).getList(); 
				
				int defaultConsumerCount = 0;
				
				if(allXdsConsumers == null || allXdsConsumers.size() == 0) {
					throw new CodeSystemException("Found no configured Xds/Xca consumer!");
				}
				
				// Example: children named "a", "" and null give a count of 2, while children named
				// "a" and "  " give a count of 1, because the name is trimmed first. The field
				// ends up holding the last match.
				for(XdsConsumer xdsConsumer: allXdsConsumers) {
					if((xdsConsumer.getConsumerName() == null) || (xdsConsumer.getConsumerName().trim().length() == 0)) {
                        defaultXdsConsumer = xdsConsumer;
						defaultConsumerCount++;
					}
				}
				
				// With a count of 0 the field was never assigned, so it stays null and the next
				// call scans again.
				if(defaultConsumerCount == 0) {
					throw new CodeSystemException("Found no configured default Xds/Xca consumer! Default Xds/Xca consumer contains no 'name' attribute or 'name' has an empty value.");
				}
				
				if(defaultConsumerCount > 1) {
                    // The loop has already stored the last match. Resetting it keeps a later call
                    // from returning that consumer as if it were the valid default.
                    defaultXdsConsumer = null;
					throw new CodeSystemException("Found more than 1 configured default Xds/Xca consumer! Default Xds/Xca consumer contains no 'name' attribute or 'name' has an empty value.");
				}
			}
			
			return defaultXdsConsumer;
		}
	}		
	
	/**
	 * Same search and caching rules as getXdsConsumerForName, applied to FhirConsumer children and
	 * the defaultFhirConsumer field.
	 */
	public FhirConsumer getFhirConsumerForName(String consumerName) throws CodeSystemException {
		if(consumerName != null) {
			List<FhirConsumer> fhirConsumers 
					= new IteratorCOBImpl<FhirConsumer>(getChilds(), new COBIteratorFilter[] {
							new COBIteratorFilterClass(FhirConsumer.class),
							new COBIteratorFilterAttribute("name", consumerName, false)
						}).getList(); 
		
		    if(fhirConsumers == null || fhirConsumers.size() == 0) {		
		        throw new CodeSystemException("Found no configured Fhir consumer with name: " + consumerName);
		    }
		
			if(fhirConsumers.size() > 1) {
				throw new CodeSystemException("Missconfiguration: found multiple Fhir consumer with the same name: " + consumerName);
			}
			
			return fhirConsumers.get(0);
		} else {
			if(defaultFhirConsumer == null) {
				List<FhirConsumer> allFhirConsumers 
						= new IteratorCOBImpl<FhirConsumer>(getChilds(), new COBIteratorFilter[] {
							new COBIteratorFilterClass(FhirConsumer.class)
						}).getList(); 
				
				int defaultConsumerCount = 0;
				
				if(allFhirConsumers == null || allFhirConsumers.size() == 0) {
					throw new CodeSystemException("Found no configured Fhir consumer!");
				}
				
				for(FhirConsumer fhirConsumer: allFhirConsumers) {
					if((fhirConsumer.getConsumerName() == null) || (fhirConsumer.getConsumerName().trim().length() == 0)) {
                        defaultFhirConsumer = fhirConsumer;
						defaultConsumerCount++;
					}
				}
				
				if(defaultConsumerCount == 0) {
					throw new CodeSystemException("Found no configured default Fhir consumer! Default Fhir consumer contains no 'name' attribute or 'name' has an empty value.");
				}
				
				if(defaultConsumerCount > 1) {
                    // This clears the last match stored by the loop, for the same reason as in the
                    // XDS lookup.
                    defaultFhirConsumer = null;
					throw new CodeSystemException("Found more than 1 configured default Fhir consumer! Default Fhir consumer contains no 'name' attribute or 'name' has an empty value.");
				}
			}
			
			return defaultFhirConsumer;
		}
	}	

    public boolean isValidateEncryptionSignature() {
		return validateEncryptionSignature;
	}
    public boolean isForcePixQ() {
		return forcePixQ;
	}

	public EhrDomains getEhrDomains() {
		return ehrDomains;
	}

	public WSE getFitnessViewUrl() {
		return fitnessViewUrl;
	}

	public CommunityBehaviours getCommunityBehaviours() {
		return communityBehaviours;
	}

	public boolean isAllowForeignLifecycling() {
		return allowForeignLifecycling;
	}

    public String getProtocol() {
        return protocol;
    }
    
    public String getFormat() {
        return format;
    }
    
    public boolean isIHEAuditWrite() throws CodeSystemException {
        return (Boolean) new AttrCfgBool ("isIHEAuditWrite", XdsConsumerEBPCfg.class , COB_ONLY, false, false, "").value(this);
    }

    /**
     * The attribute is read as a string and parsed into a Long. The descriptor's default is "-1",
     * and a value that is not a whole number makes the Long constructor throw
     * NumberFormatException.
     */
    public Long getDocumentSizeLimit() throws CodeSystemException {
        return new Long((String) new AttrCfgStr("documentSizeLimit", XdsConsumerEBPCfg.class, COB_ONLY, "-1", false, "").value(this));
    }
    
    public boolean isDicomJpegGeneration() throws CodeSystemException {
        return (Boolean) new AttrCfgBool ("isDicomJpegGeneration", XdsConsumerEBPCfg.class, COB_ONLY, false, false, "").value(this);
    }

	public boolean getAllObjectRef() {
		return allObjectRef;
	}

	public String getFacilityMapping() {
		return facilityMapping;
	}
}
