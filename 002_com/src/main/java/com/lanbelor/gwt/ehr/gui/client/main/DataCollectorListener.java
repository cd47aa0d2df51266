/*
 * Notified by DataCollector: onCodeMapResponse when collection starts, finish when it ends.
 */
package com.lanbelor.gwt.ehr.gui.client.main;

import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;

public interface DataCollectorListener {
	public void onCodeMapResponse(EhrCodeMapper codeMapper);

	public void finish();
}
