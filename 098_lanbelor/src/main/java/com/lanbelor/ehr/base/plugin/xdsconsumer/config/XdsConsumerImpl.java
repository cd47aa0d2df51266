/*
 * Holds the settings of a document-query consumer and builds stored-query objects bound to the
 * right SOAP endpoint. The static block registers the class and builds one static descriptor per
 * setting. afterInitCS then resolves each descriptor against this object and caches the results in
 * instance fields; the getters and query builders read those fields, so afterInitCS must run
 * before them. createSQ4Query uses the configured query endpoint. The two retrieve variants find
 * their endpoint by repository unique id in the local home community, or, when isXca is set, take
 * it from the XcaConsumerImpl subclass. Each endpoint is paired with the user's assertion elements
 * for that endpoint.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import org.w3c.dom.Element;

public class XdsConsumerImpl  
    extends SusiResourceImpl 
    implements XdsConsumer
{
	private static final long serialVersionUID = -6594482286293101103L;

	/**
	 * Empty on purpose: calling a static method forces class initialization, so the static block
	 * below runs and the "XdsConsumer" class definition gets registered.
	 */
	public static void init() {}

	/**
	 * Shared by all instances; each descriptor yields a per-instance value through value(this) in
	 * afterInitCS.
	 */
	private static final COBCfg<WSE> queryEPCfg;
	private static final COBCfg<Domain> xdsDomainCfg;
	private static final AttrCfgBool onlyOneXdsQueryCfg;
	private static final AttrCfgStr consumerNameCfg;
	private static final COBCfg<EhrDomains> ehrDomainsCfg;
	private static final AttrCfgStr queryImplCfg;
	private static final COBCfg<CommunityBehaviours> communityBehavioursCfg;
	
	/**
	 * Cached results of afterInitCS, apart from isXca, which only the constructor sets; all stay
	 * null or false until afterInitCS runs.
	 */
	private WSE queryEP = null;
	private boolean isXca = false;
	private boolean onlyOneXdsQuery = false;
	private String consumerName = null;
	private Domain xdsDomain = null;
	private EhrDomains ehrDomains = null;
	private XdsQueryImpl queryImpl = null;
	private CommunityBehaviours communityBehaviours = null;
	
	static
    {
        COBClassModel.instance().addClassDef("XdsConsumer", XdsConsumerImpl.class, "XdsConsumer");
        queryEPCfg = new COBCfg
            (new COBIteratorFilterIndexed("query"), XdsConsumerImpl.class, 
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class,
                    null, true, "XdsRegistry Endpoint for Query");
        
        xdsDomainCfg = new COBCfg(new COBIteratorFilterIndexed("xdsDomain"), 
        		XdsConsumerImpl.class,
        		COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class,
            null, false, "XdsDomain of Consumer, optional");
        
        onlyOneXdsQueryCfg = new AttrCfgBool("onlyOneXdsQuery", 
        		XdsConsumerImpl.class, 
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, 
            "even if the patient does have multiple Xds-Id's only one query is performed, optional");
        
        consumerNameCfg = new AttrCfgStr("name", 
        		XdsConsumerImpl.class, 
        		COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Consumer Name, optional");
        
        ehrDomainsCfg  = new COBCfg(
        		new COBIteratorFilterClass(EhrDomains.class), XdsConsumerImpl.class, 
                COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, 
                EhrDomains.class, null, false, "TODO: Add description");
        
        queryImplCfg = new AttrCfgStr("queryImpl",
        		XdsConsumerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
        		"unused", false, "The query implementation to use");
        
        communityBehavioursCfg  = new COBCfg(
        		new COBIteratorFilterClass(CommunityBehaviours.class), XdsConsumerImpl.class, 
                COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, 
                CommunityBehaviours.class, null, false, "TODO: Add description");
    }
	
	public XdsConsumerImpl()
	{
	    
	}
	
	/**
	 * Passing true makes findRetrieveEndpoint cast this to XcaConsumerImpl, so any other type
	 * built with true fails retrieve calls with ClassCastException.
	 */
	public XdsConsumerImpl(boolean isXca)
	{
	    this.isXca = isXca;
	}
	
	@Override
	 public void afterInitCS() throws CodeSystemException
	 {
		super.afterInitCS();
		queryEP = (WSE) queryEPCfg.value(this);
		xdsDomain = (Domain) xdsDomainCfg.value(this);
		// Unboxing cast: a null value here would throw NullPointerException.
		onlyOneXdsQuery = (Boolean) onlyOneXdsQueryCfg.value(this);
		consumerName = (String) consumerNameCfg.value(this);
		if(ehrDomainsCfg!=null)
		{
			ehrDomains = (EhrDomains) ehrDomainsCfg.value(this);
		}
		// valueOf needs an exact, case-sensitive constant name such as "unused" or "GetAll"; any
		// other text throws IllegalArgumentException and null throws NullPointerException.
		queryImpl = XdsQueryImpl.valueOf((String) queryImplCfg.value(this));
		communityBehaviours = (CommunityBehaviours) communityBehavioursCfg.value(this);
	 }

	@Override
	public String getConsumerName()
	{
		return consumerName;
	}
	
	@Override
	public boolean isXca()
	{
	    return isXca;
	}

	@Override
	public boolean isOnlyOneXdsQuery() throws CodeSystemException
	{
		return onlyOneXdsQuery;
	}
	
	private WSE getQueryEndpoint() throws CodeSystemException
	{

		return queryEP;
	}
	
	/**
	 * Retrieve against the repository registered under uniqueId; uses the same builder as the
	 * imaging variant below, with the imaging flag off.
	 */
	@Override
	public XdsQualifiedQuery createSQ4Retrieve(EhrBaseUser user, String uniqueId,
			STLSoap t) throws Exception
	{
		return _createSQ(true, false, user, uniqueId, t);
	}
	
	@Override
	public XdsQualifiedQuery createSQ4RetrieveImgDocSet(EhrBaseUser user, String uniqueId,
			STLSoap t) throws Exception
	{
		return _createSQ(true, true, user, uniqueId, t);
	}
		
	/**
	 * Query path: no repository id is needed, so null is passed and never read.
	 */
	@Override
	public XdsQualifiedQuery createSQ4Query(EhrBaseUser user, STLSoap t) throws Exception
	{
		return _createSQ(false, false, user, null, t);
	}
	
	/**
	 * repositoryUniqueId is read only on the retrieve path; the query path uses the configured
	 * endpoint with the user's assertions for it.
	 */
	private XdsQualifiedQuery _createSQ(boolean isRetrieve, boolean isRetrieveImaging,
			EhrBaseUser user, String repositoryUniqueId, STLSoap log) throws Exception
	{
		SoapEndpoint soapEndpoint = null;
		if(!isRetrieve) // Query Assertion ist nur im Query not Retrieve 
		{
			Element[] tokens = user.getAssertionsForWSE(getQueryEndpoint(), log);
			soapEndpoint = new XdsB12Endpoint(getQueryEndpoint(), tokens);
		}
		else
		{
			// On retrieve, both endpoint choice and assertions are resolved per repository rather
			// than from the query endpoint.
			soapEndpoint = findRetrieveEndpoint(isRetrieveImaging, user, repositoryUniqueId, log);
		}
		return new XdsQualifiedQuery(soapEndpoint, log);
	}
	
	/**
	 * Non-XCA: looks up an imaging source or a repository by repositoryUID in the local home
	 * community and wraps its endpoint in XdsB12Endpoint. XCA: takes the endpoint from the
	 * subclass and wraps it in XcaEndpoint together with the home community id.
	 */
	private SoapEndpoint findRetrieveEndpoint(boolean isRetrieveImaging, 
			EhrBaseUser user, String repositoryUID, STLSoap log)throws Exception
	{
		SoapEndpoint soapEndpoint;
		Community homCom = EhrBaseCodeSystemTool.getLocalHomeCommunity();
		if (!this.isXca)
		{					
			WSE retrieveEP = null;
			if (isRetrieveImaging)
			{
				XdsISourceResource resource = homCom.xdsisource(repositoryUID);
				// An id not registered in the home community ends the call with an exception that
				// names the id.
				if (resource == null)
					throw new Exception("No XDSISource found for " + repositoryUID
							+ ", please register this XDSISource in your community (Services.xml)");
				retrieveEP = resource.wse();
			}
			else
			{
				XdsRepositoryResource resource = homCom.repository(repositoryUID);
				if (resource == null)
					throw new Exception("No XDSRepository found for " + repositoryUID
							+ ", please register this XDSRepository in your community (Services.xml)");
				retrieveEP = resource.getRetrieveDocumentEndpoint();
			}
					
			Element[] tokens = user.getAssertionsForWSE(retrieveEP, log);
			soapEndpoint = new XdsB12Endpoint(retrieveEP, tokens);
		}
		else
		{
		    // Xca: This is not an XdsConsumer but an XcaConsumer,
		    // deshalb ist hier auch ein cast auf XcaConsumer 
		    WSE retrieveEP = null;
		    if(isRetrieveImaging)
		    {
		        retrieveEP = ((XcaConsumerImpl)this).getRetrieveXdsiEP();
		        // Only the imaging branch checks for a missing endpoint; the plain retrieve
		        // endpoint goes on unchecked.
		        if(retrieveEP==null)
		        {
		            throw new Exception("No WSE for retrieveXCAI configured!");
		        }
		    }
		    else
		    {
		        retrieveEP = ((XcaConsumerImpl)this).getRetrieveEP();
		    }
			Element[] tokens = user.getAssertionsForWSE(retrieveEP, log);
			soapEndpoint = new XcaEndpoint(retrieveEP, tokens, homCom.communityID());	
		}
		return soapEndpoint;
	}

	/**
	 * An explicitly configured xdsDomain takes precedence; otherwise the local XDS domain of
	 * ehrDomains is used, and if neither is available a CodeSystemException is thrown.
	 */
	@Override
	public Domain getXdsDomain() throws CodeSystemException
    {
	    if(this.xdsDomain!=null)
	    {
	        return xdsDomain;
	    }
	    else
	    {
	      if(this.ehrDomains==null)
	      {
	        throw new CodeSystemException("NO xdsDomain configured and " +
                                "NO EhrDomains found in COB_AND_PARENTS");
	      }
	      return this.ehrDomains.getLocalXdsDomain();  
	    }
    }
	
	@Override
    public XdsQueryImpl getQueryImpl() 
	{
		return queryImpl;
	}

	@Override
	public CommunityBehaviours getCommunityBehaviours()
	{
		return communityBehaviours;
	}
}
