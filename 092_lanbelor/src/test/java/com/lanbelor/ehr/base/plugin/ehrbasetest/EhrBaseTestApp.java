package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.session.EhrApplication;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * Starts the EhrApplication of the tests once per JVM: the settings of the start (SUSI_CS "EhrBase",
 * applicationName "SpiritHealthPortal") and the test plugin, deployed with its PluginCfg.xml on the classpath.
 */
public class EhrBaseTestApp {

	/** The class loader that holds the test plugin's PluginCfg.xml. */
	private static ClassLoader loader;

	public static synchronized EhrApplication start() throws Exception {
		if (EhrApplication.isInstanceNotNull())
			return EhrApplication.getInstance();
		Path dir = Files.createTempDirectory("ehrbasetest");
		Path cfg = dir.resolve("com/lanbelor/ehr/base/plugin/ehrbasetest/PluginCfg.xml");
		Files.createDirectories(cfg.getParent());
		Files.writeString(cfg, "<PluginCfg name=\"EhrBaseTestEBP\" creator=\"" + EhrBaseTestEBPCreator.class.getName() + "\">"
				+ "<Handler name=\"EhrBaseTestHandler\" class=\"" + EhrBaseTestHandler.class.getName() + "\"/></PluginCfg>");
		new File(cfg.toString()).deleteOnExit();
		loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, EhrBaseTestApp.class.getClassLoader());
		return withTestPlugin(() -> EhrApplication.getInstance("SpiritHealthPortal", null, null, "EhrBase"));
	}

	/**
	 * Runs the action with the test plugin on the classpath: the application scans the plugins again each time its
	 * configuration is deployed or read again.
	 */
	public static synchronized <T> T withTestPlugin(Callable<T> action) throws Exception {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		if (loader != null)
			Thread.currentThread().setContextClassLoader(loader);
		try {
			return action.call();
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
