/*
 * Holds one row of forward queue overview data. The row has a forward group, an int active value,
 * an order status, a retry value, an error status and a count. All are plain mutable fields read
 * and written through getters and setters. It is serializable so it can travel inside
 * ForwardQueueOverviewQueryRsp, whose toString prints every field of a row except the count.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import java.io.Serializable;

public class ForwardQueueOverviewClientDto implements Serializable {
	private static final long serialVersionUID = -6741396012491616260L;

	private String forwardGroup = null;
	private int active = 0;
	private String orderStatus = null;
	private int retry = 0;
	private String errorStatus = null;
	/**
	 * Unlike the other fields it has no initializer, but as an int it still starts at 0 when the
	 * no-argument constructor is used.
	 */
	private int count;
    
    public ForwardQueueOverviewClientDto() {
    }

    public ForwardQueueOverviewClientDto(String forwardGroup,
			int active, String orderStatus, int retry, String errorStatus, int count) {
		this.forwardGroup = forwardGroup;
		this.active = active;
		this.orderStatus = orderStatus;
		this.retry = retry;
		this.errorStatus = errorStatus;
		this.count = count;
	}
    
    public String getForwardGroup() {
		return forwardGroup;
	}

	public void setForwardGroup(String forwardGroup) {
		this.forwardGroup = forwardGroup;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public String getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(String errorStatus) {
		this.errorStatus = errorStatus;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints each field on its own line as label, colon, value, in declaration order. Null
		// strings appear as the text null, so unset fields do not make this fail.
		StringBuilder sb = new StringBuilder();
		sb.append("ForwardGroup: ");
		sb.append(this.forwardGroup);
		sb.append("\n");
		sb.append("Active: ");
		sb.append(this.active);
		sb.append("\n");
		sb.append("OrderStatus: ");
		sb.append(this.orderStatus);
		sb.append("\n");
		sb.append("Retry: ");
		sb.append(this.retry);
		sb.append("\n");
		sb.append("ErrorStatus: ");
		sb.append(this.errorStatus);
		sb.append("\n");
		sb.append("Count: ");
		sb.append(this.count);
		sb.append("\n");
		return sb.toString(); 
	}
}
