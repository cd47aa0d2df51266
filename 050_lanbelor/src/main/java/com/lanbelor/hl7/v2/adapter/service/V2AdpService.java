/*
 * Sets up an HL7 v2 adapter service on top of V2Service and supplies its transactions with PIX/PDQ
 * clients and XDS endpoints. afterInitCS fills default attributes and reads optional XDS endpoint
 * overrides and a repository uid. serviceStart then resolves the client resources and community
 * configuration from the configuration hierarchy. The getters choose between explicit overrides
 * and the local community's configuration. The NN variants throw an SException carrying
 * buildCfgHierarchyInfo() instead of returning null, so fields resolved in serviceStart make them
 * fail if called before it runs.
 */
package com.lanbelor.hl7.v2.adapter.service;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;

public class V2AdpService extends V2Service  {

  private static final long serialVersionUID = 1167745088304154095L;



  /**
   * Resolved in serviceStart and null when the hierarchy holds no matching resource, which the NN
   * accessors turn into an SException.
   */
  private PixV3ClientResource pixClientResource = null;
  private PdqV3ClientResource pdqClientResource = null;
  private Communities communities = null;
  /**
   * Comes from a directly configured Community, or else from communities.localCommunity().
   */
  private Community localCommunity = null;

  /**
   * Optional overrides: with a non-blank URL they take precedence over the local community in
   * getXdsRepository and getXdsRegistry.
   */
  private WSE xdsRepositoryWSE = null;
  private WSE xdsRegistryWSE = null;

  /**
   * Selects one repository of the local community; stays null when the code item is absent.
   */
  private String xdsRepoUid = null;




  @Override
  public void afterInitCS() throws CodeSystemException {

    HashMap<String, String> attr = getAttributes();

    // Defaults are written only when the key is missing, so configured actor and type values are
    // kept.
    if (attr.get("actor") == null) attr.put("actor", "V2Adapter");
    if (attr.get("type") == null) attr.put("type", "Backend");


    // A failing lookup is printed and leaves the endpoint null, so the getters fall back to the
    // local community instead of initialisation failing.
    try {
      xdsRepositoryWSE = filter().wsEndoint("xdsRepositoryWSE");
    } catch (Exception e) {

      e.printStackTrace();
      xdsRepositoryWSE = null;
    }

    try {

      xdsRegistryWSE = filter().wsEndoint("xdsRegistryWSE");
    } catch (Exception e) {
      e.printStackTrace();
      xdsRegistryWSE = null;
    }



    CodeItem ci = getCI("xdsRepoUid");

    if (ci != null) xdsRepoUid = ci.getValue();


    super.afterInitCS();
  }


  protected void serviceStart(STL l) throws Throwable {
    super.serviceStart(l);

    pixClientResource =  (PixV3ClientResource)filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
    pdqClientResource = (PdqV3ClientResource)filter().resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));
    communities =  (Communities)filter().resolveHierarchical(new COBIteratorFilterClass(Communities.class));
    localCommunity =  (Community)filter().resolveHierarchical(new COBIteratorFilterClass(Community.class));


    // A directly configured Community wins over the one derived from Communities.
    if (localCommunity == null && communities != null)
      localCommunity = communities.localCommunity();



    // Only a warning: the service still starts, and the missing client surfaces later as an
    // SException from pixClientResourceNN or pdqClientResourceNN.
    if (pixClientResource == null && pdqClientResource == null) {
      l.warn("no PixV3ClientResource and no PdqV3ClientResource configured for :" + buildCfgHierarchyInfo());
    }


  }

  @Override
  public SExceptionInfoBase getDefaultExternalableException() {
    return SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed;
  }


  public PixV3ClientResource pixClientResourceNN() throws SException  {

    if (pixClientResource == null) {
       throw new SException(SExceptionInfoHl7V3Client.NOPixV3ClientConfigured, buildCfgHierarchyInfo());
    }
 
    return pixClientResource;
  }

   public PdqV3ClientResource pdqClientResourceNN() throws SException  {
    if (pdqClientResource == null) {
       throw new SException(SExceptionInfoHl7V3Client.NOPdqV3ClientConfigured, buildCfgHierarchyInfo());
    }

    return pdqClientResource;

  }


  /**
   * Unlike pixClientResourceNN, returns null when no client was resolved.
   */
  public PixV3ClientResource pixClientResource() throws SException  {
    return pixClientResource;
  }

   public PdqV3ClientResource pdqClientResource() throws SException  {
    return pdqClientResource;
  }


  /**
   * Order: a non-blank override, then the repository named by xdsRepoUid, then the only repository
   * when exactly one exists. Example: no override, no uid and two repositories gives
   * MultipleRepositoriesFound; a null or empty list gives NoRepositoryForAdaptersConfigurede. Each
   * fallback needs a local community, otherwise NoLocalCommunityConfigured is thrown.
   */
  public WSE getXdsRepository() throws SException {
     if (xdsRepositoryWSE != null && xdsRepositoryWSE.url().trim().length() > 0) {
      return xdsRepositoryWSE;
    }

    if (xdsRepoUid != null && localCommunityNN().repositories() != null) {
      return localCommunityNN().repository(xdsRepoUid).getRetrieveDocumentEndpoint();
    }

    if (localCommunityNN().repositories() != null && localCommunityNN().repositories().size() == 1) {
      return ((XdsRepositoryResource) localCommunityNN().repositories().get(0)).getRetrieveDocumentEndpoint();
    }

    if (localCommunityNN().repositories() == null || localCommunityNN().repositories().size() == 0) {

        throw new SException(SExceptionInfoHl7V2Adapters.NoRepositoryForAdaptersConfigurede, buildCfgHierarchyInfo());
    } else {

      throw new SException(SExceptionInfoHl7V2Adapters.MultipleRepositoriesFound, buildCfgHierarchyInfo());
    }

  }

  /**
   * A non-blank override wins; otherwise the registry endpoint of the local community is returned,
   * which throws when no local community is configured.
   */
  public WSE getXdsRegistry() throws SException {
    if (xdsRegistryWSE != null && xdsRegistryWSE.url().trim().length() > 0) {
      return xdsRegistryWSE;
    }

    return localCommunityNN().xdsRegistryWSE();

  }


  /**
   * Every XDS fallback goes through this check, so a missing community fails with configuration
   * context instead of a NullPointerException.
   */
  public final Community localCommunityNN() throws SException {
    if (localCommunity == null)
      throw new SException(SExceptionInfoHl7V2Adapters.NoLocalCommunityConfigured, buildCfgHierarchyInfo());

    return localCommunity;
  }
}
