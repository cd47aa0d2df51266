/*
 * Turns the numeric active flag into a group label: 0 gives "Inactive", 1 gives "Active".
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorActive implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		if (forwardQueueOverviewClientDto != null)
		{
			if (forwardQueueOverviewClientDto.getActive() == 0)
			{
				return "Inactive";
			}
			else if (forwardQueueOverviewClientDto.getActive() == 1)
			{
				return "Active";
			}
		}
		// Reached for a null DTO and for any flag value other than 0 or 1, such as 2.
		return "UnknownActiveStatus";
	}
}
