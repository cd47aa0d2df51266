/*
 * Request carrying the criteria for filtering forward queue entries: forward group, active flag,
 * order status, retry count, and error status. It can be empty, filled explicitly, or copied from
 * a ForwardQueueOverviewClientDto. A string criterion left unset stays null, and the two counters
 * default to 0.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueFilterQueryRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = -7223846304871356776L;

    private String forwardGroup = null;
    /**
     * Primitive ints, so an unset active flag or retry count is 0, not -1 as in
     * ForwardQueueFilterClientDto.
     */
    private int active = 0;
    private String orderStatus = null;
    private int retry = 0;
    private String errorStatus = null;

    public ForwardQueueFilterQueryRq() {
    }

    public ForwardQueueFilterQueryRq(String forwardGroup, int active, String orderStatus, int retry, String errorStatus) {
        this.forwardGroup = forwardGroup;
        this.active = active;
        this.orderStatus = orderStatus;
        this.retry = retry;
        this.errorStatus = errorStatus;
    }

    /**
     * Copies the five criteria from the overview entry. A null argument throws
     * NullPointerException at the first getter call.
     */
    public ForwardQueueFilterQueryRq(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto) {
        this.forwardGroup = forwardQueueOverviewClientDto.getForwardGroup();
        this.active = forwardQueueOverviewClientDto.getActive();
        this.orderStatus = forwardQueueOverviewClientDto.getOrderStatus();
        this.retry = forwardQueueOverviewClientDto.getRetry();
        this.errorStatus = forwardQueueOverviewClientDto.getErrorStatus();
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

    /**
     * For ("g", 1, null, 0, "IGNORE") the result is "ForwardGroup: g\nActive: 1\nOrderStatus:
     * null\nRetry: 0\nErrorStatus: IGNORE\n", one labelled line per criterion.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ForwardGroup: ");
        sb.append(forwardGroup);
        sb.append("\n");
        sb.append("Active: ");
        sb.append(active);
        sb.append("\n");
        sb.append("OrderStatus: ");
        sb.append(orderStatus);
        sb.append("\n");
        sb.append("Retry: ");
        sb.append(retry);
        sb.append("\n");
        sb.append("ErrorStatus: ");
        sb.append(errorStatus);
        sb.append("\n");
        return sb.toString();
    }
}
