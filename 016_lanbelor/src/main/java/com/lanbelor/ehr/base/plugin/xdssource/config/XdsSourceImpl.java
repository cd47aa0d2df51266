/*
 * Configurable XDS document source. afterInitCS reads the endpoints, source id, optional domains,
 * name and supported communities once, and the getters serve them from fields afterwards. Every
 * SoapEndpoint factory hands its chosen WSE to createSoapEndpoint, which adds the user's
 * assertions for that endpoint and wraps both in an XdsB12Endpoint. The restricted-update, XDR and
 * XCDR endpoints are resolved on each call instead. The remove and lifecycle endpoints come from a
 * repository of the local home community. Until afterInitCS has run, the cached getters return
 * null.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config;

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
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.domain.DomainLink;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;

import org.w3c.dom.Element;

public class XdsSourceImpl extends SusiResourceImpl implements XdsSource{
    
    static {
        // Registers the class under the name XdsSource. It also loads SupportedCommunities, so
        // that class's own registration runs as well.
        COBClassModel.instance().addClassDef("XdsSource", XdsSourceImpl.class, "TODO: Add description");
        SupportedCommunities.init();
    }
    
    /**
     * Calling this forces the class to load and its static blocks to run.
     */
    public static void init(){
        SupportedCommunities.init();
    }

    private static final long serialVersionUID = -7008281658109003941L;


    /**
     * These accessor descriptors are shared by all instances. Each one is evaluated against a
     * particular instance through value(this).
     */
    private static final COBCfg<WSE> provideAndRegisterDocumentSetCfg;
    private static final COBCfg<WSE> registerDocumentSetCfg;
    private static final COBCfg<WSE> updateDocumentSetCfg;
    private static final COBCfg<WSE> deleteDocumentSetCfg;
    private static final COBCfg<DomainLink> sourcePatientIdDomainLinkCfg;
    private static final COBCfg<DomainLink> xdsDomainLinkCfg;
    private static final AttrCfgStr sourceIdCfg;
    private static final AttrCfgStr elgaZgfHomeCommunityIdCfg;
    private static final AttrCfgStr sourceNameCfg;

    private static final COBCfg<SupportedCommunities> supportedCommunitiesCfg;

    static {
        provideAndRegisterDocumentSetCfg = new COBCfg<WSE>(
            new COBIteratorFilterIndexed("provideAndRegisterDocumentSet"),
            XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, true, "XDS Repository Endpoint for submitting a document, folder, ...");
        registerDocumentSetCfg = new COBCfg<WSE>(
            new COBIteratorFilterIndexed("registerDocumentSet"),
            XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, true, "XDS Registry Endpoint for registering document or folder relations");
        updateDocumentSetCfg= new COBCfg<WSE>(
            new COBIteratorFilterIndexed("updateDocumentSet"),
            XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, true, "XDS Registry Endpoint for updating metadata");
        deleteDocumentSetCfg= new COBCfg<WSE>(
            new COBIteratorFilterIndexed("deleteDocumentSet"),
            XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, true, "XDS Registry Endpoint for deleting metadata");
        // Both domain settings are read as DomainLink children and turned into a Domain in
        // afterInitCS.
        sourcePatientIdDomainLinkCfg = new COBCfg<DomainLink>(
            new COBIteratorFilterIndexed("sourcePatientIdDomain"),
            XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,DomainLink.class, null, false, "An alternative source patient domain to use for the submit");
        xdsDomainLinkCfg = new COBCfg<DomainLink>(
            new COBIteratorFilterIndexed("xdsDomain"),
                XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,DomainLink.class, null, false, "An alternativd xdsDomain to use for the submit, optional");
        sourceIdCfg = new AttrCfgStr("sourceId",XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "XdsSource OID");
        elgaZgfHomeCommunityIdCfg = new AttrCfgStr("elgaZgfHomeCommunityId",XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Elga Zgf HomeCommunityId, optional");
        sourceNameCfg = new AttrCfgStr("name",XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Source Name, optional");
        supportedCommunitiesCfg = new COBCfg<SupportedCommunities>(
                new COBIteratorFilterClass(SupportedCommunities.class),
                XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,SupportedCommunities.class, null, false, "supported homeCommunites, optional");

    }

    /**
     * These fields hold the results of afterInitCS. They stay null until it runs, and optional
     * settings stay null when they are not configured.
     */
    private WSE provideAndRegisterDocumentSet = null;
    private WSE registerDocumentSet = null;
    private WSE updateDocumentSet = null;
    private WSE deleteDocumentSet = null;
    private String sourceId = null; 

    private Domain sourcePatientIdDomain = null;
    private Domain xdsDomain = null;
    private String elgaZgfHomeCommunityId = null;
    private String sourceName = null;
    
    private SupportedCommunities supportedCommunities = null;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // The superclass initialisation runs first. After that, each setting is read once and
        // stored.
        super.afterInitCS();
        provideAndRegisterDocumentSet = provideAndRegisterDocumentSetCfg.value(this);
        registerDocumentSet = registerDocumentSetCfg.value(this);
        updateDocumentSet = updateDocumentSetCfg.value(this);
        deleteDocumentSet = deleteDocumentSetCfg.value(this);
        sourceId = sourceIdCfg.value(this);

        // value(this) is evaluated twice here, once for the null test and once to dereference. A
        // missing link leaves sourcePatientIdDomain null.
        if(sourcePatientIdDomainLinkCfg.value(this) != null){
            sourcePatientIdDomain = sourcePatientIdDomainLinkCfg.value(this).domain();
        }

        // A missing link leaves xdsDomain null. getXdsDomain then falls back to an EhrDomains
        // object.
        if(xdsDomainLinkCfg.value(this) != null){
            xdsDomain = xdsDomainLinkCfg.value(this).domain();
        }
        
        elgaZgfHomeCommunityId = sourceName = elgaZgfHomeCommunityIdCfg.value(this);
        sourceName = sourceNameCfg.value(this);
        
        // This is null when no SupportedCommunities child exists. In that case
        // supportsHomeCommunity answers false for every id.
        supportedCommunities = supportedCommunitiesCfg.value(this);
    }


    @Override
    public WSE getProvideAndRegisterEndpoint() throws CodeSystemException{
        // Returns the value stored by afterInitCS. The same holds for the three getters that
        // follow.
        return provideAndRegisterDocumentSet;
    }

    @Override
    public WSE getRegisterEndpoint() throws CodeSystemException{
        return registerDocumentSet;
    }

    @Override
    public WSE getUpdateDocumentSetEndpoint() throws CodeSystemException{
        return updateDocumentSet;
    }

    @Override
    public WSE getDeleteDocumentSetEndpoint() throws CodeSystemException{
        return deleteDocumentSet;
    }

    /**
     * Resolved on every call from the restrictedUpdateDocumentSet child, instead of being stored
     * in afterInitCS. It may return null when that child is absent.
     */
    public WSE getRestrictedUpdateDocumentSetEndpoint() throws CodeSystemException{
        return new COBCfg<WSE>(
                new COBIteratorFilterIndexed("restrictedUpdateDocumentSet"),
                XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, false, "XDS Registry Endpoint for restricted updating metadata").value(this);
    }
    
    /**
     * Resolved on every call from the provideAndRegisterDocumentSetXDR child.
     */
    public WSE getProvideAndRegisterEndpointXDR() throws CodeSystemException{
        return new COBCfg<WSE>(
                new COBIteratorFilterIndexed("provideAndRegisterDocumentSetXDR"),
                XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, false, "XDR Recipient Endpoint for submitting a document, folder, ...").value(this);
    }

    /**
     * Resolved on every call from the provideAndRegisterDocumentSetXCDR child.
     */
    public WSE getProvideAndRegisterEndpointXCDR() throws CodeSystemException{
        return new COBCfg<WSE>(
                new COBIteratorFilterIndexed("provideAndRegisterDocumentSetXCDR"),
                XdsSourceImpl.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class, null, false, "XCA Initiating Gateway Endpoint for submitting a document, folder, ...").value(this);
    }

    @Override   //config
    public String getSourceId() throws CodeSystemException{
        return sourceId;
    }

    /**
     * Returns the optional sourcePatientIdDomain for this source
     */
    @Override
    public Domain getSourcePatientIdDomain() {
        return sourcePatientIdDomain;
    }
    
    /**
     * Returns the XDS Domain for this Source. If none is configured, the local xdsDomain of the
     * EhrDomains found in this object or its parents is used.
     */
    @Override
    public Domain getXdsDomain() throws CodeSystemException {
        // The configured xdsDomain takes priority over any inherited one.
        if(xdsDomain != null){
            return xdsDomain;
        }
        
        // Only this fallback searches parents (COB_AND_PARENTS). Its result is not stored, so the
        // lookup repeats on each call that reaches it. Example: a source without an xdsDomain
        // link, below a node holding EhrDomains, returns that node's local XDS domain.
        EhrDomains ehrDomains = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class),
                XdsSourceImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, false, "").value(this);
        if(ehrDomains == null){
            // If there is no link and no EhrDomains, the method throws instead of returning null.
            throw new CodeSystemException("NO xdsDomain configured and NO EhrDomains found in COB_AND_PARENTS");
        }
        return ehrDomains.getLocalXdsDomain();
    }

    @Override
    public String getElgaZgfHomeCommunityId() {
        return elgaZgfHomeCommunityId;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public SoapEndpoint getSoapEndpoint4ProvideAndRegister(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception {
        // Uses the endpoint stored in afterInitCS. The register, update and delete factories
        // follow the same pattern.
        return createSoapEndpoint(getProvideAndRegisterEndpoint(), ehrUser, stlSoap);
    }

    @Override
    public SoapEndpoint getSoapEndpoint4Register(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        return createSoapEndpoint(getRegisterEndpoint(), ehrUser, stlSoap);
    }

    @Override
    public SoapEndpoint getSoapEndpoint4Update(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        return createSoapEndpoint(getUpdateDocumentSetEndpoint(), ehrUser, stlSoap);
    }

    @Override
    public SoapEndpoint getSoapEndpoint4DeleteDocumentSet(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        return createSoapEndpoint(getDeleteDocumentSetEndpoint(), ehrUser, stlSoap);
    }
    
    @Override
    public SoapEndpoint getSoapEndpoint4RemoveDocuments(EhrBaseUser ehrUser, String repositoryUniqueId, STLSoap stlSoap) throws Exception{
        // The repository is looked up by its unique id in the local home community, not in this
        // source's configuration.
        Community homCom = EhrBaseCodeSystemTool.getLocalHomeCommunity();
        XdsRepositoryResource resource = homCom.repository(repositoryUniqueId);
        // An unknown repository id, or a repository with no remove endpoint, ends in an Exception
        // naming that id.
        if(resource== null){
            throw new Exception("No XDSRepository found for " + repositoryUniqueId
                + ", please register this XDSRepository in your community (Services.xml)");
        }
        if(resource.getRemoveDocumentEndpoint() == null){
            throw new Exception("No removeEndpoint found for Repository "+repositoryUniqueId + ", please add the WSE to your Repository config (Services.xml)");
        }
        
        return createSoapEndpoint(resource.getRemoveDocumentEndpoint(), ehrUser, stlSoap);
    }
    
    @Override
    public SoapEndpoint getSoapEndpoint4Lifecycle(EhrBaseUser ehrUser, String repositoryUniqueId, STLSoap stlSoap) throws Exception{
        Community homCom = EhrBaseCodeSystemTool.getLocalHomeCommunity();
        // This is the same repository lookup as for removal. The lifecycle call then uses the
        // repository's submit endpoint.
        XdsRepositoryResource resource = homCom.repository(repositoryUniqueId);
        if(resource== null){
            throw new Exception("No XDSRepository found for " + repositoryUniqueId
                + ", please register this XDSRepository in your community (Services.xml)");
        }
        // A repository without a submit endpoint is rejected before any SoapEndpoint is built.
        if(resource.getSubmitDocumentEndpoint() == null){
            throw new Exception("No submitEndpoint found for Repository "+repositoryUniqueId + ", please add the WSE to your Repository config (Services.xml)");
        }
        
        return createSoapEndpoint(resource.getSubmitDocumentEndpoint(), ehrUser, stlSoap);
    }
    
    @Override
    public SoapEndpoint getSoapEndpoint4ProvideAndRegisterXDR(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        // The XDR endpoint is resolved freshly inside this call.
        return createSoapEndpoint(getProvideAndRegisterEndpointXDR(), ehrUser, stlSoap);
    }

    @Override
    public SoapEndpoint getSoapEndpoint4ProvideAndRegisterXCDR(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        return createSoapEndpoint(getProvideAndRegisterEndpointXCDR(), ehrUser, stlSoap);
    }
    
    @Override
    public SoapEndpoint getSoapEndpoint4RestrictedUpdate(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        return createSoapEndpoint(getRestrictedUpdateDocumentSetEndpoint(), ehrUser, stlSoap);
    }
    
    
    /**
     * Every factory passes through this method. The user supplies assertion elements for this
     * particular endpoint and transaction log, and both are handed to XdsB12Endpoint. A null WSE
     * from an unconfigured optional endpoint is passed on unchanged.
     */
    private SoapEndpoint createSoapEndpoint(WSE webServiceEndpoint, EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception{
        Element[] tokens = ehrUser.getAssertionsForWSE(webServiceEndpoint, stlSoap);
        return new XdsB12Endpoint(webServiceEndpoint, tokens);
    }
    
    
    /**
     * Indicates, if the source supports the given HomeCommunity
     * If no SupportedCommunities is attached, false is returned 
     * 
     * @return true if supported
     */
    @Override
    public boolean supportsHomeCommunity(String homeCommunityId) {
        
        // Delegates to the exact value match of the attached list. With nothing attached, every id
        // is unsupported.
        if(supportedCommunities != null) {
            return supportedCommunities.supports(homeCommunityId);
        }
        
        return false;
    }

    @Override
    public Context getContext() {
        // This value is fixed. XdwSourceImpl overrides it to report XDW.
        return Context.XDS;
    }
}
