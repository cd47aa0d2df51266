/*
 * Factory that builds a PixConsumerEBP for a session and initializes the configuration models the
 * plugin needs. initCOB loads PixConsumerEBPCfg, which registers it, and then runs the HL7 and
 * FHIR client model inits.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;

public class PixConsumerEBPCreator extends EhrBasePluginCreator  {

  /**
   * Resolves to "PixConsumerEBP"; PixConsumerEBPCfg registers its configuration under this key.
   */
  public static final String PLUGIN_NAME = PixConsumerEBP.class.getSimpleName();

  //#######################################################
  //createPlugin
  //#######################################################
  @Override
  protected PixConsumerEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
    return new PixConsumerEBP(session);
  }

  /**
   * initCOB
   */
  public void initCOB() {
    // Calling the empty init forces the configuration class to load, so its static registration
    // runs.
    PixConsumerEBPCfg.init();
    
    COBClassModelHl7Client.init();
    COBClassModelFhirClient.init();
  }//initCOB

}//PixConsumerEBPCreator
