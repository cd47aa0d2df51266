/*
 * Holds the number of rows a delete removed, as a serializable response. The no-argument
 * constructor leaves the count at zero, the other one sets it, and toString prints it.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;

/**
 * Response to a delete request: the number of queue rows that were deleted.
 */
public class ForwardQueueDeleteRsp extends EhrResponseBase implements Serializable{
	private static final long serialVersionUID = 1L;

	private int affectedRows;

	public ForwardQueueDeleteRsp() {
		super();
	}

	public ForwardQueueDeleteRsp(int affectedRows) {
		super();
		this.affectedRows = affectedRows;
	}

	public int getAffectedRows() {
		return affectedRows;
	}

	public void setAffectedRows(int affectedRows) {
		this.affectedRows = affectedRows;
	}

    public String toString() {
    	return "-----ForwardQueueDeleteRsp-----affectedRows: " + affectedRows;
    }
}
