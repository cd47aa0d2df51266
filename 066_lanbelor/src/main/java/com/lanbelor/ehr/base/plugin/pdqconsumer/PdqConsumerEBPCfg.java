/*
 * Holds the PDQ consumer plugin's settings and resolves client resources among its configuration
 * node's children. afterInitCS reads the scalar settings and the nested EhrDomains into fields
 * that the getters return, and clears the cached default clients. Four lookups share one pattern:
 * HL7 V3 PDQ, XCPD, and two for FhirClient. A non-null name must match exactly one child of the
 * right class, while a null name selects the single child whose name is null or blank and caches
 * it in a field. The static block registers the class in the class model, which init() triggers.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.XcpdV3ClientResource;

import java.util.List;

public class PdqConsumerEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = -2479744969718258517L;

    /*
     * Expand class model:
     */
    static {
        // Runs once when the class is initialized, registering PdqConsumerEBPCfg in the shared
        // class model under the plugin name, the simple name of PdqConsumerEBP.
        COBClassModel.instance().addClassDef(
            PdqConsumerEBPCreator.PLUGIN_NAME
            , PdqConsumerEBPCfg.class
            , "TODO: Add description");
    }
    /**
     * Has no body, but calling any static method forces class initialization, so the registering
     * static block has run by the time PdqConsumerEBPCreator.initCOB returns from this call.
     */
    public static void init () {
    }

    /**
     * Each attribute descriptor below takes the config key, the owning class, the resolver, a
     * default value, the mandatory flag and a description, as the inline labels show; afterInitCS
     * reads each through value(this).
     */
    private static final AttrCfgBool useDomainsAsReturnDomsCobCfg = new AttrCfgBool(
            "useDomainsAsReturnDoms"
            , PdqConsumerEBPCfg.class
            , COBCfgValueBase.COBCfgValueResolver.COB_ONLY
            , null // value is allowed to be null
            , true // mandatory
            , "TODO: Add description"
    );

    /**
     * Kept as text and only turned into an enum constant when getAlgorithm is called, so a bad
     * value surfaces there, not while the settings are read.
     */
    private static final AttrCfgStr algorithmCobCfg = new AttrCfgStr(
            "algorithm"
            , PdqConsumerEBPCfg.class
            , COBCfgValueBase.COBCfgValueResolver.COB_ONLY
            , null // value is allowed to be null
            , true // mandatory
            , "TODO: Add description"
    );

    /**
     * Not mandatory, so when the node leaves it unset getNameTypeCode returns the default "A".
     */
    private static final AttrCfgStr nameTypeCodeCobCfg = new AttrCfgStr(
            "nameTypeCode"
            , PdqConsumerEBPCfg.class
            , COBCfgValueBase.COBCfgValueResolver.COB_ONLY
            , "A" // DEFAULT: fetch all names
            , false // mandatory
            , "TODO: Add description"
    );

    /**
     * Unlike the attribute settings, this is a nested EhrDomains configuration object under the
     * node key "EhrDomains", resolved with COB_AND_PARENTS instead of the COB_ONLY used everywhere
     * else in this class.
     */
    private static final COBCfg<EhrDomains> ehrDomainsCobCfg = new COBCfg<EhrDomains>(
            new COBIteratorFilterClass(EhrDomains.class)
            , PdqConsumerEBPCfg.class
            , COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS
            , EhrDomains.class
            , null
            , true
            , "EhrDomains"
    );
    
    /**
     * PdqConsumerEBP compares the resolved value with "FHIR" to pick its query handler, so the
     * default "SOAP" keeps it on the HL7 path.
     */
    private static final AttrCfgStr protocolCfg = new AttrCfgStr(
            "protocol"
            , PdqConsumerEBPCfg.class
            , COBCfgValueBase.COBCfgValueResolver.COB_ONLY
            , "SOAP" // DEFAULT
            , false // mandatory
            , ""
    );

    

    private boolean useDomainsAsReturnDoms;
    private String algorithm;

    private String nameTypeCode;

    /**
     * The four default-client fields are lazily filled caches: each getter stores the single
     * unnamed client of its kind here on first success and returns it on later calls without
     * scanning the children again.
     */
    private PdqV3ClientResource defaultPdqConsumerResource;
    private XcpdV3ClientResource defaultXcpdConsumerResource;

    /**
     * The two FHIR caches are separate fields, although both getters fill them from the same set
     * of FhirClient children.
     */
    private FhirClient defaultPdqFhirConsumerResource;
    private FhirClient defaultXcpdFhirConsumerResource;

    private EhrDomains ehrDomains;
    /**
     * Assigned only in afterInitCS, so getProtocol returns null until that has run.
     */
    private String protocol = null;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // Each call re-reads every setting from the node and overwrites the fields.
        super.afterInitCS();
        useDomainsAsReturnDoms = useDomainsAsReturnDomsCobCfg.value(this);
        algorithm = algorithmCobCfg.value(this);
        nameTypeCode = nameTypeCodeCobCfg.value(this);
        ehrDomains = ehrDomainsCobCfg.value(this);
        // Clearing the four cached defaults here makes the next null-name lookup after
        // initialization rescan the current children instead of returning a client from earlier
        // state.
        defaultPdqConsumerResource = null;
        defaultXcpdConsumerResource = null;
        
        defaultPdqFhirConsumerResource = null;
        defaultXcpdFhirConsumerResource = null;
        
        protocol = protocolCfg.value(this);
    }

    /**
     * Converts the configured algorithm string; the overload below shows how bad values fail.
     */
    public PdqV3ClientResource.PDQAlgorithm getAlgorithm () throws CodeSystemException {
        return getAlgorithm(algorithm);
    }

    public PdqV3ClientResource.PDQAlgorithm getAlgorithm (String algorithmString) throws CodeSystemException {
        // Enum.valueOf needs the exact, case-sensitive constant name: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException, both unchecked, so
        // neither arrives as the declared CodeSystemException.
        return PdqV3ClientResource.PDQAlgorithm.valueOf(algorithmString);
    }

    public boolean isUseDomainsAsReturnDoms() {
        return useDomainsAsReturnDoms;
    }

    public String getNameTypeCode() {
        return this.nameTypeCode;
    }

    public EhrDomains getEhrDomains() {
        return this.ehrDomains;
    }
    
    public String getProtocol () {
    	return this.protocol;
    }

    /**
     * @param clientName
     * @return the PdqV3ClientResource with the specified name
     *          OR (if no name is specified): the default PdqV3ClientResource
     * @throws CodeSystemException
     */
    public PdqV3ClientResource getPdqV3ClientForName (String clientName) throws CodeSystemException {
        // Only null selects the default path; any other value, an empty string included, is
        // searched as a name, and named results are never cached, so every named call scans the
        // children again.
        if(clientName != null) {
            // Children are filtered first by class and then by the name attribute, so a client of
            // another type with the same name is ignored.
            List<PdqV3ClientResource> pixClients = new IteratorCOBImpl<PdqV3ClientResource>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                      new COBIteratorFilterClass(PdqV3ClientResource.class)
                    , new COBIteratorFilterAttribute("name", clientName, false) } // enforce exact match between given name and configured name 
              ).getList();
            // Exactly one match is required: two or more with the same name throw a
            // misconfiguration error, none throws a not-found error, and a null list counts as
            // none.
            if(pixClients != null && pixClients.size() != 0) {
                if (pixClients.size() > 1) {
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                        "Missconfiguration: found multiple PdqV3 consumer with the same name: " + clientName);
                }
                return pixClients.get(0);
            } else {
                throw new CodeSystemException (
                    "Found no configured PdqV3 consumer with name: " + clientName);
            }
        }
        // The scan only runs while no default is cached; after one success the cached client is
        // returned directly on every later null-name call.
        if (this.defaultPdqConsumerResource == null) { // TODO sync
            List<PdqV3ClientResource> allPdqConsumers = new IteratorCOBImpl<PdqV3ClientResource>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                new COBIteratorFilterClass(PdqV3ClientResource.class) } //
              ).getList();
            int defaultConsumerCount = 0;
            if(allPdqConsumers == null || allPdqConsumers.size() == 0) {
                // TODO should this be a CodeSystemException ?
                throw new CodeSystemException (
                    "Found no configured PdqV3 consumer!");
            } else {
                for(PdqV3ClientResource pdqConsumer : allPdqConsumers) {
                    // A client counts as default when its name is null, empty or only whitespace
                    // after trim. The loop keeps overwriting the field, so it holds the last
                    // default found while the count records how many there were.
                    if (pdqConsumer.getClientName() == null || pdqConsumer.getClientName().trim().length() == 0) {
                        this.defaultPdqConsumerResource = pdqConsumer;
                        defaultConsumerCount++;
                    }
                }
                if (defaultConsumerCount == 0) {
                    throw new CodeSystemException (
                        "Found no configured default PdqV3 consumer! Default PdqV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                } else if (defaultConsumerCount > 1) {
                    // For example, children named "a", "" and null give a count of 2: the field,
                    // left pointing at the last of them, is reset to null so no ambiguous default
                    // stays cached, and the call throws. With a count of 0 the field was never set
                    // and stays null.
                    this.defaultPdqConsumerResource = null;
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                            "Found more than 1 configured default PdqV3 consumer! Default PdqV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                }
            }
        }
        // Reached only with a count of exactly one, or with a default cached by an earlier call.
        return this.defaultPdqConsumerResource ;
    }
    
    
    /********************************************************************
     *   FHIR implementation
     */
    public FhirClient getPdqFhirClientForName (String clientName) throws CodeSystemException {
        // Same algorithm as getPdqV3ClientForName, applied to FhirClient children and caching in
        // defaultPdqFhirConsumerResource.
        if(clientName != null) {
            List<FhirClient> pdqClients = new IteratorCOBImpl<FhirClient>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                      new COBIteratorFilterClass(FhirClient.class)
                    , new COBIteratorFilterAttribute("name", clientName, false) } // enforce exact match between given name and configured name 
              ).getList();
            if(pdqClients != null && pdqClients.size() != 0) {
                if (pdqClients.size() > 1) {
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                        "Missconfiguration: found multiple PdqV3 consumer with the same name: " + clientName);
                }
                return pdqClients.get(0);
            } else {
                throw new CodeSystemException (
                    "Found no configured PdqV3 consumer with name: " + clientName);
            }
        }
        // This scan looks at every FhirClient child, the same set getXcpdFhirClientForName uses,
        // so a single unnamed FhirClient becomes the default for both lookups.
        if (this.defaultPdqFhirConsumerResource == null) { // TODO sync
            List<FhirClient> allPdqConsumers = new IteratorCOBImpl<FhirClient>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                new COBIteratorFilterClass(FhirClient.class) } //
              ).getList();
            int defaultConsumerCount = 0;
            if(allPdqConsumers == null || allPdqConsumers.size() == 0) {
                // TODO should this be a CodeSystemException ?
                throw new CodeSystemException (
                    "Found no configured PdqV3 consumer!");
            } else {
                for(FhirClient pdqConsumer : allPdqConsumers) {
                    if (pdqConsumer.getClientName() == null || pdqConsumer.getClientName().trim().length() == 0) {
                        this.defaultPdqFhirConsumerResource = pdqConsumer;
                        defaultConsumerCount++;
                    }
                }
                if (defaultConsumerCount == 0) {
                    throw new CodeSystemException (
                        "Found no configured default PdqV3 consumer! Default PdqV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                } else if (defaultConsumerCount > 1) {
                    // Resetting here keeps a later call from returning one of several unnamed FHIR
                    // clients.
                    this.defaultPdqFhirConsumerResource = null;
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                            "Found more than 1 configured default PdqV3 consumer! Default PdqV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                }
            }
        }
        return this.defaultPdqFhirConsumerResource ;
    }
    
    

    /**
     * Same lookup rules as getPdqV3ClientForName, for XcpdV3ClientResource children, with the
     * default cached in defaultXcpdConsumerResource.
     */
    public XcpdV3ClientResource getXcpdV3ClientForName (String clientName) throws CodeSystemException {
        if(clientName != null) {
            List<XcpdV3ClientResource> xcpdClients = new IteratorCOBImpl<XcpdV3ClientResource>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                      new COBIteratorFilterClass(XcpdV3ClientResource.class)
                    , new COBIteratorFilterAttribute("name", clientName, false) } // enforce exact match between given name and configured name 
              ).getList();
            if(xcpdClients != null && xcpdClients.size() != 0) {
                if (xcpdClients.size() > 1) {
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                        "Missconfiguration: found multiple XcpdV3 consumer with the same name: " + clientName);
                }
                return xcpdClients.get(0);
            } else {
                throw new CodeSystemException (
                    "Found no configured XcpdV3 consumer with name: " + clientName);
            }
        }
        // Cleared by afterInitCS, so the first null-name call after initialization scans the XCPD
        // children again.
        if (this.defaultXcpdConsumerResource == null) { // TODO sync
            List<XcpdV3ClientResource> allXcpdConsumers = new IteratorCOBImpl<XcpdV3ClientResource>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                new COBIteratorFilterClass(XcpdV3ClientResource.class) } //
              ).getList();
            int defaultConsumerCount = 0;
            if(allXcpdConsumers == null || allXcpdConsumers.size() == 0) {
                // TODO should this be a CodeSystemException ?
                throw new CodeSystemException (
                    "Found no configured XcpdV3 consumer!");
            } else {
                for(XcpdV3ClientResource xcpdConsumer : allXcpdConsumers) {
                    if (xcpdConsumer.getClientName() == null || xcpdConsumer.getClientName().trim().length() == 0) {
                        this.defaultXcpdConsumerResource = xcpdConsumer;
                        defaultConsumerCount++;
                    }
                }
                if (defaultConsumerCount == 0) {
                    throw new CodeSystemException (
                        "Found no configured default XcpdV3 consumer! Default XcpdV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                } else if (defaultConsumerCount > 1) {
                    this.defaultXcpdConsumerResource = null;
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                            "Found more than 1 configured default XcpdV3 consumer! Default XcpdV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                }
            }
        }
        return this.defaultXcpdConsumerResource ;
    }
    
    
    /********************************************************************
     *   FHIR implementation
     */
    public FhirClient getXcpdFhirClientForName (String clientName) throws CodeSystemException {
        // Mirrors getPdqFhirClientForName except for the cache field and the XCPD wording in its
        // messages; both filter the same FhirClient class, so a given name resolves to the same
        // client in either.
        if(clientName != null) {
            List<FhirClient> xcpdClients = new IteratorCOBImpl<FhirClient>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                      new COBIteratorFilterClass(FhirClient.class)
                    , new COBIteratorFilterAttribute("name", clientName, false) } // enforce exact match between given name and configured name 
              ).getList();
            if(xcpdClients != null && xcpdClients.size() != 0) {
                if (xcpdClients.size() > 1) {
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                        "Missconfiguration: found multiple XcpdV3 consumer with the same name: " + clientName);
                }
                return xcpdClients.get(0);
            } else {
                throw new CodeSystemException (
                    "Found no configured XcpdV3 consumer with name: " + clientName);
            }
        }
        // Uses its own cache, defaultXcpdFhirConsumerResource, so this default and the PDQ FHIR
        // one are found and stored independently even though the scan is the same.
        if (this.defaultXcpdFhirConsumerResource == null) { // TODO sync
            List<FhirClient> allXcpdConsumers = new IteratorCOBImpl<FhirClient>( //
                this.getChilds() //
              , new COBIteratorFilter[] { //
                new COBIteratorFilterClass(FhirClient.class) } //
              ).getList();
            int defaultConsumerCount = 0;
            if(allXcpdConsumers == null || allXcpdConsumers.size() == 0) {
                // TODO should this be a CodeSystemException ?
                throw new CodeSystemException (
                    "Found no configured XcpdV3 consumer!");
            } else {
                for(FhirClient xcpdConsumer : allXcpdConsumers) {
                    if (xcpdConsumer.getClientName() == null || xcpdConsumer.getClientName().trim().length() == 0) {
                        this.defaultXcpdFhirConsumerResource = xcpdConsumer;
                        defaultConsumerCount++;
                    }
                }
                if (defaultConsumerCount == 0) {
                    throw new CodeSystemException (
                        "Found no configured default XcpdV3 consumer! Default XcpdV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                } else if (defaultConsumerCount > 1) {
                    this.defaultXcpdFhirConsumerResource = null;
                    // should this be a CodeSystemException?
                    throw new CodeSystemException (
                            "Found more than 1 configured default XcpdV3 consumer! Default XcpdV3 consumer contains no 'name' attribute or 'name' has an empty value.");
                }
            }
        }
        // Returns the default only after the count check found exactly one unnamed FhirClient, or
        // when an earlier call had already cached it.
        return this.defaultXcpdFhirConsumerResource ;
    }

}
