/*
 * Groups rows by forward group name; a null DTO or a null name gives "Has no ForwardGroup", so
 * those rows share one group.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorForwardGroup implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		if (forwardQueueOverviewClientDto == null || forwardQueueOverviewClientDto.getForwardGroup() == null)
		{
			return "Has no " + ForwardQueueOverviewFields.ForwardGroup.name();
		}
		else
		{
			// An empty name is returned unchanged and forms its own group.
			return forwardQueueOverviewClientDto.getForwardGroup();
		}
	}
}
