package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.Serializable;

/**
 * Holds one of the groupBeavior* codes; a new instance uses no group (-1) until a code is given.
 */
public class GroupDistributionBehavior implements Serializable{

	private static final long serialVersionUID = 7617553293440321487L;

	/**
	 * We use no group
	 */
	public static int groupBeaviorUseNOGroup = -1;
	
	/**
	 * We share an index to a stored object. We call this method shareIndex. In this case we do not share the data
	 * between the separate objects.
	 */	
	public static int groupBeaviorShareIndex = 0;
	
	/**
	 * We share the stored object. We call this method shareData. In this case we share the data between
	 * the separate objects.
	 */
	public static int groupBeaviorShareData = 1;
	
	private int usedGroupBeavior = groupBeaviorUseNOGroup;
	
	public GroupDistributionBehavior() {
		super();
	}
	
	/**
	 * The value is stored as given and is not checked against the three codes.
	 */
	public GroupDistributionBehavior(int usedGroupBeavior) throws EhrException {
		super();
		//store as requested
		this.usedGroupBeavior  = usedGroupBeavior;
	}

	public int getUsedGroupBeavior() {
		return usedGroupBeavior;
	}

	public void setUsedGroupBeavior(int usedGroupBeavior) {
		this.usedGroupBeavior = usedGroupBeavior;
	}
	
	/**
	 * 
	 *  @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		//return a nice String to work with if we forget to handle a case later
		String usedBeaviorChar = "GoupDistributionBehavior OGroup";
		// Any value other than 0 or 1, including -1, yields the OGroup text.
		if (this.usedGroupBeavior == groupBeaviorShareIndex ) usedBeaviorChar = "GoupDistributionBehavior ShareIndex"; 
		else if (this.usedGroupBeavior == groupBeaviorShareData) usedBeaviorChar = "GoupDistributionBehavior ShareData";
		return usedBeaviorChar;
	}
	

}
