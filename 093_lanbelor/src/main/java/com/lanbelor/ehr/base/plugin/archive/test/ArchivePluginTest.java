/*
 * Command-line entry point whose main does nothing and returns at once when run.
 */
package com.lanbelor.ehr.base.plugin.archive.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class ArchivePluginTest {

	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	}

}
