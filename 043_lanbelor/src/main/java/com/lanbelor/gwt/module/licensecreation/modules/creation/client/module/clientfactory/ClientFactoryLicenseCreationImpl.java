/*
 * Lazily builds the module's RPC proxy, view and presenter and caches each in a static field, so
 * every instance of this factory hands out the same three objects. getPresenter is the entry
 * point: on its first call it also pulls in the view and the RPC proxy, so the presenter is wired
 * to the same cached view and service. Once an object is cached, the context passed to later calls
 * is not used.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client.EhrRS_LicenseCreation;
import com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client.EhrRS_LicenseCreationAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenter;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenterImpl;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.LicenseCreationView;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.LicenseCreationViewImpl;

public class ClientFactoryLicenseCreationImpl implements ClientFactoryLicenseCreation
{
	// Fields
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	/**
	 * Static rather than per instance, so a second factory created through GWT.create reuses what
	 * the first one built.
	 */
	protected static EhrRS_LicenseCreationAsync rpcService = null;

	protected static LicenseCreationView view = null;
	protected static LicenseCreationPresenter presenter = null;

	public ClientFactoryLicenseCreationImpl()
	{
		super();
	}
	
	// Methods
	@Override
	public EhrRS_LicenseCreationAsync getRpcService()
	{
		if(rpcService == null)
			rpcService = (EhrRS_LicenseCreationAsync) GWT.create(EhrRS_LicenseCreation.class);

		return rpcService;
	}

	@Override
	public LicenseCreationView getView(ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context)
	{
		if (view == null)
			view = new LicenseCreationViewImpl(context);

		return view;
	}

	@Override
	public LicenseCreationPresenter getPresenter(ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception
	{
		// The view and RPC proxy are fetched before the presenter is built, so if they were cached
		// earlier, the presenter is wired to those existing objects.
		if(presenter == null)
			presenter = new LicenseCreationPresenterImpl(context, getView(context), getRpcService());

		return presenter;
	}
}
