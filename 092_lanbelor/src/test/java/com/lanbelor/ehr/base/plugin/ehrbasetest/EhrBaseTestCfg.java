package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The set-up the plugin tests share: the shipped cs/EhrBase.xml changed as a test needs it (its configuration
 * folder one as ./start prepares it: the CDA stylesheets, the forward queue's data source file), deployed into the
 * test application (EhrBaseTestApp), which the web app (WebAppTestServer) serves too, and the stand-ins the test
 * starts; close deploys the shipped configuration again and stops them.
 */
public class EhrBaseTestCfg implements AutoCloseable {

	private static final Pattern START_TAG = Pattern.compile("<(\\w+) key=\"([^\"]*)\"");

	private final String shipped;
	private String cfg;
	private final List<AutoCloseable> started = new ArrayList<>();

	public EhrBaseTestCfg() throws Exception {
		try (InputStream in = EhrApplication.class.getResourceAsStream("/cs/EhrBase.xml")) {
			shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path dir = Files.createTempDirectory("SpiritEhrConfig");
		copy(Path.of("025_lanbelor/src/main/resources/cda/styles"), dir.resolve("cda/styles"));
		copy(Path.of("011_com/src/main/resources/DTO/datasource"), dir.resolve("DTO/datasource"));
		cfg = shipped.replace("mainCfgDir=\"SpiritEhrConfig\"", "mainCfgDir=\"" + dir + "\"");
	}

	private static void copy(Path from, Path to) throws Exception {
		Files.createDirectories(to);
		try (Stream<Path> files = Files.list(from)) {
			for (Path f : files.toList())
				Files.copy(f, to.resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The configuration as changed so far. */
	public String cfg() {
		return cfg;
	}

	/** The configuration with the text replaced. */
	public EhrBaseTestCfg replace(String target, String replacement) {
		cfg = cfg.replace(target, replacement);
		return this;
	}

	/** The configuration with each match of the regular expression replaced. */
	public EhrBaseTestCfg replaceAll(String regex, String replacement) {
		cfg = cfg.replaceAll(regex, replacement);
		return this;
	}

	/**
	 * The configuration with the element (a plugin's, by its name and key) in place of the shipped one of that name and
	 * key, or added to the EhrBaseService.
	 */
	public EhrBaseTestCfg plugin(String element) {
		Matcher tag = START_TAG.matcher(element);
		if (!tag.lookingAt())
			throw new IllegalArgumentException("no element with a key: " + element);
		String name = tag.group(1);
		Matcher old = Pattern.compile("(?s)\\s*<" + name + " key=\"" + Pattern.quote(tag.group(2)) + "\"[^>]*?(/>|>.*?</" + name + ">)").matcher(cfg);
		cfg = old.find() ? cfg.substring(0, old.start()) + cfg.substring(old.end()) : cfg;
		cfg = cfg.replace("</EhrBaseService>", element + "</EhrBaseService>");
		return this;
	}

	/** Keeps the stand-in (or whatever the test starts) to be stopped by close. */
	public <T extends AutoCloseable> T start(T standIn) {
		started.add(standIn);
		return standIn;
	}

	/** Keeps the stand-in to be stopped by close and points the configuration's shipped address at it. */
	public <T extends AutoCloseable> T standIn(T standIn, String shippedUrl, String url) {
		replace(shippedUrl, url);
		return start(standIn);
	}

	/** The test application (EhrBaseTestApp) with the configuration deployed. */
	public EhrApplication deploy() throws Exception {
		EhrApplication app = EhrBaseTestApp.start();
		deploy(cfg);
		return app;
	}

	/** Deploys the configuration and has the application read it again (the test plugin on the classpath). */
	private static void deploy(String cfg) throws Exception {
		File file = Files.createTempFile("EhrBase", ".xml").toFile();
		file.deleteOnExit();
		Files.writeString(file.toPath(), cfg);
		EhrApplication app = EhrBaseTestApp.start();
		EhrBaseTestApp.withTestPlugin(() -> {
			CSAccess.deploy("EhrBase", file, null);
			app.reloadApplCfgs(new STLSoapSysOut());
			return null;
		});
	}

	/** The web app of the JVM (Jetty with the real web.xml, WebAppTestServer) with the configuration deployed. */
	public WebAppTestServer webApp() throws Exception {
		WebAppTestServer webApp = WebAppTestServer.start();
		deploy();
		return webApp;
	}

	/** Deploys the shipped configuration again and stops the stand-ins, the last started first. */
	@Override
	public void close() throws Exception {
		deploy(shipped);
		Collections.reverse(started);
		for (AutoCloseable standIn : started)
			standIn.close();
	}
}
