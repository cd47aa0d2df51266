package com.lanbelor.cdr.transaction;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransaction;
import com.lanbelor.translog.log.msg.STL;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is the main CDR Transaction which collects all CDRInteractionHandlers which are the real FHIR operations like conditional create.
 */
public class CDRHttpTransaction extends SusiHttpTransaction {

    private static final long serialVersionUID = 1L;
    /**
     * Keyed by each configured FHIRResource's key. It stays null until afterInitCS runs, so
     * resourceNN and elasticWSE must not be called before that.
     */
    private Map<String,FHIRResource> resourceMap = null;
    
    /**
     * Placeholder only; afterInitCS always overwrites it from baseUrl.
     */
    private String baseHostPort = "http://localhost:8081";
    private String baseURL = "http://localhost:8081/CDR/REST";
    private WSE elasticWSE = null;

    private CodeObject interactions = null;
    private String defaultIndex = null;
    private boolean addDiagnosticsStackTrace = false;
    private boolean addTook = false;
    private boolean addSubsetted = false;
    private boolean returnDeletedHistory = false;
    private String basePath = null; //e.g "/CDR/rest/DSTU2"

    public static enum ElasticIndexSelection {ACTIVE, HISTORY,BOTH}
    
    private SusiBaseCacheProvider cacheProvider = null;
            
    /**
     * determines which address strategy is used. 
     * If the CDR is deployed behind a proxy or a full qualified hostname could be obtained from the incoming request  the baseURL in the admin will be ignored.
     */
    static enum AddressStrategy {
        /** the baseURL from the admin COB is used*/HardCoded,
        /** tries to find the hostname from the incoming http request*/IncomingRequest,
        /** see {@link ApacheProxyAddressStrategy}*/ProxyRequest
    }
    /**
     * Package-private because CDRHttpTransactionInstance reads it directly to pick the HAPI
     * address strategy.
     */
    AddressStrategy addressStrategy = AddressStrategy.HardCoded; 
    /**
     * determines which index is used by ElasticSearch
     */
    static enum IndexSelection {
        /** the index from the admin COB is used*/IndexFromConfig,
        
        /** index createn per resourcetype if the URL ends with a resourcetype. (/mit/Patient) the index is mit_patient -> 
         * For Summary query on more than one resource the <b>elastic Index will be replaced</b> (ignored) by mit_*
         */
        IndexPerResource
        
    }
    /**
     * This initializer holds only until afterInitCS runs. If the indexSelection attribute is
     * absent, afterInitCS sets IndexFromConfig instead.
     */
    private IndexSelection indexSelection = IndexSelection.IndexPerResource; 
    

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        // valueOf is case-sensitive and throws IllegalArgumentException for any name that is not
        // an enum constant.
        addressStrategy = AddressStrategy.valueOf(getAttrVal("addressStrategy",AddressStrategy.HardCoded.name()));
        indexSelection = IndexSelection.valueOf(getAttrVal("indexSelection",IndexSelection.IndexFromConfig.name()));
        // Only children that are FHIRResource instances are collected. With no such children the
        // map is empty and elasticWSE finds no index.
        resourceMap = new IteratorCOBImpl(new COBIteratorFilterClass(FHIRResource.class),getChilds()).getKeyMap(false);
        
        // The lookup is marked mandatory and searches this COB and then its parents.
        elasticWSE = (WSE)new COBCfg(new COBIteratorFilterIndexed("elasticWSE"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, WSE.class, null, true, "access the mandatory elasticWSE via class WSE in the handler and parent chain").value(this);
     
        String url = ((WSEImpl)elasticWSE).getAttrValNotNull("url");
        defaultIndex = url.substring(url.lastIndexOf("/")+1);
        try {
            // From here on elasticWSE points at host:port without an index, and elasticWSE(...)
            // appends the index list per call.
            elasticWSE = new WSEWrapped(elasticWSE,url.substring(0,url.lastIndexOf("/")));
        } catch (SException e1) {
            throw new CodeSystemException(e1);
        }
        
        // Must be set before the URL parsing at the end of this method, which derives basePath and
        // baseHostPort from it.
        baseURL = ((CodeItem)new COBCfg(new COBIteratorFilterIndexed("baseUrl"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeItem.class, null, true, "CDR base url used in the responses").value(this)).getValue();
        // These flags are mandatory and must carry a non-null boolean "value" attribute.
        addDiagnosticsStackTrace = ((CodeItem)new COBCfg(new COBIteratorFilterIndexed("addDiagnosticsStackTrace"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeItem.class, null, true, "if true the java stack trace will be added as diagnostics to the FHIR OperationOutcome in case of errors").value(this)).getAttrValBoolNotNull("value");
        
        addTook = ((CodeItem)new COBCfg(new COBIteratorFilterIndexed("addTook"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeItem.class, null, true, "boolean if the server took time should be added to the response").value(this)).getAttrValBoolNotNull("value");
        addSubsetted = ((CodeItem)new COBCfg(new COBIteratorFilterIndexed("addSubsetted"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeItem.class, null, true, "boolean if the server tag SUBSETTED should be added to the response").value(this)).getAttrValBoolNotNull("value");
        returnDeletedHistory = ((CodeItem)new COBCfg(new COBIteratorFilterIndexed("returnDeletedHistory"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeItem.class, null, true, "boolean if the server should return deleted resources on vread").value(this)).getAttrValBoolNotNull("value");
        interactions = (CodeObject)new COBCfg(new COBIteratorFilterIndexed("FHIRSystemInteractions"), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeObject.class, null, true, "mandatory list of supported FHIRSystemInteractions").value(this);
        
        // Lookup is not mandatory, so cacheProvider may stay null.
        cacheProvider = (SusiBaseCacheProvider)new COBCfg(new COBIteratorFilterClass(SusiBaseCacheProvider.class), CDRHttpTransaction.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, SusiBaseCacheProvider.class, null, false, "optional cache provider to speed up codeSystem and valueSet lookups - codeSystem and valueSets are cached in memory - $lookup will also access the cache entries ").value(this);
        
        try {
            URL parsedUrl = new URL(baseURL);
            basePath = parsedUrl.getPath();
            baseHostPort = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + ( parsedUrl.getPort() != -1?( ":"+parsedUrl.getPort()):"");
        } catch (MalformedURLException e) {
            throw new CodeSystemException(e);
        }
        
    }
    
    
    /**
     * Checks the requested interaction against the configured FHIRSystemInteractions list.
     */
    public FHIRInteraction interactionSupported(CDRResourceOperationInfo.CDRRestInteraction interaction, CDRResourceOperationInfo.CDRRestInteractionLevel level, CDRResourceOperationInfo.CDRRestOperation operation, STL stl) throws SException
    {
        return CDRUtil.interactionSupported(interactions, interaction, level, operation, stl,buildCfgHierarchyInfo(),true);
    }

    public CodeObject interactions() {
        return interactions;
    }

    /**
     * the base url to this CDR e.g. http://cdr.example/CDR/rest/DSTU2
     * @return the base url to this CDR e.g. http://cdr.example/CDR/rest/DSTU2
     */
    public String baseURL() {
        return baseURL;
    }


    /**
     * the base path to this CDR e.g. /CDR/rest/DSTU2
     * @return the base path to the CDR
     */
    public String basePath() {
        return basePath;
    }

    /**
     * the base host:port in the form 'http://cdr.example:8081'
     * @return the base host:port in the form 'http://cdr.example:8081'
     */
    public String baseHostPort() {
        return baseHostPort;
    }
 
    
   
    /**
     * the elastic WSE pointing to the elastic host:port without an index
     * @return elastic WSE without the index part of the configured url
     */
    public WSE adminElasticWSEHostPort() {
        return elasticWSE;
    }

    /**
     * The address strategy defines how the url of the CDR is found (for resource links)
     * @return the address strategy used
     */
    public AddressStrategy getAddressStrategy() {
        return addressStrategy;
    }

    /**
     * this method creates a wsew to an elastic API incl. the type param and the urlExt which will be filled into the path after
     * the type  e.g. http://server:9200/indexName/{type/urlExt
     * 
     * 
     * @param selection either active or history documents
     * @param urlExt optional url extension e.g.  _search
     * @param stl current stl
     * @param types optional type array (will used if index per resource is configured)
     * @return the WSEWrapped with the correct url ending
     * @throws SException 
     */
    public WSE elasticWSE(ElasticIndexSelection selection,String urlExt,STL stl,String... types) throws SException
    {
        // A single entry that is null, the text "null" or blank means "no type", the same as
        // passing no types.
        if(types != null && types.length == 1 && (types[0] == null ||  types[0].equals("null") || types[0].trim().length() == 0))
        {
            types = null; //a single empty entry is treated as no types
        }
        
        // A null typesStr means no explicit types. That selects wildcard indexes under
        // IndexPerResource and leaves the type segment out of the URL.
        String typesStr = SUtil.array2Str(types,",");
        if(typesStr.length() == 0)
        {
            typesStr = null;
        }
        stl.trace("start create elasticWSE [" + selection +"]"  + " with type '" + typesStr + "' and urlExt :" + urlExt);
        
        Set<String> usedIndexes = new HashSet<String>();
        
        String usedI = null;
        
        // Without explicit types every configured resource is visited, so all their indexes are
        // considered.
        types = types == null?resourceMap.keySet().toArray(new String[resourceMap.size()]):types;
        if(types != null)
        {
            for(String type : types)
            {
                // Each type must be a configured resource key, otherwise an UnsupportedResource
                // SException is thrown.
                FHIRResource resource = resourceNN(type);

                String active = resource.activeIndex();
                String hitory = resource.historyIndex();
                
                // Here the resource's own active index is ignored. For example, defaultIndex "cdr"
                // and key "Patient" give "cdr_Patient", lowercased to "cdr_patient" below. Without
                // types every resource yields the same "cdr_*", which usedIndexes deduplicates.
                if(indexSelection == IndexSelection.IndexPerResource)
                {
                                            
                    if(typesStr == null)
                    {
                        //we dont know the resources we query to we simple use the defaultIndex_*  (all indexes with prefix default index)
                        active = defaultIndex + "_*";
                    }
                    else
                    {
                        active = defaultIndex + "_" + resource.getKey();
                    }
                    
                    // A per-resource history suffix is added only when the resource defines a
                    // history index at all.
                    if(hitory != null)
                    {
                        if(typesStr == null)
                        {
                            //we dont know the resources we query to we simple use the defaultIndex_*  (all indexes with prefix default index)
                            hitory = hitory + "_*";
                        }
                        else
                        {
                            hitory = hitory + "_" + resource.getKey();
                        }
                    }
                    

                }
                
                // Under IndexFromConfig a resource without its own active index falls back to the
                // default index.
                if(selection ==  ElasticIndexSelection.ACTIVE || selection == ElasticIndexSelection.BOTH)
                {
                    active = active==null?defaultIndex:active;
                }
                else if(selection == ElasticIndexSelection.HISTORY)
                {
                    // For HISTORY, resources without a history index contribute nothing.
                    if(hitory == null)
                    {
                        //dont add it if we want the history index buth we dont have one
                        continue;
                    }
                    
                }
                
                // BOTH adds the active and the history index. The set keeps the comma-separated
                // list free of duplicates.
                if(selection == ElasticIndexSelection.BOTH)
                {
                    if(!usedIndexes.contains(active))
                    {
                        stl.trace("start create elasticWSE add BOTH active - " + active);
                        usedI = usedI != null?(usedI + "," + active):active;
                        usedIndexes.add(active);
                    }
                    
                    if(hitory != null && !usedIndexes.contains(hitory))
                    {
                        stl.trace("start create elasticWSE add BOTH history - " + hitory);
                        usedI = usedI != null?(usedI + "," + hitory):hitory;
                        usedIndexes.add(hitory);
                    }
                    
                }
                else
                {
                    // ACTIVE or HISTORY: exactly one index per resource, deduplicated.
                    String index = selection == ElasticIndexSelection.HISTORY?hitory:active;
                    if(!usedIndexes.contains(index))
                    {
                        usedI = usedI != null?(usedI + "," + index):index;
                        stl.trace("start create elasticWSE add " + index);
                        usedIndexes.add(index);
                    }

                }
            }
            
        }
        
        // Null is returned, for example, for HISTORY when no visited resource has a history index,
        // or when resourceMap is empty. Callers must handle null.
        if(usedI == null)
        {
            return null; // there is no iundex configured at all
        }
        
        // Elasticsearch index names must be lowercase. Only the index list is lowercased, not
        // typesStr.
        usedI = usedI.toLowerCase();
        
        WSEWrapped wrapped = new WSEWrapped(elasticWSE, elasticWSE.url() + "/" + usedI + ( typesStr != null?"/" + typesStr:"") + (urlExt != null?(!urlExt.startsWith("?") && !urlExt.startsWith("/")?("/"+urlExt):urlExt):""));
        stl.debug("created elasticWSE [" + selection +"] "  + wrapped.url());
        return wrapped;
    }

    public boolean addTook() {
        return addTook;
    }

    /**
     * true if the server should add the SUBSTETTED tag when a _summary is used as parameter
     * @return true if the server should add the SUBSTETTED tag when a _summary is used as parameter
     */
    public boolean addSubsetted()
    {
        return addSubsetted;
    }
    
    /**
     * if true a vread will also return a deleted resource
     * @return true if the server return a deleted resource history
     */
    public boolean returnDeletedHistory()
    {
        return returnDeletedHistory;
    }

    /**
     * if true the StackTrace will be added to the Operation outcome
     * @return true if the server add a stacktrace to createException diagnostic param
     */
    public boolean addDiagnosticsStackTrace() {
        return addDiagnosticsStackTrace;
    }


    /**
     * the map contains all resource. The configured contains resourceType/FHIRResource
     * 
     * 
     * @return the map resourceType - FHIRResource
     */
    public Map<String, FHIRResource> resourceMap() {
        return resourceMap;
    }


    /**
     * the configured cacheProvider or null if no such provider is configured
     * @return the cacheProvider to the valueSet and codeSystem cache or null if no cache should be used
     */
    public SusiBaseCacheProvider cacheProvider() {
        return cacheProvider;
    }

    /**
     * this method returns the configured resource from the resourceMap
     * @param resourceType resource key. e.g Patient . Since the key is the resource key and could be different from the resourceType
     * @return the resource configuration
     * @throws SException if the resource is not configured
     */
    public FHIRResource resourceNN(String resourceType) throws SException {
        // The lookup is by resource key. A missing key raises UnsupportedResource instead of
        // returning null.
        FHIRResource resource = resourceMap.get(resourceType);
        if(resource == null)
        {
            throw new SException(SExceptionInfoCDR.UnsupportedResource,resourceType + " is not configured as supported resource" ,buildCfgHierarchyInfo());
        }
        return resource;
    }


    @Override
    public CDRHttpTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
        // A new instance is created per transaction execution and carries that request's state.
        return new CDRHttpTransactionInstance(data, transaction,stl,service);
    }
    
    
}
