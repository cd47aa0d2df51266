package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.session.EhrApplication;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the EhrApplication of the tests once per JVM: the settings of the start (SUSI_CS "EhrBase",
 * applicationName "SpiritHealthPortal") and the test plugin, deployed with its PluginCfg.xml on the classpath.
 */
public class EhrBaseTestApp {

	public static synchronized EhrApplication start() throws Exception {
		if (EhrApplication.isInstanceNotNull())
			return EhrApplication.getInstance();
		Path dir = Files.createTempDirectory("ehrbasetest");
		Path cfg = dir.resolve("com/lanbelor/ehr/base/plugin/ehrbasetest/PluginCfg.xml");
		Files.createDirectories(cfg.getParent());
		Files.writeString(cfg, "<PluginCfg name=\"EhrBaseTestEBP\" creator=\"" + EhrBaseTestEBPCreator.class.getName() + "\">"
				+ "<Handler name=\"EhrBaseTestHandler\" class=\"" + EhrBaseTestHandler.class.getName() + "\"/></PluginCfg>");
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, EhrBaseTestApp.class.getClassLoader()));
		try {
			return EhrApplication.getInstance("SpiritHealthPortal", null, null, "EhrBase");
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			new File(cfg.toString()).deleteOnExit();
		}
	}
}
