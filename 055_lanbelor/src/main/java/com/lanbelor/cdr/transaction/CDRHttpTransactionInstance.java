package com.lanbelor.cdr.transaction;

import ca.uhn.fhir.rest.server.ApacheProxyAddressStrategy;
import ca.uhn.fhir.rest.server.HardcodedServerAddressStrategy;
import ca.uhn.fhir.rest.server.IServerAddressStrategy;
import ca.uhn.fhir.rest.server.IncomingRequestAddressStrategy;

import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUrlResourceOperationSelector;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.net.URL;

public class CDRHttpTransactionInstance extends SusiHttpTransactionInstance
{
    private JSONObject jsonRq = null;
    private JSONObject jsonRsp = null;
    private CDRResourceOperationInfo rqInfo = null;
    private boolean summaryUsed = false;
    private String queryStr = null;
    private String requestUri = null;
    
    private String baseUrl = null;
    private String baseHostPort = null;

    public CDRHttpTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService susiService) throws SException
    {
        super(data, transaction, stl, susiService);
        // CDRUrlResourceOperationSelector must have run as a filter and cached its result under
        // its class name. Without it no request info exists and construction fails.
        rqInfo = (CDRResourceOperationInfo)data.getCachedObject(CDRUrlResourceOperationSelector.class.getName());
        if(rqInfo == null)
        {
            throw new SException(SExceptionInfoCDR.UnexpectedError, "you must use CDRResourceOperationInfo as filter for CDRHttpTransactionInstances : " + transaction.buildCfgHierarchyInfo());
        }
        
        // getQueryString returns null when the request has no query. getRequestURI excludes the
        // query and includes the context path.
        queryStr = this.data().httpRq().getQueryString();
        requestUri = this.data().httpRq().getRequestURI();
        
        // Fallback used for the HardCoded strategy, a null strategy, or a missing server or data.
        // The base becomes the transaction's baseHostPort.
        IServerAddressStrategy strategy = new HardcodedServerAddressStrategy(this.transaction().baseHostPort());

        if(server() != null && data() != null)
        {
            CDRHttpTransaction.AddressStrategy addressStrategy = transaction().addressStrategy;
            if(addressStrategy != null)
            {
                if(CDRHttpTransaction.AddressStrategy.IncomingRequest == addressStrategy)
                {
                    // HAPI derives the base from the incoming request URL and servlet context.
                    strategy = new IncomingRequestAddressStrategy();
                }
                else if(CDRHttpTransaction.AddressStrategy.ProxyRequest == addressStrategy)
                {
                    // HAPI derives the base from the proxy forwarding headers, assuming http.
                    strategy = ApacheProxyAddressStrategy.forHttp();
                }
            }
            setBaseUrl(strategy.determineServerBase(server().getServletContext(), data().httpRq()));
        }
        else
        {
            // Only the hardcoded strategy is reachable here, and it ignores both null arguments.
            setBaseUrl(strategy.determineServerBase(null,null));
        }
        
        try 
        {
            URL parsedUrl = new URL(baseURL());
            setBaseHostPort(parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + ( parsedUrl.getPort() != -1?( ":"+parsedUrl.getPort()):""));
        }
        catch(Exception e)
        {
            throw new SException(SExceptionInfo.MalformatedURLFormat,"Unable to parse the base URL");
        }
    }
    

    public JSONObject jsonRsp() {
        return jsonRsp;
    }

    public void jsonRsp(JSONObject jsonRsp) {
        this.jsonRsp = jsonRsp;
    }

    /**
     * get the full url with the query string e.g. https://localhost:8080/CDR/DSTU2/Patient?name=example 
     * @return the cdrRqUrl concated with the query string
     */
    public String cdrRqUrlWithParams() throws SException {
        // No "?" is appended when the request had no query string.
        return cdrRqUrl() + (queryStr != null ? "?" + queryStr : "");
    }


    /**
     * get the full url e.g. https://localhost:8080/CDR/DSTU2/Patient 
     * @return the cdrRqUrl e.g. baseHostPort/requestUri
     */
    public String cdrRqUrl() throws SException {
        return baseHostPort() + (requestUri.startsWith("/")?"":"/") + requestUri;
    }

    public String resourceUrl(String resourceType,String resourceID, String versionID) throws SException
    {
        if(resourceType == null)
        {
            throw new SException(SExceptionInfoCDR.UnexpectedError, "unable to crate resourceURL with null resourceType");
        }
        // For example, base ".../DSTU2", "Patient", "123", "2" gives
        // ".../DSTU2/Patient/123/_history/2". resourceID is not checked, so a null one appears as
        // the text "null".
        return baseURL() + "/" + resourceType +"/" + resourceID + (versionID != null?("/_history/" + versionID):"");
        
    }
    
    public String conformanceUrl()
    {
        return baseURL() + "/metadata";
    }
    
    public CDRResourceOperationInfo rqInfo()
    {
        return rqInfo;
    }

    @Override
    public CDRHttpTransaction transaction() {
        // The cast holds because CDRHttpTransaction.createTransactionInstance is what builds these
        // instances.
        return (CDRHttpTransaction)super.transaction();
    }

    /**
     * try to create a JSON inout from the JSONObject
     * @return the json object
     * @throws SException if the input is not a JSONObject
     */
    public JSONObject jsonRq() throws SException {
        // Parsed once and cached. Whichever of jsonRq() or createRq(...) runs first decides
        // ignoreEmpty, and later calls get the cached object.
        if(jsonRq == null)
        {
            jsonRq = CDRUtil.createJSONInput(this,false);
        }
        return jsonRq;
    }

    public void jsonRq(JSONObject rq) throws SException {
        // Replaces the cached request, so later jsonRq()/createRq() calls return this object.
        jsonRq = rq;
    }


    public JSONObject jsonValueCreate(String jsonString) throws SException
    {
        return SusiUtil.jsonValueCreate(jsonString);
    }

    public Object jsonValue(JSONObject json, String atr,boolean mandatory) throws SException
    {
        return SusiUtil.jsonValue(json,atr,mandatory);
    }
   

    public Object jsonValueAtIndex(JSONArray json, int index) throws SException
    {
        return SusiUtil.jsonValueAtIndex(json,index);
    }

    public void jsonValuePut(JSONObject json, String key, Object value) throws SException
    {
        SusiUtil.jsonValuePut(json, key, value);
    }
   
    public void jsonValueAppend(JSONObject json, String key, Object value) throws SException
    {
       SusiUtil. jsonValueAppend(json, key, value);
    }

    public JSONObject createRq(boolean ignoreEmpty) throws SException {
        // ignoreEmpty takes effect only if no request has been parsed or set yet.
        if(jsonRq == null)
        {
            jsonRq = CDRUtil.createJSONInput(this,ignoreEmpty);
        }
        return jsonRq;
    }

    /**
     * This method will check if the resourecType is equals in the provided json TS param and the resourceType in the rqInfo.
     * The provides json could be the rq input or response.<br>
     * The TS resourceType is mandatory
     * @param resource the json interation input
     * @throws SException  @see {@link SExceptionInfoCDR#MissingFHIRResourceType} if resource type is missing 
     * or  @see {@link SExceptionInfoCDR#ResourceTypeConflict} if resourceType in TS and URL/param does not match
     */
    public void checkResourceTypeEquals(JSONObject resource) throws SException {
        // A missing resourceType always fails. The URL comparison applies only when the URL named
        // a resource type.
        String resourceType = (String) jsonValue(resource, "resourceType",false);
        if(resourceType == null)
        {
            throw new SException(SExceptionInfoCDR.MissingFHIRResourceType, (actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@resourceType]");
        }
        else if(rqInfo().resourceType() != null && !rqInfo().resourceType().equals(resourceType))
        {
            throw new SException(SExceptionInfoCDR.ResourceTypeConflict, "in resource '"+resourceType +"', in URL :" + rqInfo().resourceType(), (actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@resourceType]");
        }
    }

    /**
     * This method will check if the resourecType in the rqInfor is not null.<br>
     * The TS resourceType is mandatory
     * @throws SException  @see {@link SExceptionInfoCDR#MissingFHIRResourceType} if resource type is missing in the url
     */
    public void checkResourceTypeNNInUrl() throws SException {
        if(rqInfo().resourceType() == null)
        {
            throw new SException(SExceptionInfoCDR.MissingFHIRResourceType, (actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@resourceType]");
        }
    }    

    /**
     * This method check if the ID is null in the provided JSON input.
     * This is typically used in a create operation.
     * @param resource the json interaction input
     * @throws SException @see {@link SExceptionInfoCDR#IDMustBeNull}  if the provided id is not null
     */
    public void checkIDIsNull(JSONObject resource) throws SException {
        // The value is cast to String, so a non-string id fails with a ClassCastException instead
        // of IDMustBeNull.
        String id = (String) jsonValue(resource, "id",false);
        if(id != null)
        {
            throw new SException(SExceptionInfoCDR.IDMustBeNull,"but is :" + id,(actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@id]");
        }
    }

    /**
     * This method checks if the provided ID is equals the ID in the provided resource. 
     * This method is typically used in a put operation where the ID is used to identify the resource (instead of create a new one)
     * @param resource the json interaction input
     * @param desiredId the desiredID e.g.  the ID in the resourceURL like /CDR/DSTU2/Patient/mit 
     * @throws SException {@link SExceptionInfoCDR#IDMustNotBeNull} is thrown if no ID in the resource is provided or {@link SExceptionInfoCDR#IDMissmatchResourceUrl} if the desiredID is not equal the resource id
     */
    public void checkIDIsNotNull(JSONObject resource, String desiredId) throws SException {
        String id = (String) jsonValue(resource, "id",false);
        if(id == null)
        {
            throw new SException(SExceptionInfoCDR.IDMustNotBeNull,"but is :" + id,(actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@id]");
        }
        // With a null desiredId only the presence of an id is enforced.
        if(desiredId != null && !desiredId.equals(id))
        {
            throw new SException(SExceptionInfoCDR.IDMissmatchResourceUrl,"desiredId :" + desiredId + ", resource id :" + id,(actHandlerExecuted()).buildCfgHierarchyInfo() + "[Resource@id]");
        }
    }

    public boolean isSummaryUsed() 
    {
        return summaryUsed;
    }

    public void setSummaryUsed(boolean summaryUsed) {
        this.summaryUsed = summaryUsed;
    }

    public WSE elasticHistoryWSE(FHIRResource resource,String urlExt) throws SException
    {
        // A null resource means no type, so the indexes of all configured resources are used.
        return transaction().elasticWSE(CDRHttpTransaction.ElasticIndexSelection.HISTORY, urlExt, stl(), resource != null?resource.resourceType():null);
    }

    public WSE elasticActiveWSE(FHIRResource resource,String urlExt) throws SException
    {
        return transaction().elasticWSE(CDRHttpTransaction.ElasticIndexSelection.ACTIVE, urlExt, stl(), resource != null?resource.resourceType():null);
    }

    public WSE elasticActiveWSE(String resource,String urlExt) throws SException
    {
        // A null, blank or "null" resource string also selects all configured resources.
        return transaction().elasticWSE(CDRHttpTransaction.ElasticIndexSelection.ACTIVE, urlExt, stl(), resource);
    }

    public WSE elasticHistoryAndActiveWSE(FHIRResource resource,String urlExt) throws SException
    {
        return transaction().elasticWSE(CDRHttpTransaction.ElasticIndexSelection.BOTH, urlExt, stl(),resource != null?resource.resourceType():null);
    }

    public void setBaseUrl(String baseUrl) 
    {
        this.baseUrl = baseUrl;
    }

    public void setBaseHostPort(String baseHostPort) {
        this.baseHostPort = baseHostPort;
    }
    
    public String baseURL()
    {
        return baseUrl;
    }

    public String baseHostPort() {
        return baseHostPort;
    }




}
