/*
 * Bundles one GSS stylesheet for the locator view and exposes it through a typed CSS interface.
 */
package com.lanbelor.gwt.module.cplocate.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.resources.css.ResourceGssCareProviderLocatorView;

//////////////////////////////////////////////////////////////////////
/// Ressourcenklasse
/// Laedt die css Dateien
//////////////////////////////////////////////////////////////////////
public interface ResourcesCareProviderLocatorView extends ClientBundle {
  /**
   * GWT.create builds the bundle at compile time, so callers share this one instance and must call
   * ensureInjected on gss() before its classes take effect.
   */
  ResourcesCareProviderLocatorView INSTANCE = GWT.create( ResourcesCareProviderLocatorView.class );

  // css per GSS
  @Source( "css/CareProviderLocator.gss" )
  ResourceGssCareProviderLocatorView gss();
}
