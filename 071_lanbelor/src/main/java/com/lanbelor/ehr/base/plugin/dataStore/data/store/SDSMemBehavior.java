package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Adds an optional timer. setStoreTimerBehavior keeps CLEAN_ON_TIMER_END in cleanUpHandling in
 * step with it.
 */
public class SDSMemBehavior extends SDSBehavior {

	private static final long serialVersionUID = -4994103974954235399L;

	/**
	 * You can define a timer based cleanUpHandling. To make use of this you have to set SDSArea.CLEAN_ON_TIMER_END
	 * as you cleanup handling.
	 */
	SDSTimerClean storeTimerClean = null;
	
	public SDSTimerClean getStoreTimerClean() {
		return this.storeTimerClean;
	}
	
	/**
	 * Sets only the field and leaves cleanUpHandling untouched. Use setStoreTimerBehavior to keep
	 * them in step.
	 */
	public void setStoreTimerClean(SDSTimerClean storeTimerClean) {
		this.storeTimerClean = storeTimerClean;
	}	
	
	
	public SDSMemBehavior() {
		super();
	}
	
	/**
	 * This is the constructor when using a cleanUpHandler.
	 * @param cleanUpHandler
	 * @throws EhrException
	 */
	public SDSMemBehavior(int[] cleanUpHandler)
	throws EhrException {		
		super();
		// The array must not be null, since toString and setStoreTimerBehavior iterate it.
		this.cleanUpHandling = cleanUpHandler;
	}
	
	/**
	 * This is the constructor when using a timer. 
	 * @param cleanUpHandler
	 * @param storeTimerClean
	 * @throws EhrException
	 */
	public SDSMemBehavior(int[] cleanUpHandler, SDSTimerClean storeTimerClean)
	throws EhrException {		
		super();
		this.cleanUpHandling = cleanUpHandler;
		// Must follow the array assignment: it reads cleanUpHandling and may replace it with a new
		// array, leaving the caller's array unchanged.
		setStoreTimerBehavior(storeTimerClean);
	}		
	
	/**
	 * This is a constructor setting the timer behavior. By calling the constructor we
	 * automatically set the behavior to SDSArea.CLEAN_ON_TIMER_END
	 * @param storeTimerClean
	 * @throws EhrException
	 */
	public SDSMemBehavior(SDSTimerClean storeTimerClean)
	throws EhrException {		
		super();
		// Replaces the session-destroy default entirely.
		cleanUpHandling = new int[]{SDSArea.CLEAN_ON_TIMER_END};
		this.storeTimerClean = storeTimerClean;
	}	
	
	
	/**
	 * Returns the clean up handlings separated by commas, followed by '|' and the timer seconds if a timer is set.
	 * @return
	 */
	public String getCleanUpHandlingAndTimerAsStr() {
		// Example: {2,3} with a 60-second timer gives "2,3|60". Without a timer it gives "2,3|",
		// and an empty array gives "|".
		String result = "";
		for (int i = 0 ; i < cleanUpHandling.length ; i++) {
				result+=cleanUpHandling[i]+",";
		}
		if (result.endsWith(",")) {
			//cut last comma
			result = result.substring(0,result.length()-1);
		}
		if (this.storeTimerClean!=null) result+="|"+storeTimerClean.getTimeInSeconds();
		else result+="|";
		return result;
	}
	
	/**
	 * Pass only the part before '|'. Non-numeric parts, and an empty string, throw
	 * NumberFormatException. A trailing comma is dropped by split.
	 */
	public static int[] getCleanUpHandlingFromStr(String str) {
		String[] usedCleanups = str.split(",");
		int[] result = new int[usedCleanups.length];
		for (int i = 0 ; i < usedCleanups.length ; i++) {
			result[i] = Integer.parseInt(usedCleanups[i]);
		}
		return result;
	}
	
	/**
	 * Sets the timer behavior. We automatically add the CLEAN_ON_TIMER_END handling when we provide a timer behavior,
	 * and remove it when null is given to reset the behavior.
	 * @param storeTimerClean
	 */
	public void setStoreTimerBehavior(SDSTimerClean storeTimerClean) {
		//check if we have a CLEAN_ON_TIMER_END handling
		boolean timerCleanFound = false;
		// Only presence matters, so the loop stops at the first match.
		for (int i = 0 ; i < cleanUpHandling.length ; i++) {
			if (cleanUpHandling[i] == SDSArea.CLEAN_ON_TIMER_END) {
				timerCleanFound = true;
				break;
			}
		}
		
		//if we have a timer behavior given, make sure we have a cleanUpHandling for this case
		if (storeTimerClean!=null) {
			if (!timerCleanFound) {
				//add timer clean handling
				int[] newHandling = new int[cleanUpHandling.length+1];
				for (int i = 0 ; i < cleanUpHandling.length ; i++) {
						newHandling[i] = cleanUpHandling[i];
				}
				newHandling[cleanUpHandling.length] = SDSArea.CLEAN_ON_TIMER_END;
				cleanUpHandling = newHandling;
			} 
		} else {
			if (timerCleanFound) {
				//remove timer clean handling
				int[] newHandling = new int[cleanUpHandling.length-1];
				int j = 0;
				for (int i = 0 ; i < cleanUpHandling.length ; i++) {
					//dont copy CLEAN_ON_TIMER_END in the clean up handling
					if (cleanUpHandling[i]!=SDSArea.CLEAN_ON_TIMER_END) newHandling[j++] = cleanUpHandling[i];
				}				
				cleanUpHandling = newHandling;
			}
		}
		
		//set the behavior
		this.storeTimerClean = storeTimerClean;
	}		
	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String usedCleanUpHandlingChar = "CleanUpHandling :"+this.cleanUpHandlingToString();
		// The timer is printed through its own toString, or as "null" when none is set.
		String storeTimerBehavior = "StoreTimerBehavior :"+this.storeTimerClean;
		return usedCleanUpHandlingChar+", "+storeTimerBehavior;
	}	
	
}
