/*
 * Response that returns overview rows as a list of ForwardQueueOverviewClientDto on top of
 * EhrResponseBase. Both constructors create a fresh ArrayList, so the field is never null after
 * construction. The getter hands out that live list, so callers can add rows to it.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardQueueOverviewQueryRsp extends EhrResponseBase implements Serializable {
	private static final long serialVersionUID = 8836205098888927058L;
	private ArrayList<ForwardQueueOverviewClientDto> listForwardQueueOverviewClientDto;

	public ForwardQueueOverviewQueryRsp() {
		super();
		listForwardQueueOverviewClientDto = new ArrayList<ForwardQueueOverviewClientDto>();
	}

	public ForwardQueueOverviewQueryRsp(ArrayList<ForwardQueueOverviewClientDto> listForwardQueueOverviewClientDto) {
		super();
		// Copies the given rows into a new list, so later changes to the caller's list do not show
		// here; a null argument makes addAll throw NullPointerException.
		this.listForwardQueueOverviewClientDto = new ArrayList<ForwardQueueOverviewClientDto>();
		this.listForwardQueueOverviewClientDto.addAll(listForwardQueueOverviewClientDto);
	}

	public ArrayList<ForwardQueueOverviewClientDto> getListForwardQueueOverviewClientDto() {
        return listForwardQueueOverviewClientDto;
    }

    @Override
	public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("ForwardQueueQueueOverviewQueryRsp: \n");
    	
    	// Each row is printed after a dashed separator, and the count field is left out of this
    	// output.
    	for (ForwardQueueOverviewClientDto fqOverviewCdto : this.listForwardQueueOverviewClientDto) {
    		sb.append("----------------\n");
    		sb.append("Group: " + fqOverviewCdto.getForwardGroup());
    		sb.append("\n");
    		sb.append("Active: " + fqOverviewCdto.getActive());
    		sb.append("\n");
    		sb.append("ErrorStatus: " + fqOverviewCdto.getErrorStatus());
    		sb.append("\n");
    		sb.append("OrderStatus: " + fqOverviewCdto.getOrderStatus());
    		sb.append("\n");
    		sb.append("Retry: " + fqOverviewCdto.getRetry());
    		sb.append("\n");
    	}
    	
    	return sb.toString();
    }
}
