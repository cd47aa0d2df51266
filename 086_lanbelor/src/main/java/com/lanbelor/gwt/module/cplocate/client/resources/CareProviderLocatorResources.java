package com.lanbelor.gwt.module.cplocate.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

//////////////////////////////////////////////////////////////////////
/// Resources for the Care Provider Locator
//////////////////////////////////////////////////////////////////////
public interface CareProviderLocatorResources extends ClientBundle {
  // single access point
  CareProviderLocatorResources ACCESS = GWT.create( CareProviderLocatorResources.class );

  // Module icon
  @Source( "images/iconCareProviderLocator.svg" )
  SVGResource moduleIcon();
}
