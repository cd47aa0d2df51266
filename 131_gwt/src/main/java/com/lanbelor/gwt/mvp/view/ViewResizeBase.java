package com.lanbelor.gwt.mvp.view;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * A view that sits in a layout panel: resizes reach its widget.
 *
 * @param <P> The type of its presenter.
 * @param <R> The type of its resources (a ClientBundle).
 */
public abstract class ViewResizeBase<P extends Presenter<P, ?>, R> extends ViewBase<P, R> implements RequiresResize, ProvidesResize {

	public ViewResizeBase() {
		super();
	}

	public ViewResizeBase(R resources, ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(resources, moduleContext);
	}

	@Override
	public void onResize() {
		if (getWidget() instanceof RequiresResize) {
			((RequiresResize) getWidget()).onResize();
		}
	}
}
