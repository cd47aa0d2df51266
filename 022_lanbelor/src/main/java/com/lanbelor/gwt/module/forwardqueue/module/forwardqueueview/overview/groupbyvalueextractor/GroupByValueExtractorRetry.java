/*
 * Groups rows by retry count written as decimal text.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorRetry implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		if (forwardQueueOverviewClientDto != null)
		{
			return Integer.toString(forwardQueueOverviewClientDto.getRetry());
		}
		// A null DTO lands in the "0" group, together with rows that have zero retries.
		return "0";
	}
}
