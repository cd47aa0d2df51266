/*
 * Base class for licensing modules: it gives each module instance a licensing client factory
 * resolved through GWT deferred binding. It exposes asynchronous creation by handing the callback
 * to the inherited createAsyncPresenter.
 */
package com.lanbelor.gwt.module.licensing.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.licensing.clientfactory.ClientFactoryLicensing;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public abstract class ModuleBaseLicensing<P extends Presenter<P, ?>> extends ModuleBase<P>
{
	protected static Object moduleConfig;

	protected ClientFactoryLicensing clientFactoryModule = (ClientFactoryLicensing) GWT.create( ClientFactoryLicensing.class );     
	
	public void createAsync( CallbackCreateAsync< Presenter< ?, ? > > callback )
	{
		createAsyncPresenter( callback );
	}

}
