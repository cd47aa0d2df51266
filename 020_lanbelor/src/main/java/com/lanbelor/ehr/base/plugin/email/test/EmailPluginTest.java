/*
 * Declares an entry point whose main method runs no statements and returns at once.
 */
package com.lanbelor.ehr.base.plugin.email.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class EmailPluginTest
{
	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception 
	{
	}
}
