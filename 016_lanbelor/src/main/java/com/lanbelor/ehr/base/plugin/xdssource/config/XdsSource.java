/*
 * Declares what an XDS-style document source offers its callers: configured web service endpoints
 * for provide-and-register, register, update and delete, an identity, and domains. It also
 * declares factories that combine an endpoint with a user and a transaction log into a
 * SoapEndpoint. supportsHomeCommunity asks whether the source serves a given community. getContext
 * separates XDS sources from XDW sources.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;

public interface XdsSource {
    
    /**
     * XdsSourceImpl reports XDS and XdwSourceImpl reports XDW.
     */
    public static enum Context {
        XDS, XDW;
    }
    
    public WSE getProvideAndRegisterEndpoint() throws CodeSystemException;
    public WSE getRegisterEndpoint() throws CodeSystemException;
    public WSE getUpdateDocumentSetEndpoint() throws CodeSystemException;
    public WSE getDeleteDocumentSetEndpoint() throws CodeSystemException;
    public String getSourceId() throws CodeSystemException;
    public String getElgaZgfHomeCommunityId() throws CodeSystemException;
    public String getSourceName() throws CodeSystemException;

    /**
     * Returns the SourcePatientIdDomain for this source. This property may be null.
     */
    public Domain getSourcePatientIdDomain();
    
    public Domain getXdsDomain()  throws CodeSystemException;
    

    /**
     * Each factory picks one endpoint and returns a SoapEndpoint that carries the user's
     * assertions for it. The XDR and XCDR variants use separate endpoints from the plain
     * provide-and-register one.
     */
    public SoapEndpoint getSoapEndpoint4ProvideAndRegister(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4ProvideAndRegisterXDR(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4ProvideAndRegisterXCDR(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4Register(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4Update(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4RestrictedUpdate(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4DeleteDocumentSet(EhrBaseUser ehrUser, STLSoap stlSoap) throws Exception;
    /**
     * The remove and lifecycle factories take a repository id. Their endpoint comes from that
     * repository, not from the source's own endpoint settings.
     */
    public SoapEndpoint getSoapEndpoint4RemoveDocuments(EhrBaseUser ehrUser, String repositoryId, STLSoap stlSoap) throws Exception;
    public SoapEndpoint getSoapEndpoint4Lifecycle(EhrBaseUser ehrUser, String repositoryId, STLSoap stlSoap) throws Exception;
    
    public boolean supportsHomeCommunity(String homeCommunityId);
    
    public Context getContext();
}
