package com.lanbelor.susi.dcm.srv;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.dcm.client.EchoScu;
import com.lanbelor.susi.dcm.client.StoreScu;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs DCMServer configurations in the susi stand-in host as DCMServerMain starts them: a proxy AE
 * ("proxy") that forwards C-ECHO and C-STORE to an archive AE ("archive", a second DCMServer of the
 * configuration) and records the received headers in study info files, and the daemon that deletes
 * old info files.
 */
class DCMServerTest {

	private static final String SC = "1.2.840.10008.5.1.4.1.1.7";
	private static final String STUDY = "1.2.826.0.1.3680043.2.1125.1";
	private static final String INSTANCE = "1.2.826.0.1.3680043.2.1125.1.1.1";

	@TempDir
	Path dir;

	private DCMServerMain host = null;
	private final STL stl = new STLSysOut();

	@AfterEach
	void stop() {
		if (host != null) host.stop();
	}

	@Test
	void forwardsEchoAndStoreAndWritesInfoFiles() throws Exception {
		int proxy = freePort(), archive = freePort();
		start(proxy, archive, true);
		assertEquals(0, echo(proxy));

		StoreScu scu = new StoreScu(SC, new ArrayList<>(), stl);
		scu.openAssoc(dcme(proxy, "proxy"), "modality", stl);
		try {
			assertEquals(0, scu.doStore(object(), INSTANCE));
		} finally {
			scu.closeAssoc();
		}
		// the proxy's header handler: the configured tags of the object and the calling AET
		String proxyInfo = Files.readString(dir.resolve("proxyInfo").resolve(STUDY + "_modality.dcmproxyinfo.json"));
		assertTrue(proxyInfo.contains("\"0x00100020\" : \"4711\""), proxyInfo);
		assertTrue(proxyInfo.contains("\"callingAET\" : \"modality\""), proxyInfo);
		assertTrue(proxyInfo.contains("\"storeFwdDCME\" : \"archive\""), proxyInfo);
		// the archive received the forwarded object from the proxy's AE title
		String archiveInfo = Files.readString(dir.resolve("archiveInfo").resolve(STUDY + "_proxy.dcmproxyinfo.json"));
		assertTrue(archiveInfo.contains(INSTANCE), archiveInfo);
	}

	@Test
	void failsWhenTheTargetIsDown() throws Exception {
		int proxy = freePort();
		start(proxy, freePort(), false);
		// Processing Failure (0110) from the C-ECHO forward handler
		assertEquals(0x0110, echo(proxy));
	}

	@Test
	void daemonDeletesOldSuccessFiles() throws Exception {
		File success = dir.resolve("proxyInfo").resolve("success").toFile();
		success.mkdirs();
		File old = new File(success, STUDY + "_modality.dcmproxyinfo.json");
		File fresh = new File(success, STUDY + ".2_modality.dcmproxyinfo.json");
		Files.writeString(old.toPath(), "{}");
		Files.writeString(fresh.toPath(), "{}");
		old.setLastModified(System.currentTimeMillis() - 7200_000L);
		start(freePort(), freePort(), false);
		for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	private int echo(int port) throws Exception {
		EchoScu scu = new EchoScu("1.2.840.10008.1.1", new ArrayList<>(), stl);
		scu.openAssoc(dcme(port, "proxy"), "modality", stl);
		try {
			return scu.actAssoc().invoke(scu.makeEchoRQ()).get().getCommand().getStatus();
		} finally {
			scu.closeAssoc();
		}
	}

	private static DcmEndpointImpl dcme(int port, String aet) {
		DcmEndpointImpl dcme = new DcmEndpointImpl();
		dcme.setAttribute("key", aet);
		dcme.setAttribute("port", String.valueOf(port));
		dcme.setAttribute("calledAET", aet);
		return dcme;
	}

	/**
	 * A small secondary capture object (2x2 pixels).
	 */
	private static Dataset object() {
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		ds.putUI(0x00080016, SC);
		ds.putUI(0x00080018, INSTANCE);
		ds.putCS(0x00080060, "OT");
		ds.putXX(0x00100010, "Muster^Max");
		ds.putXX(0x00100020, "4711");
		ds.putUI(0x0020000D, STUDY);
		ds.putUI(0x0020000E, STUDY + ".1");
		ds.putUS(0x00280010, 2);
		ds.putUS(0x00280011, 2);
		return ds;
	}

	private void start(int proxy, int archive, boolean withArchive) throws Exception {
		String fwd = "<DCME key=\"archive\" port=\"" + archive + "\" calledAET=\"archive\"/>";
		String tags = "<Item key=\"DcmTags\"><Item key=\"pid\" value=\"0x00100020\" display=\"PatientID\"/>"
				+ "<Item key=\"iuid\" value=\"0x00080018\" display=\"SOPInstanceUID\"/><Item key=\"calling\" value=\"callingAET\"/></Item>";
		String pcs = "<PresentationContext key=\"1.2.840.10008.1.1\"/><PresentationContext key=\"" + SC + "\"/>";
		String cfg = "<SusiCfg key=\"DCMServer\">\n"
				+ "<DCMServer key=\"Proxy\" port=\"" + proxy + "\"><CalledAET key=\"proxy\" calledAET=\"proxy\">" + pcs
				+ "<DCMTransaction key=\"echo\" dcmEvent=\"doCEcho\"><Handler key=\"echoFwd\" executionClass=\"com.lanbelor.susi.dcm.srv.handler.DcmCEchoFwdHandler\">" + fwd + "</Handler></DCMTransaction>"
				+ "<DCMTransaction key=\"store\" dcmEvent=\"doCStore\">"
				+ "<Handler key=\"header\" executionClass=\"com.lanbelor.susi.dcm.srv.handler.DcmHeaderHandler\" studyInfoStoreDir=\"" + dir.resolve("proxyInfo") + "\">" + tags + fwd + "</Handler>"
				+ "<Handler key=\"storeFwd\" executionClass=\"com.lanbelor.susi.dcm.srv.handler.DcmCStoreFwdHandler\">" + fwd + "</Handler></DCMTransaction>"
				+ "</CalledAET></DCMServer>\n"
				+ (withArchive ? "<DCMServer key=\"Archive\" port=\"" + archive + "\"><CalledAET key=\"archive\" calledAET=\"archive\">" + pcs
						+ "<DCMTransaction key=\"echo\" dcmEvent=\"doCEcho\"/>"
						+ "<DCMTransaction key=\"store\" dcmEvent=\"doCStore\"><Handler key=\"header\" executionClass=\"com.lanbelor.susi.dcm.srv.handler.DcmHeaderHandler\" studyInfoStoreDir=\""
						+ dir.resolve("archiveInfo") + "\">" + tags + "</Handler></DCMTransaction></CalledAET></DCMServer>\n" : "")
				+ "<Daemon key=\"InfoFileDelete\" interval=\"200\"><Handler key=\"delete\" executionClass=\"com.lanbelor.susi.dcm.srv.handler.InfoFileDeleteHandler\" studyInfoStoreDir=\""
				+ dir.resolve("proxyInfo") + "\" successAge=\"PT1H\"/></Daemon>\n"
				+ "</SusiCfg>\n";
		Path file = dir.resolve("DCMServer.xml");
		Files.writeString(file, cfg);
		COBClassModelDCMServer.init();
		host = new DCMServerMain(new String[] {file.toString()}, com.lanbelor.susi.core.service.SusiBaseService.class, "DCMServer");
		host.start();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
