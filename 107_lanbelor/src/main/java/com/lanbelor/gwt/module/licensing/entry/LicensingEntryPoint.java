/*
 * Starts the licensing application when GWT loads the module. It builds the licensing management
 * module and asks it to create its presenter asynchronously. On success it attaches the
 * presenter's view to the root layout panel, which makes that view the page's full-window content.
 */
package com.lanbelor.gwt.module.licensing.entry;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.LicensingManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public class LicensingEntryPoint implements EntryPoint
{

	@Override
	public void onModuleLoad()
	{
		System.out.println("OnModuleLoad: LicensingEntryPoint");
		
		LicensingManagementModule licensingManagementModule = new LicensingManagementModule();
		
		// The start, finish and failure callbacks are left empty, so only a successful creation
		// has a visible effect.
		licensingManagementModule.createAsync( new CallbackCreateAsync< Presenter< ?, ? > >() 
		{
			public void onLoadStart()
			{
			}
			
			public void onLoadFinished()
			{
			}
			
			@Override
			public void onCreated( Presenter<?, ?> createdInstance )
			{
                RootLayoutPanel.get().add(createdInstance.getView());
			}
			
			public void onCreateFailed( Throwable reason )
			{
			}
		});
	}

}
