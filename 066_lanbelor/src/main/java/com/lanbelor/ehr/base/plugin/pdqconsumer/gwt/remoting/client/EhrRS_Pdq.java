package com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * This is the  GWT based Remote Service Interface/Class  
 * of the  EHR Access for this IHE-Profile. 
 */
@RemoteServiceRelativePath("EhrRS_Pdq")
public interface EhrRS_Pdq extends RemoteService {
  /**
   * Will return as result the initial result data.
   * @return
   * @throws EhrException
   */ 
  public EhrPatientRsp queryForPatients( EhrPatientRq rb ) throws EhrException;

  /**
   * Utility/Convenience class.
   * Use EhrRS_Pdq.Util.getInstance() to access static instance of EhrRS_PdqAsync.
  */
  public static class Util {
    /**
     * Instance of the async interface (for GWT, client-side).
     */
    private static EhrRS_PdqAsync instance;

    /**
     * Lazily creates one shared proxy. GWT client code runs on a single thread, so the null check
     * needs no locking.
     */
    public static EhrRS_PdqAsync getInstance() {
      if (instance == null) {
        // GWT.create returns a generated proxy for the synchronous interface, and that proxy
        // implements EhrRS_PdqAsync.
        instance = (EhrRS_PdqAsync) GWT.create(EhrRS_Pdq.class);
      }
      return instance;
    }
  }
}
