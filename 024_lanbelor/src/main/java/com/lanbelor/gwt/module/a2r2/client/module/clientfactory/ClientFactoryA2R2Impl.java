/*
 * Implements the factory with lazily filled static fields, so all factory instances return one
 * view and one presenter for the whole application. The presenter is wired to the shared event bus
 * and to the cached view.
 */
package com.lanbelor.gwt.module.a2r2.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2Presenter;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2PresenterImpl;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2View;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2ViewImpl;

public class ClientFactoryA2R2Impl implements ClientFactoryA2R2 {

	/** STATIC FIELDS **/

	protected static ClientFactory clientFactory = GWT.create (ClientFactory.class);

	protected static A2R2View a2r2View = null;

	protected static A2R2Presenter a2r2Presenter = null;

	/** METHODS **/

	@Override
	public A2R2View getA2R2View (){
		if (ClientFactoryA2R2Impl.a2r2View == null){
			ClientFactoryA2R2Impl.a2r2View = new A2R2ViewImpl();
		}
		return (ClientFactoryA2R2Impl.a2r2View);
	}

	@Override
	public A2R2Presenter getA2R2Presenter (Module<A2R2Presenter> a2r2Module) throws Exception {
		// Only the first call builds the presenter, so the module passed on that call is kept and
		// later arguments are ignored. The config argument is null.
		if (ClientFactoryA2R2Impl.a2r2Presenter == null){
			ClientFactoryA2R2Impl.a2r2Presenter = new A2R2PresenterImpl(
				ClientFactoryA2R2Impl.clientFactory.getEventBus (),
				a2r2Module,
				null,
				getA2R2View());
		}

		return (ClientFactoryA2R2Impl.a2r2Presenter);
	}
}
