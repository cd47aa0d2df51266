/*
 * Declares a runnable main method that accepts command-line arguments and does nothing when run.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class ConsentManagementPluginTest
{
	public static void main(String[] args)
		throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception
	{
	}
}
