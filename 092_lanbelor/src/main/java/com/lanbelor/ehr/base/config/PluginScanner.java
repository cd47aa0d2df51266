/*
 * Finds the plugin configurations on the classpath and reads each into a PluginCfg. scan drives
 * the work: findResources collects the relative paths of every PluginCfg.xml below com/lanbelor,
 * walking class directories through scanDir and jars entry by entry, then read parses each one
 * through the same class loader. Errors that are not already EhrException are wrapped as
 * PLUGIN_CFG.
 */
package com.lanbelor.ehr.base.config;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds the plugins deployed with the application: every resource named PluginCfg.xml below
 * com/lanbelor on the classpath (classes directories and jars), each placed in its plugin's package, e.g.
 * com/lanbelor/ehr/base/plugin/trsclient/PluginCfg.xml:
 *
 * <pre>
 * &lt;PluginCfg name="TrsClientEBP" creator="com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPCreator"&gt;
 *   &lt;Handler name="TrsClientHandler" class="com.lanbelor.ehr.base.plugin.trsclient.handler.TrsClientHandler"/&gt;
 *   &lt;AppServletExecuter name="SomeAction" class="..."/&gt;
 *   &lt;ServletExecuter name="someSessionAction"/&gt;
 * &lt;/PluginCfg&gt;
 * </pre>
 */
public class PluginScanner {

	public static final String PLUGIN_CFG_FILE = "PluginCfg.xml";
	private static final String SCAN_ROOT = "com/lanbelor";

	/**
	 * The plugins found, by plugin name.
	 */
	public HashMap<String, PluginCfg> scan(STL t) throws EhrException {
		HashMap<String, PluginCfg> plugins = new HashMap<String, PluginCfg>();
		try {
			for (String resource : findResources(t)) {
				PluginCfg cfg = read(resource);
				t.info("PluginScanner.scan: found " + cfg + " in " + resource);
				// put returns the earlier config of the same name, so when a name appears twice
				// the resource found later wins.
				PluginCfg old = plugins.put(cfg.getPluginName(), cfg);
				if (old != null)
					t.warn("PluginScanner.scan: plugin '" + cfg.getPluginName() + "' found twice, using " + resource);
			}
		} catch (EhrException e) {
			// Rethrown unchanged so the PLUGIN_CFG errors raised in read are not wrapped a second
			// time.
			throw e;
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
		return plugins;
	}

	private List<String> findResources(STL t) throws IOException {
		List<String> found = new ArrayList<String>();
		ClassLoader cl = classLoader();
		Enumeration<URL> roots = cl.getResources(SCAN_ROOT);
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			t.debug("PluginScanner: scanning " + root);
			if ("file".equals(root.getProtocol())) {
				// The URL path is percent-encoded (a space arrives as %20), so it is decoded
				// before building the File; starting from SCAN_ROOT keeps the collected paths in
				// the form getResourceAsStream expects.
				scanDir(new File(URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)), SCAN_ROOT, found);
			} else if ("jar".equals(root.getProtocol())) {
				JarURLConnection con = (JarURLConnection) root.openConnection();
				// Without caching the connection hands out its own JarFile, which the try block
				// below then closes.
				con.setUseCaches(false);
				try (JarFile jar = con.getJarFile()) {
					for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
						String name = en.nextElement().getName();
						// Every entry in the jar is tested, not only those under the root URL; the
						// leading slash in the suffix rejects names such as xPluginCfg.xml.
						if (name.startsWith(SCAN_ROOT + "/") && name.endsWith("/" + PLUGIN_CFG_FILE))
							found.add(name);
					}
				}
			}
		}
		return found;
	}

	private void scanDir(File dir, String path, List<String> found) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory or a non-directory, so such a path is
		// skipped.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				scanDir(f, path + "/" + f.getName(), found);
			else if (f.getName().equals(PLUGIN_CFG_FILE))
				found.add(path + "/" + f.getName());
		}
	}

	private PluginCfg read(String resource) throws Exception {
		Element root;
		try (InputStream in = classLoader().getResourceAsStream(resource)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		String name = root.getAttribute("name");
		// getAttribute returns an empty string when the attribute is missing, so a missing name
		// fails here; creator is not checked.
		if (name.isEmpty())
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no plugin name in " + resource);
		PluginCfg cfg = new PluginCfg(name, root.getAttribute("creator"));
		// Only direct child elements are read, and unknown tags are ignored. A repeated Handler or
		// AppServletExecuter name replaces the earlier class.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("Handler".equals(e.getTagName()))
				cfg.addHandlerClass(e.getAttribute("name"), e.getAttribute("class"));
			else if ("AppServletExecuter".equals(e.getTagName()))
				cfg.addAppServletExecuterClass(e.getAttribute("name"), e.getAttribute("class"));
			else if ("ServletExecuter".equals(e.getTagName()))
				cfg.addSessionServletExecuter(e.getAttribute("name"));
		}
		return cfg;
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// findResources and read both use this loader, so every path that was found also resolves
		// when it is opened.
		return cl != null ? cl : PluginScanner.class.getClassLoader();
	}
}
