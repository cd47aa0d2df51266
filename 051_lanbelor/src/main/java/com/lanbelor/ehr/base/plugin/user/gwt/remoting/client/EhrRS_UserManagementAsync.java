/*
 * Callback-based counterpart of the user management service for client code; method names and
 * request types match the synchronous interface, and setClientLanguage reports only completion,
 * through a Void callback.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;

public interface EhrRS_UserManagementAsync {
  public void setClientLanguage(UserRq rq, AsyncCallback<Void> callback);

  public void getUsersRelatedToOrganization(UserRq rq, AsyncCallback<UserMultiRsp> callback);
  
  public void getUserForUID(UserRq rq, AsyncCallback<SpiritUserResponse> callback);
}
