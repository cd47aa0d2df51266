/*
 * Declares how the a2r2 module obtains its view and presenter. A2R2Module binds this interface
 * with GWT.create and calls getA2R2Presenter from createPresenter.
 */
package com.lanbelor.gwt.module.a2r2.client.module.clientfactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2Presenter;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2View;

public interface ClientFactoryA2R2 {

	public A2R2View getA2R2View ();

	public A2R2Presenter getA2R2Presenter (Module<A2R2Presenter> a2r2Module) throws Exception;
}
