package com.lanbelor.gwt.application;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewBase;

/**
 * ApplicationViewBase
 * 
 * Base class for a SpiritGwtApplicationView which is the representation of a Widget of a Application (just like
 * a page).
 */
public abstract class ApplicationViewBase<P extends Presenter<P, ?>, R> extends ViewBase<P, R> implements
		SpiritGwtApplicationView {

	/**
	 * Instantiates a new ApplicationViewBase.
	 */
	public ApplicationViewBase() {
		// All setup is left to ViewBase.
		super();
	}

	/**
	 * Instantiates a new ApplicationViewBase using the given parameters.
	 * 
	 * @param rootContainer
	 *            R
	 * @param moduleContext
	 *            ModuleContext<P, SpiritGwtApplicationModuleConfig>
	 */
	public ApplicationViewBase(R rootContainer,
			ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Both arguments go unchanged to ViewBase. The context is typed to
		// SpiritGwtApplicationModuleConfig.
		super(rootContainer, moduleContext);
	}

	/**
	 * Gets the ApplicationClientConfig.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	@Override
	public SpiritGwtApplicationConfig getApplicationConfig() {
		// Returns the field inherited from ViewBase. This class never assigns it.
		return moduleApplicationConfig;
	}

}
