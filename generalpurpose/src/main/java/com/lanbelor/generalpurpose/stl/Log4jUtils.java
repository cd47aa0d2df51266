package com.lanbelor.generalpurpose.stl;

import java.io.File;

import org.apache.logging.log4j.core.config.Configurator;

/**
 * Log4j 2 set-up for the command-line programs.
 */
public class Log4jUtils {

	/**
	 * (Re)configures logging from the given log4j configuration file (e.g. ./log4j.xml).
	 */
	public static void configureFile(File file) {
		Configurator.reconfigure(file.toURI());
	}
}
