package com.lanbelor.ehr.base.test;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The shipped cs/EhrBase.xml deployed to the running ehr base application with some of its text replaced (e.g. a
 * stand-in's fixed address by that of one on a free port), and deployed again as shipped.
 */
public final class ShippedEhrBase {

	private ShippedEhrBase() {
	}

	private static byte[] shipped() throws Exception {
		try (InputStream in = EhrApplication.class.getResourceAsStream("/cs/EhrBase.xml")) {
			return in.readAllBytes();
		}
	}

	/**
	 * Deploys the shipped configuration with each text fromTo[2i] replaced by fromTo[2i+1].
	 */
	public static void deployReplacing(String... fromTo) throws Exception {
		String cfg = new String(shipped(), StandardCharsets.UTF_8);
		for (int i = 0; i + 1 < fromTo.length; i += 2)
			cfg = cfg.replace(fromTo[i], fromTo[i + 1]);
		deploy(cfg.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Deploys the configuration as shipped.
	 */
	public static void restore() throws Exception {
		deploy(shipped());
	}

	private static void deploy(byte[] cfg) throws Exception {
		File file = Files.createTempFile("EhrBase", ".xml").toFile();
		file.deleteOnExit();
		Files.write(file.toPath(), cfg);
		CSAccess.deploy("EhrBase", file, null);
		EhrApplication.getInstance().reloadApplCfgs(new STLSoapSysOut());
	}
}
