/*
 * Holds a runnable entry point whose main method has an empty body, so running it does nothing and
 * returns.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class PatientMergeGwtModulePluginTest {
	
	// Method to start main program.
	  public static void main(String[] args)
			  throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	} 

}
