/*
 * Holds a test entry point whose constructor and main method both have empty bodies, so running it
 * returns at once.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class ForwardQueuePluginTest {
	
	public ForwardQueuePluginTest() {
	}
	
	public static void main( String[ ] args ) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	}

}
