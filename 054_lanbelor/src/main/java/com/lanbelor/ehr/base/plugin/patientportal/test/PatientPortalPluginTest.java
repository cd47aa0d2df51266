package com.lanbelor.ehr.base.plugin.patientportal.test;

import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * This class is for testing the Patient Portal EBP.
 */

public class PatientPortalPluginTest {

	
	/**
	 * Application start; currently does nothing.
	 * 
	 * @param args Not used.
	 */
	public static void main(String[] args)
		throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	}
}
