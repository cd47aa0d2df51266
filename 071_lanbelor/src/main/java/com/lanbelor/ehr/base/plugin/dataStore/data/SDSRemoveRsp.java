/*
 * Reports through one boolean whether a removal took place. The no-argument constructor leaves the
 * flag false, so such a response reads as not removed until setRemoved(true) is called. The
 * one-argument constructor sets the flag directly, and toString appends it to the base response
 * text.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SDSRemoveRsp extends EhrResponseBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -5487580305089354443L;
	private boolean removed = false;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSRemoveRsp()
	{
		
	}
	
	public SDSRemoveRsp(boolean removed)
	{
		this.removed = removed;
	}
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("removed= " + removed);
		sb.append("\n");	
		return sb.toString();
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
}
