/*
 * Client bundle that gives the filter index-segment panel its CSS, generated by GWT deferred
 * binding from two stylesheets.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.resources.css.ResourceCssFilterIndexSegmentPanel;

public interface ResourcesFilterIndexSegmentPanel extends ClientBundle {
	
	/**
	 * All callers share this one generated instance. Its styles reach the page only after
	 * css().ensureInjected() is called.
	 */
	public static final ResourcesFilterIndexSegmentPanel INSTANCE = GWT.create(ResourcesFilterIndexSegmentPanel.class);
	
	 /**
	  * Both sources are combined in the order listed, so the shared definitions come before the
	  * panel rules that may use them.
	  */
	 @Source({"com/lanbelor/gwt/resources/css/Definitions.css", "css/FilterIndexSegmentPanel.css"}) 
	 ResourceCssFilterIndexSegmentPanel css();
}
