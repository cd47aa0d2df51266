/*
 * Callback form of the PDQ patient query for GWT client code: the response or exception arrives
 * later through the AsyncCallback rather than as a return value.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

@RemoteServiceRelativePath("EhrRS_Pdq")
public interface EhrRS_PdqAsync {
  /**
   * The async counterpart of <code>EhrRS_Pdq</code>.
   */
    void queryForPatients( EhrPatientRq rb, AsyncCallback<EhrPatientRsp> async );

}
