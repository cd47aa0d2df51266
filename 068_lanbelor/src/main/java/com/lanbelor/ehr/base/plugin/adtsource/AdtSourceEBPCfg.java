/*
 * Holds the plugin's configuration as a code-system object. Loading the class registers its class
 * definition under the plugin's simple name. afterInitCS reads the domains, the boolean switches
 * and the protocol once into fields, and the getters then only return those fields. The PIX V3 and
 * FHIR client lookups search this object's children, either by name or for the single default
 * client with an empty name, and the default they find is cached until the next afterInitCS.
 */
package com.lanbelor.ehr.base.plugin.adtsource;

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
import com.lanbelor.susi.hl7.client.PixV3ClientResource;

import java.util.List;

public class AdtSourceEBPCfg extends EhrConfigBaseCS {
    private static final long serialVersionUID = 5033681407611299789L;




    static{

        // Runs once when the class is initialised and links the plugin's simple name to this
        // config class in the shared class model.
        COBClassModel.instance().addClassDef(AdtSourceEBP.class.getSimpleName(),AdtSourceEBPCfg.class,"AdtSource Plugin Cfg");
    }

    /**
     * Unlike the COB_ONLY attributes below, this resolver also covers parent objects, so the
     * domains need not sit on this object itself.
     */
    private static final COBCfg<EhrDomains> cobCfgEhrDomains =
            new COBCfg<>(new COBIteratorFilterClass(EhrDomains.class),
                    AdtSourceEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, true,EhrDomains.class.getSimpleName());

    /**
     * Public so that AdtSourceEBP can read it directly. It stays null until afterInitCS and may
     * stay null if no EhrDomains is found.
     */
    public EhrDomains ehrDomains = null;

    private static final AttrCfgBool cobCfgFlagPatOnReceive =
            new AttrCfgBool("flagPatOnReceive", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "PID get's flagged when received by plugin. Needed if PID is created by foreign party and not requested via PluginCall");
    private boolean flagPatOnReceive;

    private static final AttrCfgBool cobCfgAddNameSpaceToPID =
            new AttrCfgBool("addNameSpaceToPID", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "when creating a PID: add the nameSpace (AuthNamespaceID)");
    private boolean addNameSpaceToPID;

    private static final AttrCfgBool cobCfgAddDomainIdToPID =
            new AttrCfgBool("addDomainIdToPID", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "when creating a PID: add the domainId (AuthUniversalID)");
    private boolean addDomainIdToPID;

    private static final AttrCfgBool cobCfgAddDomIdTypeToPID =
            new AttrCfgBool("addDomIdTypeToPID", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "when creating a PID: add the domainType (AuthUniversalIDType)");
    private boolean addDomIdTypeToPID;

    private static final AttrCfgBool cobCfgGeneratePatId =
            new AttrCfgBool("generatePatId", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "when creating a PID: generate PatientId");
    private boolean generatePatId;
    
    private static final AttrCfgBool cobCfgPdqRequeryAfterFeed =
            new AttrCfgBool("pdqRequeryAfterFeed", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "perform a PDQ after feeding/updating the patient.");
    private boolean pdqRequeryAfterFeed;


    /**
     * Cached default clients. Null means not yet resolved, so the next lookup without a name scans
     * the children again.
     */
    private PixV3ClientResource defaultPixClientResource = null;
    private FhirClient defaultFhirClientResource = null;
    

    /**
     * Declared with default "SOAP". The field below stays null until afterInitCS runs.
     */
    private static final AttrCfgStr protocolCfg =
            new AttrCfgStr("protocol", AdtSourceEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "SOAP", false, "");
    private String protocol = null;

    /**
     * Empty on purpose: calling a static method forces class initialisation, and that runs the
     * static registration block above.
     */
    public static void init() {
    }

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        ehrDomains = cobCfgEhrDomains.value(this);
        flagPatOnReceive = cobCfgFlagPatOnReceive.value(this);
        addNameSpaceToPID = cobCfgAddNameSpaceToPID.value(this);
        addDomainIdToPID = cobCfgAddDomainIdToPID.value(this);
        addDomIdTypeToPID = cobCfgAddDomIdTypeToPID.value(this);
        generatePatId = cobCfgGeneratePatId.value(this);
        pdqRequeryAfterFeed = cobCfgPdqRequeryAfterFeed.value(this);

        // Clearing the caches makes the next default lookup rescan the children, which may have
        // changed.
        defaultPixClientResource = null;
        defaultFhirClientResource = null;

        protocol = protocolCfg.value(this);
    }

    /**
     * This and the following getters only return fields set in afterInitCS, and they return false
     * before it has run.
     */
    public boolean isFlagPatOnReceive() throws CodeSystemException {
        return flagPatOnReceive;
    }

    public boolean isAddNameSpaceToPID() throws CodeSystemException {
        return addNameSpaceToPID;
    }

    public boolean isAddDomainIdToPID() throws CodeSystemException {
        return addDomainIdToPID;
    }

    public boolean isAddDomIdTypeToPID() throws CodeSystemException {
        return addDomIdTypeToPID;
    }

    public boolean isGeneratePatId() throws CodeSystemException {
        return generatePatId;
    }
    
    public boolean isPdqRequeryAfterFeed() throws CodeSystemException {
        return pdqRequeryAfterFeed;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * A given name is looked up fresh on every call and never cached; only the nameless default is
     * cached.
     */
    public PixV3ClientResource getPixClientForName(String clientName) throws CodeSystemException {
        // If name given then find the resource with the given name and return it
        if (clientName != null) {
            List<PixV3ClientResource> pixClients =
                    new IteratorCOBImpl<PixV3ClientResource>(
                            getChilds(),
                            new COBIteratorFilter[]{
                                    new COBIteratorFilterClass(PixV3ClientResource.class),
                                    new COBIteratorFilterAttribute("name", clientName, false)}).getList();

            // Zero matches or several matches both fail, so a name must identify exactly one PixV3
            // client.
            if ((pixClients == null) || (pixClients.size() == 0)) {
                throw new CodeSystemException("Found no configured PixV3 client with name: " + clientName);
            }

            if (pixClients.size() > 1) {
                throw new CodeSystemException("Missconfiguration: found multiple PixV3 client with the same name: " + clientName);
            }

            return pixClients.get(0);
        }

        // If no name given then try to find the default (= attribute 'name' empty) and return it
        if (defaultPixClientResource == null) {
            // Lists every PixV3 client child whatever its name, in order to find the default among
            // them.
            List<PixV3ClientResource> allPixClients =
                    new IteratorCOBImpl<PixV3ClientResource>(
                            getChilds(),
                            new COBIteratorFilter[]{
                                    new COBIteratorFilterClass(PixV3ClientResource.class)}).getList();

            int defaultClientCount = 0;
            if ((allPixClients == null) || (allPixClients.size() == 0)) {
                throw new CodeSystemException("Found no configured PixV3 client!");
            }

            // A null, empty or whitespace-only name marks a default. The field ends up holding the
            // last such client found, and the count decides whether that is accepted.
            for (PixV3ClientResource pixClient : allPixClients) {
                if ((pixClient.getClientName() == null) || (pixClient.getClientName().trim().length() == 0)) {
                    defaultPixClientResource = pixClient;
                    ++defaultClientCount;
                }
            }

            // With no default found, the cache is never assigned and stays null, so the next call
            // scans again.
            if (defaultClientCount == 0) {
                throw new CodeSystemException("Found no configured default PixV3 client! Default PixV3 client contains no 'name' attribute or 'name' has an empty value.");
            }

            // Example: clients named "" and "  " give a count of 2. The cache is reset to null and
            // the call throws, so no ambiguous default is ever returned. One unnamed client beside
            // a client named "a" gives a count of 1, and the unnamed one is cached.
            if (defaultClientCount > 1) {
                defaultPixClientResource = null;
                throw new CodeSystemException("Found more than 1 configured default PixV3 client! Default PixV3 client contains no 'name' attribute or 'name' has an empty value.");
            }
        }

        // Once set, the cached default is returned without rescanning the children until
        // afterInitCS clears it.
        return defaultPixClientResource;
    }

    /**
     * Same rules as getPixClientForName, applied to FhirClient children and the FHIR default
     * cache.
     */
    public FhirClient getFhirClientForName(String clientName) throws CodeSystemException {
        // If name given then find the resource with the given name and return it
        if (clientName != null) {
            List<FhirClient> fhirClients =
                    new IteratorCOBImpl<FhirClient>(
                            getChilds(),
                            new COBIteratorFilter[]{
                                    new COBIteratorFilterClass(FhirClient.class),
                                    new COBIteratorFilterAttribute("name", clientName, false)}).getList();

            // A name must identify exactly one FhirClient, otherwise the call throws.
            if ((fhirClients == null) || (fhirClients.size() == 0)) {
                throw new CodeSystemException("Found no configured Fhir client with name: " + clientName);
            }

            if (fhirClients.size() > 1) {
                throw new CodeSystemException("Missconfiguration: found multiple Fhir client with the same name: " + clientName);
            }

            return fhirClients.get(0);
        }

        // If no name given then try to find the default (= attribute 'name' empty) and return it
        if (defaultFhirClientResource == null) {
            List<FhirClient> allFhirClients =
                    new IteratorCOBImpl<FhirClient>(
                            getChilds(),
                            new COBIteratorFilter[]{
                                    new COBIteratorFilterClass(FhirClient.class)}).getList();

            int defaultClientCount = 0;
            if ((allFhirClients == null) || (allFhirClients.size() == 0)) {
                throw new CodeSystemException("Found no configured Fhir client!");
            }

            for (FhirClient fhirClient : allFhirClients) {
                // As for PIX, a blank name marks a default, and the last one found stays in the
                // field.
                if ((fhirClient.getClientName() == null) || (fhirClient.getClientName().trim().length() == 0)) {
                    defaultFhirClientResource = fhirClient;
                    ++defaultClientCount;
                }
            }

            if (defaultClientCount == 0) {
                throw new CodeSystemException("Found no configured default Fhir client! Default Fhir client contains no 'name' attribute or 'name' has an empty value.");
            }

            // Several defaults reset the cache and throw, so an ambiguous choice is never kept.
            if (defaultClientCount > 1) {
                defaultFhirClientResource = null;
                throw new CodeSystemException("Found more than 1 configured default Fhir client! Default Fhir client contains no 'name' attribute or 'name' has an empty value.");
            }
        }

        return defaultFhirClientResource;
    }
}
