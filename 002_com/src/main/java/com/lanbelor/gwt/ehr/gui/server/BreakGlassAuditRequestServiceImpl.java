/*
 * Sends a security alert audit message about the given document for the logged-in user. The user
 * and organisation are taken from the SAML assertion login plugin of the current EHR session. The
 * document is described by its UUID and MIME type, and the message is sent as an IHE document
 * consumer retrieve event. If the plugin returns no user, the message goes out without user and
 * organisation participants.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.gwt.ehr.gui.client.rpc.BreakGlassAuditRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.log.audittrail2.SecurityAlert;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditEventTypeCode;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

public class BreakGlassAuditRequestServiceImpl extends VerboseRemoteServiceServlet implements BreakGlassAuditRequestService
{
  private static final long serialVersionUID = -5813235865982808092L;

  @Override
  public void writeBreakGlassAudit (DocumentClientDto document) throws Exception
  {
    try
    {
      System.out.println("-------------------------------------");
      System.out.println("Glueck und GLASS wie leicht BREAK das");
      System.out.println("-------------------------------------");
    
      // The SAML assertion login plugin of this session reports who is logged in.
      SamlAssertionLoginEBPAccess plugin = (SamlAssertionLoginEBPAccess)getEhrSession().getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
    
      // get SpiritUserResponse
      SpiritUserResponse response = plugin.getLoggedInUser(EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(getThreadLocalRequest()), null);
    
      ActiveParticipant user = null;
      ActiveParticipant organisation = null;
    
      if(response != null)
      {
        // The display name is the common name plus the first given name, so getGivenName must hold
        // at least one entry. The DN identifies the participant.
        user = new ActiveParticipant(response.getUser().getUserDN(), response.getUser().getCommomName()+" "+response.getUser().getGivenName()[0]);
        // The organisation is the one the user logged in with.
        organisation = new ActiveParticipant(response.getUser().getLoginOrganisation().getOrganisationDN(), response.getUser().getLoginOrganisation().getOrganisationName());
      }

      // The document's UUID and MIME type identify the audited object; the remaining fields are
      // left null.
      ParticipantObject patient = new ParticipantObject(document.getUUID(), document.getMimeType(), null, null, null);
    
      // Both participants are null here when the plugin returned no user response.
      AuditMessage2 audit = new SecurityAlert("0", AuditEventTypeCode.SECURITY_ADMINISTRATIVE,
                                             "EllaLin",
                                             "Example Vendor GmbH",
                                             AuditSourceType.IHE_DOCUMENT_CONSUMER, user, organisation,
                                             ParticipantObjectIDType.IHE_TRANSACTION_RETRIEVE_DOCUMENT, patient);
      // send the audit message
      audit.send("EllaLin");
    }
    catch (Exception ex)
    {
      // Errors are printed and passed on, so the client call fails when no audit was sent.
      ex.printStackTrace ();
      throw ex;
    }
  }

  private EhrSessionBase getEhrSession ()
  {
    return EhrApplication.getInstance ().getEhrSession (getThreadLocalRequest ().getSession ().getId ());
  }
}
