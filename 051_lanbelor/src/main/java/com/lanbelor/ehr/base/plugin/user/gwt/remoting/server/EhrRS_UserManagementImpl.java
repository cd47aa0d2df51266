/*
 * Server side of the user management service: each method looks up the plugin access object under
 * the "UserManagementEBP" key in the current EHR session and hands the request to it unchanged.
 * The lookup is repeated on every call, not cached.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.user.UserManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_UserManagementImpl extends SpiritRemoteServiceServlet implements
    EhrRS_UserManagement {
  private static final long serialVersionUID = -471484886269700020L;

  /**
   * Returns nothing; completion or an EhrException is all the client sees.
   */
  public void setClientLanguage(UserRq rq) throws EhrException {
    ((UserManagementEBPAccess) getEhrSession().getPluginAccess("UserManagementEBP"))
        .setClientLanguage(rq);
  }

  public UserMultiRsp getUsersRelatedToOrganization(UserRq rq) throws EhrException {
    return ((UserManagementEBPAccess) getEhrSession().getPluginAccess("UserManagementEBP"))
    		.getUsersRelatedToOrganization(rq);
  }
  
  public SpiritUserResponse getUserForUID(UserRq rq) throws EhrException{
	  // Forwards to getUserForUid, whose name differs only in the letter case of its suffix.
	  return ((UserManagementEBPAccess) getEhrSession().getPluginAccess("UserManagementEBP"))
			    		.getUserForUid(rq);
	  }
}
