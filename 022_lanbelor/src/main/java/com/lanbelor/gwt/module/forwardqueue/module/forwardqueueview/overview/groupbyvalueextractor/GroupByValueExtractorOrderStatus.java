/*
 * Groups rows by order status; a null DTO or a null status gives "Has no OrderStatus", so those
 * rows share one group.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;

public class GroupByValueExtractorOrderStatus implements GroupByValueExtractor
{

	@Override
	public String getValue(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	{
		if (forwardQueueOverviewClientDto == null || forwardQueueOverviewClientDto.getOrderStatus() == null)
		{
			return "Has no " + ForwardQueueOverviewFields.OrderStatus.name();
		}
		else
		{
			// Any non-null status, empty included, becomes its own group key.
			return forwardQueueOverviewClientDto.getOrderStatus();
		}
	}
}
