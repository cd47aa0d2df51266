/*
 * Fields an overview row can be grouped by; extractors use their names in labels.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.groupbyvalueextractor;

public enum ForwardQueueOverviewFields
{
	ForwardGroup,
	Active,
	OrderStatus,
	Retry,
	ErrorStatus;
}
