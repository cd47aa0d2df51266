/*
 * Entry point that declares several checked exceptions but performs no work when run.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class InsureeRegistrationPluginTest {

	public static void main(String[] args) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException, EhrException,
			Exception {

	}
}
