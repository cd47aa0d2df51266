/*
 * Request with no fields of its own beyond EhrRequestBase, told apart only by its type; toString
 * returns just the class name.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueReloadAllRq extends EhrRequestBase implements Serializable{
	private static final long serialVersionUID = 9049738116682702610L;

	public ForwardQueueReloadAllRq() {
		super();
	}

    @Override
	public String toString() {
    	return "ForwardQueueReloadAllRq";
    }
}
