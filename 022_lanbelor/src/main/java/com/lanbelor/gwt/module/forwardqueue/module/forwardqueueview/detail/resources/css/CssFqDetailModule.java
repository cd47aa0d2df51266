package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CssFqDetailModule
 */
public interface CssFqDetailModule extends CssResource
{
// Div panel with data
  @ClassName("fqDetailPanelData")
  String fqDetailPanelData();

// Div panel with buttons
  @ClassName("fqDetailPanelButtons")
  String fqDetailPanelButtons();

// Textarea to set the detail data json
  @ClassName("fqDetailTextAreaDataFile")
  String fqDetailTextAreaDataFile();

}
