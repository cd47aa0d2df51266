/*
 * A GWT ClientBundle that exposes this view's stylesheet, built from a GSS file under css, through
 * one shared instance generated by GWT.
 */
package com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view.resources.css.HpdEditViewCssResource;

public interface ResourcesHpdEditView extends ClientBundle {

	/**
	 * The styles reach the page only after ensureInjected is called on the CssResource that gss()
	 * returns.
	 */
	ResourcesHpdEditView INSTANCE = GWT.create(ResourcesHpdEditView.class);

	@Source("css/HpdEditView.gss")
	HpdEditViewCssResource gss();
}
