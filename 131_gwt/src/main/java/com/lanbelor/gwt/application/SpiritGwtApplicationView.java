package com.lanbelor.gwt.application;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * ApplicationPresenterBase calls handleModuleActivation, then hideContent(true) and setContent,
 * and calls hideContent(false) once the module has finished activating.
 */
public interface SpiritGwtApplicationView {

	/**
	 * Sets the Content being displayed.
	 * 
	 * @param content
	 *            the content
	 */
	void setContent(Widget content);

	/**
	 * Sets the Module being displayed.
	 * 
	 * @param module
	 *            Module being displayed
	 */
	void handleModuleActivation(final Module<? extends Presenter<?, ?>> module);

	/**
	 * Hide the current Content.
	 * 
	 * @param hide
	 *            should the content be hidden
	 */
	void hideContent(boolean hide);

	// --------------------------------------------------------------------

	/**
	 * Gets the ApplicationClientConfig.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	SpiritGwtApplicationConfig getApplicationConfig();

	// --------------------------------------------------------------------

}
