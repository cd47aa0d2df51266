/*
 * Maps an overview DTO to the text key of its group; each implementation shown returns non-null
 * text even for a null DTO.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public interface GroupByValueExtractor
{
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto);
}
