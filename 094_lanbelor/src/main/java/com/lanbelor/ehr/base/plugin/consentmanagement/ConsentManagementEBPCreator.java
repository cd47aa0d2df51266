package com.lanbelor.ehr.base.plugin.consentmanagement;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsent;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * This class represent the creator for the consent management plugin.
 * 
 */
public class ConsentManagementEBPCreator
extends EhrBasePluginCreator
{

	/**
	 * This is the same string that ConsentManagementEBPCfg registers as its class definition name.
	 */
	public static final String PLUGIN_NAME = "ConsentManagementEBP";




  /**
   * getting the plugin
   *
   * @param    session   the session the plugin is created for
   * @return  the plugin for this creator
   * @throws  EhrException
   *           if the plugin cannot be created
   * @throws  Exception      if the plugin cannot be created
   */
  @Override
  protected ConsentManagementEBP createPlugin( EhrSessionBase session )
    throws EhrException, Exception
  {
    // Each call creates a separate plugin instance bound to the given session.
    return new ConsentManagementEBP(session);
  }

	/**
	 * initialisation of the COB
	 * 		calling the SubClasses init()
	 */
	public void initCOB()
	{
		/*
		 * Configuration Initialisation
		 */
		ConsentManagementEBPCfg.init();

		/**
		 * The dynamic class models
		 */
		COBClassModel.instance().addClassDef("ConsentUseCases", CI.class, "The ConsentUseCases");
		// These class definitions use CI as their implementing class and are registered before the
		// data classes' init() calls below.
		COBClassModel.instance().addClassDef("HealthCareProviders", CI.class, "The HealthCareProviders");
		COBClassModel.instance().addClassDef("PatientConsents", CI.class, "The PatientConsents");


		// These init() calls run only after the three dynamic class definitions above are
		// registered.
		ConsentUseCase.init();
		HealthCareProvider.init();
		PatientConsent.init();
  }
}
