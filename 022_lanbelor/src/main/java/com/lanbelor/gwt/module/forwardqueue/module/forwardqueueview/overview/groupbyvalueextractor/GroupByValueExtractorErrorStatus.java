/*
 * Groups rows by error status text; a null DTO or a null status gives "Has no ErrorStatus", so
 * those rows share one group.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorErrorStatus implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		if (forwardQueueOverviewClientDto == null || forwardQueueOverviewClientDto.getErrorStatus() == null)
		{
			return "Has no " + ForwardQueueOverviewFields.ErrorStatus.name();
		}
		else
		{
			// An empty status is not null, so it is returned as is and forms its own group.
			return forwardQueueOverviewClientDto.getErrorStatus();
		}
	}
}
