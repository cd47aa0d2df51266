/*
 * Offers a main entry point whose body is empty, so running it returns at once without doing any
 * work.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class FitnessModulePluginTest {
	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException,
			Exception {
	}
}
