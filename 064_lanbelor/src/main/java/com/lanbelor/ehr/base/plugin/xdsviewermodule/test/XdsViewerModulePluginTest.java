/*
 * Defines a standalone main entry point whose body runs no statements and returns immediately.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class XdsViewerModulePluginTest
	{
	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception
		{
		}
	}
