package com.lanbelor.gwt.application;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

/**
 * ApplicationViewResizeBase
 * 
 * Base class for a SpiritGwtApplicationView which is the representation of a Widget of a Application (just like
 * a page).
 */
public abstract class ApplicationViewResizeBase<P extends Presenter<P, ?>, R> extends
		ViewResizeBase<P, R> implements SpiritGwtApplicationView {

	/**
	 * Instantiates a new ApplicationViewResizeBase.
	 */
	public ApplicationViewResizeBase() {
		// All setup is left to ViewResizeBase.
		super();
	}

	/**
	 * Instantiates a new ApplicationViewResizeBase using the given parameters.
	 * 
	 * @param rootContainer
	 *            R
	 * @param moduleContext
	 *            ModuleContext<P, SpiritGwtApplicationModuleConfig>
	 */
	public ApplicationViewResizeBase(R rootContainer,
			ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext) {
		// Both arguments go unchanged to ViewResizeBase. The context is typed to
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
		// Returns the field inherited from ViewResizeBase. This class never assigns it.
		return moduleApplicationConfig;
	}

}
