/*
 * Puts every row into a single group by returning the same constant label for any DTO, null
 * included.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorNoGroup implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		return "NoGroup";
	}
}
