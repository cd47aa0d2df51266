/*
 * Request naming a single forward group, stored as a mutable string next to the fields inherited
 * from EhrRequestBase.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueReloadGroupRq extends EhrRequestBase implements Serializable{
	private static final long serialVersionUID = -5916719517498361645L;
	
	private String forwardGroup;

	public ForwardQueueReloadGroupRq() {
		super();
		// Starts with an empty string, not null, so the getter and toString see an empty group
		// until one is set.
		forwardGroup = new String();
	}

	public ForwardQueueReloadGroupRq(String fwdGroup) {
		super();
		this.forwardGroup = fwdGroup;
	}
    
    public String getForwardGroup() {
		return forwardGroup;
	}

	public void setForwardGroup(String group) {
		this.forwardGroup = group;
	}

	@Override
	  public String toString() {
	    String s = "-----ForwardQueueReloadGroupRq----- \nForwardGroup: " + this.forwardGroup;  

	    return s;
	  }
}
