/*
 * Contract for a panel whose selected log levels can be read as a name-keyed map and cleared.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.loglevel;

import java.util.HashMap;

public interface FilterPanelLogLevel
{
	HashMap<String, Boolean> getFilteredLogLevels();

	void reset();
}
