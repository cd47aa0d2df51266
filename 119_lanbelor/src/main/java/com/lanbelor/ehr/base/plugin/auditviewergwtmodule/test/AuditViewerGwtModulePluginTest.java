package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.test;

import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Test class for Audit viewer plugin.
 * 
 */
public class AuditViewerGwtModulePluginTest { 

	/**
	 * Main
	 * @param args
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws EhrException
	 * @throws Exception
	 */
	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception{
	}
	
	
}
