/*
 * Declares the GWT RPC contract for setting the client language, listing users related to an
 * organisation and fetching one user by UID, each driven by a UserRq; Util lazily creates and
 * caches the client proxy.
 */
package com.lanbelor.ehr.base.plugin.user.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_UserManagement")
public interface EhrRS_UserManagement extends RemoteService {
  public void setClientLanguage(UserRq rq) throws EhrException;

  public UserMultiRsp getUsersRelatedToOrganization(UserRq rq) throws EhrException;
  
  public SpiritUserResponse getUserForUID(UserRq rq) throws EhrException;

  public static class Util {
    private static EhrRS_UserManagementAsync instance;

    /**
     * The proxy is created on the first call only and then shared by every later caller.
     */
    public static EhrRS_UserManagementAsync getInstance() {
      if (instance == null) {
        instance = (EhrRS_UserManagementAsync) GWT.create(EhrRS_UserManagement.class);
      }
      return instance;
    }
  }
}
