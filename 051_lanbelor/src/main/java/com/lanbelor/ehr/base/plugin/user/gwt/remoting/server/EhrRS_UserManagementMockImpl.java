/*
 * Answers the user management service by echoing back the user carried in the request, with no
 * session or plugin lookup.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class EhrRS_UserManagementMockImpl extends RemoteServiceServlet implements
    EhrRS_UserManagement {

	private static final long serialVersionUID = -1218767224485035824L;

@Override
  public UserMultiRsp getUsersRelatedToOrganization(UserRq rq) throws EhrException {
    UserMultiRsp rsp_ = new UserMultiRsp();
    // The result holds exactly one entry, the request's user, even when that user is null.
    SpiritUserClientDto[] array = {rq.getUser()};
    rsp_.setUsers(array);
    return rsp_;
  }

  /**
   * Does nothing; the language is not stored anywhere.
   */
  public void setClientLanguage(UserRq rq) throws EhrException {
  }

@Override
public SpiritUserResponse getUserForUID(UserRq rq) throws EhrException {
	SpiritUserResponse rsp = new SpiritUserResponse();
	// Returns the request's user as given, whatever UID was asked for.
	rsp.setUser(rq.getUser());	
	return rsp;
}
}
