/*
 * Holds names for the queue error-handling modes and for the statuses written to an order;
 * GroupThread compares these names as strings.
 */
package com.lanbelor.queue.impl;

public class QueueErrorStatusDef extends Exception
{
    private static final long serialVersionUID = 1L;
    
    /**
     * An order past max retry is deleted when its mode name ends with this marker.
     */
    public static final String ERROR_MARKER_REMOVE_FROM_DB = "REMOVE_FROM_DB";
    public static final String ERROR_MARKER_MAX_RETRY_IGNORE = "MAX_RETRY_IGNORE";
    
	public enum QueueErrorDef
	{
	    ERROR_IGNORE,
	    ERROR_IGNORE_INCREASE_RETRY,
	    ERROR_IGNORE_REMOVE_FROM_DB,
	    ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB,
	    ERROR_BLOCKING,
	    ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB,
	    ERROR_BLOCKING_MAX_RETRY_IGNORE 
	}
	
	public enum QueueStatusDef
	{
	    IGNORE,
	    IGNORE_INCREASE_RETRY,
	    IGNORE_REMOVE, 
	    IGNORE_MAX_RETRY_REMOVE,
	    
	    BLOCKING,
	    BLOCKING_MAX_RETRY_REMOVE,
	    BLOCKING_MAX_RETRY_IGNORE 
	}
	
   
	
}
