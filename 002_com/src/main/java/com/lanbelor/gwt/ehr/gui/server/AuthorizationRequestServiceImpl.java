package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.authentication.plugin.access.SpiritAuthenticationPluginAccess;
import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.license.LicenseManager;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.license.values.ValidationStatus;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

/**
 * Answers the client's request for one map of Boolean flags: user permissions first, then licensed
 * profiles. The map keys are what the client looks up, so renaming a key silently changes what the
 * client sees.
 */
public class AuthorizationRequestServiceImpl extends VerboseRemoteServiceServlet implements AuthorizationRequestService
{
  private static final long serialVersionUID = 2617943574949928984L;
  
  // ------------------------------------------------------------------------
  // Method from AuthorizationRequestService
  // ------------------------------------------------------------------------
  @Override
  public Authorization requestAuthorization () throws Exception
  {
    Authorization map = new Authorization (); 
    
    try
    {
      // getPortalProfile adds to and returns the same map, so the profile flags sit next to the
      // permission flags. If either step throws, no partial map is returned.
      map = getPortalAuthorization ();
      map = getPortalProfile (map);
      
      return map;
    }
    catch(Exception ex)
    {
      // The trace is printed here and the same exception is rethrown, so the RPC call still fails
      // on the client.
      ex.printStackTrace();
      throw ex;
    }
  }
  
  /**
   * Asks the authorization plugin one question per feature for the logged-in user and stores the
   * answer as a Boolean. All checks share transaction t. An exception from any check propagates
   * before t.stop() is reached.
   */
  public Authorization getPortalAuthorization () throws EhrException
  {
    Authorization map = new Authorization ();
    
    Transaction t = new Transaction (new Action("PortalAuthorization"), "PortalAuthorization", "PortalAuthorization");
    
    SpiritEhrAuthorizationRequest authentication_request = new SpiritEhrAuthorizationRequest ();
    // Every check below is made for this single user, the one from the current session's login.
    authentication_request.setUser(getAuthenticationPlugin().getLoggedInUser().getUser());

    // ConfigurationGUI
    Boolean access = new Boolean(getEhrAuthorizationPlugin ().hasConfigurationGui(authentication_request,t).isAllowed());
    // Keys do not always match the check name. hasDocumentFeedStorno maps to "DocumentDelete",
    // hasPatientConsentQuery to "ConsentDisplay" and hasPatientConsentEdit to "ConsentSave".
    map.put("ConfigurationAccess", access);

    // PatientQuery
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientQuery(authentication_request,t).isAllowed());
    map.put("PatientQuery", access);
    
    // PatientQueryRemote
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientQueryRemote(authentication_request,t).isAllowed());
    map.put("PatientQueryRemote", access);
    
    // PatientInsert
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientIdentityFeedInsert(authentication_request,t).isAllowed());
    map.put("PatientInsert", access);
   
    // PatientMerge
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientIdentityFeedMerge(authentication_request,t).isAllowed());
    map.put("PatientMerge", access);
 
    // PatientLink
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientIdentityFeedLink(authentication_request,t).isAllowed());
    map.put("PatientLink", access);
    
    // PatientUpdate
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientIdentityFeedUpdate(authentication_request,t).isAllowed());
    map.put("PatientUpdate", access);
    
    // PatientDeath
    access = new Boolean(getEhrAuthorizationPlugin ().hasPatientIdentityFeedDeath(authentication_request,t).isAllowed());
    map.put("PatientDeath", access);
    
    // DocumentQuery
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentQuery(authentication_request,t).isAllowed());
    map.put("DocumentQuery", access);
    
    // DocumentInsert
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedInsert(authentication_request,t).isAllowed());
    map.put("DocumentInsert", access);
   
    // DocumentAttestionOnBehalfOf
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedAttestionOnBehalfOf(authentication_request,t).isAllowed());
    map.put("DocumentAttestionOnBehalfOf", access);
    
    // DocumentXdr
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedXdr(authentication_request,t).isAllowed());
    map.put("DocumentXdr", access);
    
    // DocumentAddendum
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedAddendum(authentication_request,t).isAllowed());
    map.put("DocumentAddendum", access);
    
    // DocumentReplacement
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedReplacement(authentication_request,t).isAllowed());
    map.put("DocumentReplacement", access);
    
    // DocumentTransform
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedTransform(authentication_request,t).isAllowed());
    map.put("DocumentTransform", access);
    
    // DocumentDelete
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedStorno(authentication_request,t).isAllowed());
    map.put("DocumentDelete", access);
    
    // DocumentDeprecate
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedDeprecate(authentication_request,t).isAllowed());
    map.put("DocumentDeprecate", access);
    
    // DocumentApprove
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentFeedApprove(authentication_request,t).isAllowed());
    map.put("DocumentApprove", access);
    
    // DocumentRetrieve
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentRetrieveAccess(authentication_request,t).isAllowed());
    map.put("DocumentRetrieve", access);
    
    // DocumentExport
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentExport(authentication_request,t).isAllowed());
    map.put("DocumentExport", access);
    
    // DocumentImport
    access = new Boolean(getEhrAuthorizationPlugin ().hasDocumentImport(authentication_request,t).isAllowed());
    map.put("DocumentImport", access);
    
    // DoubletManagement
    access = new Boolean(getEhrAuthorizationPlugin().hasDoublettenManagement(authentication_request,t).isAllowed());
    map.put("DoubletManagement", access);
    
    // AuditPatient
    access = new Boolean(getEhrAuthorizationPlugin().hasPatientAuditReport(authentication_request,t).isAllowed());
    map.put("AuditPatient", access);

    // ConsentQuery
    access = new Boolean(getEhrAuthorizationPlugin().hasPatientConsentQuery(authentication_request,t).isAllowed());
    map.put("ConsentDisplay", access);

    // ConsentEdit
    access = new Boolean(getEhrAuthorizationPlugin().hasPatientConsentEdit(authentication_request,t).isAllowed());
    map.put("ConsentSave", access);
    
    
    // Stopped after the last check, so the transaction spans every lookup above.
    t.stop();
    
    return map;
  }
  
  /**
   * Adds one "Profile.<component>" flag per licensed component of the EHR portal product, for
   * example "Profile.XDM". It mutates the map passed in and returns it.
   */
  private Authorization getPortalProfile (Authorization map)
  {
    LicenseManager licenseManager = LicenseManager.getInstance (Product.EHR_PORTAL);
    
    map.put ("Profile.XDM",  getLicenseStatus (licenseManager,Component.XDM));
    map.put ("Profile.DSG",  getLicenseStatus (licenseManager,Component.DSG));
    map.put ("Profile.DEN",  getLicenseStatus (licenseManager,Component.DEN));
    map.put ("Profile.EFA",  getLicenseStatus (licenseManager,Component.EFA));
    map.put ("Profile.XDW",  getLicenseStatus (licenseManager,Component.XDW));
    map.put ("Profile.RFD",  getLicenseStatus (licenseManager,Component.RFD));
    map.put ("Profile.BPPC", getLicenseStatus (licenseManager,Component.BPPC));
    
    return map;
  }
  
  /**
   * VALID and NO_VALID_TIME both count as licensed. Every other ValidationStatus yields false.
   */
  private boolean getLicenseStatus (LicenseManager licenseManager, Component profile)
  {
    ValidationStatus vs = licenseManager.isLicensed (profile);
    
    switch (vs)
    {
      case VALID           : return true;
      case NO_VALID_TIME   : return true;
      default              : return false;
    }
  }
  
  // ------------------------------------------------------------------------
  // private methods
  // ------------------------------------------------------------------------
  private SpiritEhrAuthorizationPluginAccess getEhrAuthorizationPlugin () throws EhrException
  {
    // The plugin is looked up by name in the EHR session of the current HTTP session. The cast
    // fails if that name is registered with another type.
    return (SpiritEhrAuthorizationPluginAccess) getSession().getPluginAccess("SpiritEhrAuthorizationPlugin");
  }
  
  private SpiritAuthenticationPluginAccess getAuthenticationPlugin () throws EhrException
  {
    return (SpiritAuthenticationPluginAccess) getSession().getPluginAccess("SpiritAuthenticationPlugin");
  }
  
  private EhrSessionBase getSession()
  {
    // getThreadLocalRequest is only set while an RPC call is being served, so this works only
    // inside a request.
    return EhrApplication.getInstance().getEhrSession(this.getThreadLocalRequest().getSession().getId());
  }
}
