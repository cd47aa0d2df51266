/*
 * Holds the transaction-log plugin configuration read from the code system. Loading the class runs
 * the static block, which registers the class description and builds two readers: one for the
 * client-side ClientEBP and one for the EndpointsImpl child. After the code system initialises an
 * instance, afterInitCS fills the public fields from those readers. getStlEndpoint later resolves
 * a requested endpoint URL against the endpoint list collected there.
 */
package com.lanbelor.ehr.base.plugin.transactionlog;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.config.ClientEBP;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The config for the TEBP.
 */
public class TransactionlogEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = 5380632030088606838L;
    /**
     * Reads the ClientEBP child of a TransactionlogEBPCfg instance; value(this) resolves it
     * relative to the given config.
     */
    private static final COBCfg<ClientEBP> clientEbpCfgReader;
    private static final COBCfg<EndpointsImpl> endpointsCfg;

    /**
     * Make sure this class is loaded.
     */
    public static void init() {}

    /*
     * Static section that registers the config class and its sub-configurations with COB.
     */
    static {
        // Set the description of the config class
        COBClassModel.instance().addClassDef(TransactionlogEBP.class.getSimpleName(), TransactionlogEBPCfg.class,
                "The configuration of the " + TransactionlogEBP.class.getSimpleName());
        // Reader for the client-side EBP configuration
        clientEbpCfgReader = new COBCfg<>(new COBIteratorFilterClass(ClientEBP.class),
                TransactionlogEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ClientEBP.class, null, true,
                "Clientside EBP configuration");
        // Reads the EndpointsImpl child whose WSEImpl entries become stlEndpoints.
        endpointsCfg = new COBCfg<>(new COBIteratorFilterClass(EndpointsImpl.class),
                TransactionlogEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EndpointsImpl.class, null, true,
                "TODO: Add description");
    }
    
    // The readed endpoints for the stl
    public List<WSEImpl> stlEndpoints = null;
    
    /**
     * Each entry is a two-element array ordered {distinctFieldKey, distinctFieldName}, key first.
     */
    public ArrayList<String[]> distinctFields = null;

    /**
     * Holds the configured split strings, or the single default "date,url,dir" when the list is
     * absent.
     */
    public ArrayList<String> segmentSplitConfigs = null;
    
    /**
     * Assigned in afterInitCS before the distinct-field and split readers run, because both read
     * from it.
     */
    public ClientEBP clientEbpCfg = null;

    public TransactionlogEBPCfg() {
    }

    @Override
    public void afterInitCS() throws CodeSystemException {
        // The superclass initialisation runs first. clientEbpCfg must be assigned before the next
        // two calls, which dereference it; swapping the order would pass null.
        super.afterInitCS();
        this.stlEndpoints = readStlEndpoints();
        this.clientEbpCfg = (ClientEBP) clientEbpCfgReader.value(this);
        this.distinctFields = readDistinctFields(clientEbpCfg);
        this.segmentSplitConfigs = readSegmentSplitConfigs(clientEbpCfg);
    }
    
    /**
     * Keeps only the WSEImpl children of the EndpointsImpl, in iteration order, and writes their
     * count and URLs to standard output.
     */
    public ArrayList<WSEImpl> readStlEndpoints() throws CodeSystemException {
        ArrayList<WSEImpl> configuredStlEndpoints = new ArrayList<>();
        EndpointsImpl endpoints = (EndpointsImpl) endpointsCfg.value(this);
        List<WSEImpl> configuredWses = new ArrayList<>();
        configuredWses = new IteratorCOBImpl(
                            endpoints.getChilds(),
                            new COBIteratorFilter[]{
                                new COBIteratorFilterClass(WSEImpl.class) 
                            }).getList();
        System.out.println("configuredWses: " + configuredWses.size());
        for (WSEImpl currentChildStlEndpoint : configuredWses) {
            String currentStlEndpoint = currentChildStlEndpoint.url();
            System.out.println("currentCobWse: " + currentStlEndpoint);
            configuredStlEndpoints.add(currentChildStlEndpoint);
        }
        return configuredStlEndpoints;
    }
    
    /**
     * Reads the code list "stlDistinctFields". With children A and B it returns [{keyA, nameA},
     * {keyB, nameB}]. A missing list yields an empty list, not null.
     */
    public ArrayList<String[]> readDistinctFields(ClientEBP clientEbpCfg) throws CodeSystemException {
        ArrayList<String[]> configuredDistinctFields = new ArrayList<>();
        CodeList distinctFields = clientEbpCfg.getCL("stlDistinctFields");
        if (distinctFields != null) {
            for (CodeObject currentChildDistinctField : distinctFields.getChilds()) {
                String currentDistinctFieldName = currentChildDistinctField.getAttrValNotNull("distinctFieldName");
                String currentDistinctFieldKey = currentChildDistinctField.getAttrValNotNull("distinctFieldKey");
                configuredDistinctFields.add(new String[] {currentDistinctFieldKey, currentDistinctFieldName});
            } 
        } 
        return configuredDistinctFields;
    }
    
    /**
     * Reads "splitConfig" from each child of the code list "segmentSplitConfigs". A missing list
     * gives ["date,url,dir"], but a present list with no children gives an empty list, so the
     * default does not apply then.
     */
    public ArrayList<String> readSegmentSplitConfigs(ClientEBP clientEbpCfg) throws CodeSystemException {
        ArrayList<String> configuredSegmentSplitConfigs = new ArrayList<>();
        CodeList segmentSplitConfigs = clientEbpCfg.getCL("segmentSplitConfigs");
        if (segmentSplitConfigs != null) {
            for (CodeObject currentChildSplitConfig : segmentSplitConfigs.getChilds()) {
                String currentSplitConfig = currentChildSplitConfig.getAttrValNotNull("splitConfig");
                configuredSegmentSplitConfigs.add(currentSplitConfig);
            } 
        } else {
            configuredSegmentSplitConfigs.add("date,url,dir");
        }
        return configuredSegmentSplitConfigs;
    }
    
    /**
     * With endpoints [a, b], a null request returns a and "b" returns b, because matching is by
     * exact string equality. Both "c" and a null request against an empty list fall through to the
     * exception.
     */
    public String getStlEndpoint(String stlEndpoint) throws EhrException {
        List<WSEImpl> configuredStlEndpoints = this.stlEndpoints;
        if (stlEndpoint == null && configuredStlEndpoints.size() > 0) {
            return configuredStlEndpoints.get(0).url();
        }
        for (int i = 0; i < configuredStlEndpoints.size(); i++) {
            String currentStlEndpoint = configuredStlEndpoints.get(i).url();
            if (stlEndpoint.equals(currentStlEndpoint)) {
                return currentStlEndpoint;
            } 
        }
        // The message embeds the requested value, which prints as 'null' in the empty-list case.
        throw new EhrException(EhrExceptionCode.CONFIG,
            "The given STL-Endpoint '" + stlEndpoint + "' was not found within the configuration -> check the " +
            "TransactionlogPlugin-Cfg!");
    }

}
