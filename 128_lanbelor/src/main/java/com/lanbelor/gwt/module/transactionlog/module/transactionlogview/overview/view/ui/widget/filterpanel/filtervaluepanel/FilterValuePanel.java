/*
 * Marker type for a filter value panel, usable wherever an IsWidget is expected.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtervaluepanel;

import com.google.gwt.user.client.ui.IsWidget;

public interface FilterValuePanel extends IsWidget {
	
}
