package com.lanbelor.mxde;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SUSICfgAccess;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test support: the mXDE configuration of cs/mXDE.xml, its CDR (a HAPI FHIR R4 plain server,
 * CdrR4TestServer) on 127.0.0.1 at a free port instead of the configured one; one for all tests of
 * the JVM, as MXDEConfiguration is one per process.
 */
public class MxdeTestSupport {

	private static CdrR4TestServer cdr;

	public static synchronized CdrR4TestServer config() throws Exception {
		if (cdr == null) {
			COBClassModelSusi.init();
			Domains.init();
			new COBClassModelMXDE();
			cdr = new CdrR4TestServer();
			String cfg;
			try (InputStream in = MxdeTestSupport.class.getResourceAsStream("/cs/mXDE.xml")) {
				cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			File f = File.createTempFile("mXDE", ".xml");
			f.deleteOnExit();
			Files.writeString(f.toPath(), cfg.replace("http://localhost:8110/fhir", cdr.url()));
			CSAccess.deploy(MXDEConfiguration.CS_NAME, f, null);
			MXDEConfiguration.getInstance();
		}
		return cdr;
	}

	/**
	 * Sets the attribute of the element with this key in the mXDE configuration and reads it anew.
	 */
	public static void set(String key, String attribute, String value) throws Exception {
		((COB) new SUSICfgAccess(MXDEConfiguration.CS_NAME).cfg().filter().findObject(key, true)).setAttribute(attribute, value);
		MXDEConfiguration.getInstance().init();
	}
}
