/*
 * Declares a standalone main entry point that lists several checked exceptions in its throws
 * clause and runs no statements.
 */
package com.lanbelor.ehr.base.plugin.forms.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class FormsPluginTest {

	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {

	} // end main

} // end class FormsPluginTest.java
