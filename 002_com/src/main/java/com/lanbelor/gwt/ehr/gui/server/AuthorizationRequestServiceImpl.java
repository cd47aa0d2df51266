/*
 * Serves the client's authorization request over GWT RPC by building one Authorization map that
 * mixes per-feature access flags with license flags. requestAuthorization first fills the map in
 * getPortalAuthorization, where each feature key gets the user authorization plugin's answer for
 * one access rule. It then passes the same map to getPortalProfile, which adds a Profile.* key per
 * checked license component. The session and the plugin are reached through the HTTP session of
 * the thread-local request, so these methods only work while an RPC call is being served. Failures
 * are printed and rethrown to the caller.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.userauthorization.UserAuthorizationEBPAccess;
import com.lanbelor.ehr.base.plugin.userauthorization.UserAuthorizationEBPCreator;
import com.lanbelor.ehr.base.plugin.userauthorization.data.UserAuthorizationHasUserAccessRq;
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

import java.util.Collections;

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
      // getPortalAuthorization builds a fresh map holding one Boolean per feature key.
      map = getPortalAuthorization ();
      // getPortalProfile adds its license keys to the map that already holds the access flags and
      // returns that same instance.
      map = getPortalProfile (map);
      
      return map;
    }
    catch(Exception ex)
    {
      // The stack trace is printed and the same exception is rethrown, so the RPC layer still
      // reports the failure to the client.
      ex.printStackTrace();
      throw ex;
    }
  }
  
  /**
   * Asks the user authorization plugin one access rule per feature for the logged-in user and stores
   * the answer as a Boolean. All checks share transaction t. An exception from any check propagates
   * before t.stop() is reached.
   */
  public Authorization getPortalAuthorization () throws EhrException
  {
    Authorization map = new Authorization ();
    
    // The transaction is opened before the first plugin call, so its span covers all the access
    // checks that follow.
    Transaction t = new Transaction (new Action("PortalAuthorization"), "PortalAuthorization", "PortalAuthorization");
    
    // Every check below is made for the user of the current session's login.

    // ConfigurationGUI
    Boolean access = hasAccess("ConfigurationGui");
    // Map keys are the names the client reads and need not match the rule name: here the rule
    // ConfigurationGui is stored under ConfigurationAccess.
    map.put("ConfigurationAccess", access);

    // PatientQuery
    access = hasAccess("PatientQuery");
    map.put("PatientQuery", access);
    
    // PatientQueryRemote
    access = hasAccess("PatientQueryRemote");
    map.put("PatientQueryRemote", access);
    
    // PatientInsert
    access = hasAccess("PatientIdentityFeedInsert");
    map.put("PatientInsert", access);
   
    // PatientMerge
    access = hasAccess("PatientIdentityFeedMerge");
    map.put("PatientMerge", access);
 
    // PatientLink
    access = hasAccess("PatientIdentityFeedLink");
    map.put("PatientLink", access);
    
    // PatientUpdate
    access = hasAccess("PatientIdentityFeedUpdate");
    map.put("PatientUpdate", access);
    
    // PatientDeath
    access = hasAccess("PatientIdentityFeedDeath");
    map.put("PatientDeath", access);
    
    // DocumentQuery
    access = hasAccess("DocumentQuery");
    map.put("DocumentQuery", access);
    
    // DocumentInsert
    access = hasAccess("DocumentFeedInsert");
    map.put("DocumentInsert", access);
   
    // DocumentAttestionOnBehalfOf
    access = hasAccess("DocumentFeedAttestionOnBehalfOf");
    map.put("DocumentAttestionOnBehalfOf", access);
    
    // DocumentXdr
    access = hasAccess("DocumentFeedXdr");
    map.put("DocumentXdr", access);
    
    // DocumentAddendum
    access = hasAccess("DocumentFeedAddendum");
    map.put("DocumentAddendum", access);
    
    // DocumentReplacement
    access = hasAccess("DocumentFeedReplacement");
    map.put("DocumentReplacement", access);
    
    // DocumentTransform
    access = hasAccess("DocumentFeedTransform");
    map.put("DocumentTransform", access);
    
    // DocumentDelete
    access = hasAccess("DocumentFeedStorno");
    // The rule DocumentFeedStorno answers the DocumentDelete key.
    map.put("DocumentDelete", access);
    
    // DocumentDeprecate
    access = hasAccess("DocumentFeedDeprecate");
    map.put("DocumentDeprecate", access);
    
    // DocumentApprove
    access = hasAccess("DocumentFeedApprove");
    map.put("DocumentApprove", access);
    
    // DocumentRetrieve
    access = hasAccess("DocumentRetrieveAccess");
    map.put("DocumentRetrieve", access);
    
    // DocumentExport
    access = hasAccess("DocumentExport");
    map.put("DocumentExport", access);
    
    // DocumentImport
    access = hasAccess("DocumentImport");
    map.put("DocumentImport", access);
    
    // DoubletManagement
    access = hasAccess("DoublettenManagement");
    map.put("DoubletManagement", access);
    
    // AuditPatient
    access = hasAccess("PatientAuditReport");
    map.put("AuditPatient", access);

    // ConsentQuery
    access = hasAccess("PatientConsentQuery");
    // The consent rules are stored under ConsentDisplay and ConsentSave, not under keys named
    // after the rules.
    map.put("ConsentDisplay", access);

    // ConsentEdit
    access = hasAccess("PatientConsentEdit");
    map.put("ConsentSave", access);
    
    
    t.stop();
    
    return map;
  }
  
  /**
   * Adds one Profile.<component> flag per checked component to the given map and returns that same
   * map.
   */
  private Authorization getPortalProfile (Authorization map)
  {
    // The license manager used is the one for the EHR portal product.
    LicenseManager licenseManager = LicenseManager.getInstance (Product.EHR_PORTAL);
    
    // Each of the seven components is checked on its own through getLicenseStatus.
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
   * Turns a validation status into a flag: VALID and NO_VALID_TIME both count as licensed, and
   * every other status gives false. A null status would make the enum switch throw a
   * NullPointerException.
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
  /**
   * Whether the user authorization plugin grants the session's user the access rule.
   */
  private Boolean hasAccess (String accessRule) throws EhrException
  {
    // The plugin is looked up by name in the EHR session of the current HTTP session.
    UserAuthorizationEBPAccess plugin = (UserAuthorizationEBPAccess) getSession().getPluginAccess(UserAuthorizationEBPCreator.PLUGIN_NAME);
    // Each call looks the plugin up again and sends a request whose rule list holds one element.
    // The connection context is built from the current request, and the response's isHasAccess
    // value is returned as is.
    return plugin.hasUserAccess(new UserAuthorizationHasUserAccessRq(Collections.singletonList(accessRule)),
        EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(getThreadLocalRequest()), null).isHasAccess();
  }
  
  private EhrSessionBase getSession()
  {
    // The EHR session is found by the servlet HTTP session id. HttpServletRequest.getSession()
    // creates an HTTP session if the request has none.
    return EhrApplication.getInstance().getEhrSession(this.getThreadLocalRequest().getSession().getId());
  }
}
