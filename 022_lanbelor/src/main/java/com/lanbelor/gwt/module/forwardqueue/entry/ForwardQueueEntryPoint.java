/*
 * Starts the forward queue client on its own: it prints the class name, sets up application access
 * with the mock implementation, then creates the overview module and asks it to build its
 * presenter asynchronously.
 */
package com.lanbelor.gwt.module.forwardqueue.entry;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.ForwardQueueOverviewModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public class ForwardQueueEntryPoint implements EntryPoint {

	public ForwardQueueEntryPoint() {}

	@Override
	public void onModuleLoad() {
		System.out.println("OnModuleLoad: " + ForwardQueueEntryPoint.class.getSimpleName());

		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());

		final ForwardQueueOverviewModule forwardQueueOverviewModule = new ForwardQueueOverviewModule();
		forwardQueueOverviewModule.createAsync(new CallbackCreateAsync<Presenter<?, ?>>() {
			@Override
			public void onCreated(Presenter<?, ?> createdInstance) {
				// The presenter's view is attached to the root layout panel only when creation
				// reports success; the other callbacks do nothing here.
				RootLayoutPanel.get().add(createdInstance.getView());

			}

			@Override
			public void onCreateFailed(Throwable reason) {

			}

			@Override
			public void onLoadStart() {

			}

			@Override
			public void onLoadFinished() {

			}
		});

	}

}
