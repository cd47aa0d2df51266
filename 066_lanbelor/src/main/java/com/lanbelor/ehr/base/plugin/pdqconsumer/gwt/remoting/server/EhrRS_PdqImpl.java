/*
 * Serves the PDQ patient query over GWT RPC by handing each request to the PDQ consumer plugin
 * found in the caller's EHR session.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

public class EhrRS_PdqImpl extends SpiritRemoteServiceServlet  implements EhrRS_Pdq {
  private static final long serialVersionUID = 6400106740244966439L;

  static {
    // Runs once at class load, so the EHR DTO info singleton exists and the EHR creator factory is
    // registered before any query is served.
    DtoInfoFacEHR.getInstance();
    DtoGroupCreatorFacCl.registerDtoGroupCreatorFac( new DtoCreatorFacClEHR() );
  }
  
  private PdqConsumerEBPAccess getPlugin() throws EhrException{
    // A ClassCastException results if the plugin registered under this name is of another type.
    return (PdqConsumerEBPAccess) getEhrSession().getPluginAccess( PdqConsumerEBPCreator.PLUGIN_NAME );
  }
  
  @Override
  public EhrPatientRsp queryForPatients( EhrPatientRq rb ) throws EhrException {
    return getPlugin().queryPatients( rb, createEhrBasePluginConnectionContext(), null );
  }
  
  
  
}
