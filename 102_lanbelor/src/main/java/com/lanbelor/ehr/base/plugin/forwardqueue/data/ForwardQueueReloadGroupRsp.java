/*
 * Response with no fields of its own beyond EhrResponseBase, told apart only by its type; toString
 * returns just the class name.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;

public class ForwardQueueReloadGroupRsp extends EhrResponseBase implements Serializable{
	private static final long serialVersionUID = -2971733721965098586L;

	public ForwardQueueReloadGroupRsp() {
		super();
	}

    @Override
	public String toString() {
    	return "ForwardQueueReloadGroupRsp";
    }
	
}
