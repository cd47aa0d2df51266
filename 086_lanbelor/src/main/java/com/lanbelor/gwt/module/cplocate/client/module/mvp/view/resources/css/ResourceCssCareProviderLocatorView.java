package com.lanbelor.gwt.module.cplocate.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

//////////////////////////////////////////////////////////////////////
/// Die css für die View
//////////////////////////////////////////////////////////////////////
public interface ResourceCssCareProviderLocatorView extends CssResource {
  // das Layout der Testbox
  @ClassName( "test-layout" )
  String testLayout();
}
