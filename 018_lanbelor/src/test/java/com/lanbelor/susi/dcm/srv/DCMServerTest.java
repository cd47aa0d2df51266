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
import java.util.List;
import java.util.Map;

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

	private static final String CT = "1.2.840.10008.5.1.4.1.1.2";
	private static final String FIND = "1.2.840.10008.5.1.4.1.2.2.1";
	private static final String KOS_STUDY = "1.2.826.0.1.3680043.2.1125.2";

	/**
	 * The KOS creator daemon: a CT and a secondary capture image of a study stored at the proxy (whose PIX query handler
	 * finds the patient's XDS id) become one KOS manifest of the two, found through the archive's C-FIND (a study root
	 * C-FIND SCP of the test, answering the keys asked for) and registered in the XDS registry/repository stand-in; a
	 * second study gets a KOS of its own, the first study stored again replaces its own KOS; an image of a patient that
	 * PIX does not know is refused.
	 */
	@Test
	void storedStudyBecomesAKosRegisteredInXds() throws Exception {
		try (com.lanbelor.xds.standin.XdsRegistryStandIn registry = new com.lanbelor.xds.standin.XdsRegistryStandIn(0)) {
			List<Dataset> stored = new ArrayList<>();
			org.dcm4che.server.Server pacs = findScp(stored);
			try {
				int proxy = freePort();
				startKos(proxy, pacs.getPort(), registry.url());
				// a study of its own: the info files are kept per study
				storeStudy(proxy, stored, KOS_STUDY, object(CT, KOS_STUDY + ".1.1"), object(SC, KOS_STUDY + ".1.2"));
				Map<String, org.w3c.dom.Element> kos = awaitKos(registry, 1);
				String text = new String(registry.documents.get(uniqueId(kos.get(KOS_STUDY))), java.nio.charset.StandardCharsets.ISO_8859_1);
				assertTrue(text.contains(KOS_STUDY + ".1.1") && text.contains(CT) && text.contains(SC), "the KOS references each image with its SOP class");
				Dataset ds = DcmObjectFactory.getInstance().newDataset();
				ds.readFile(new java.io.ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), null, -1);
				assertEquals("1.2.840.10008.5.1.4.1.1.88.59", ds.getString(0x00080016));
				assertEquals("application/dicom", kos.get(KOS_STUDY).getAttribute("mimeType"));

				// a second study: a KOS of its own, the first one stays
				String first = kos.get(KOS_STUDY).getAttribute("id");
				storeStudy(proxy, stored, KOS_STUDY + ".2", object(CT, KOS_STUDY + ".2.1"));
				kos = awaitKos(registry, 2);
				assertEquals(first, kos.get(KOS_STUDY).getAttribute("id"));
				// the first study again: its KOS is replaced, the second study's stays
				String second = kos.get(KOS_STUDY + ".2").getAttribute("id");
				storeStudy(proxy, stored, KOS_STUDY, object(SC, KOS_STUDY + ".1.3"));
				Thread.sleep(200);
				kos = awaitKos(registry, 2);
				assertNotEquals(first, kos.get(KOS_STUDY).getAttribute("id"));
				assertEquals(second, kos.get(KOS_STUDY + ".2").getAttribute("id"));
				assertTrue(new String(registry.documents.get(uniqueId(kos.get(KOS_STUDY))), java.nio.charset.StandardCharsets.ISO_8859_1).contains(KOS_STUDY + ".1.3"));

				Dataset unknown = object(SC, KOS_STUDY + ".1.9");
				unknown.putXX(0x00100020, "9999");
				unknown.putUI(0x0020000D, KOS_STUDY + ".9");
				assertTrue(store(proxy, unknown) != 0, "an image of a patient PIX does not know is refused");
			} finally {
				pacs.stop();
			}
		}
	}

	/** Stores the images of the study at the proxy; the PACS then holds them. */
	private void storeStudy(int proxy, List<Dataset> stored, String study, Dataset... images) throws Exception {
		for (Dataset ds : images) {
			ds.putUI(0x0020000D, study);
			assertEquals(0, store(proxy, ds));
			ds.putAE(0x00080054, "pacs");
			synchronized (stored) {
				stored.add(ds);
			}
		}
	}

	/**
	 * The approved KOS entries of the registry by the study UID of their event code, once there are n and the daemon has
	 * no info file left to process.
	 */
	private Map<String, org.w3c.dom.Element> awaitKos(com.lanbelor.xds.standin.XdsRegistryStandIn registry, int n) throws Exception {
		Map<String, org.w3c.dom.Element> kos = new java.util.HashMap<>();
		int approved = 0;
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			kos.clear();
			approved = 0;
			synchronized (registry) {
				for (org.w3c.dom.Element o : registry.objects.values())
					if ("ExtrinsicObject".equals(o.getLocalName()) && com.lanbelor.xds.standin.XdsRegistryStandIn.APPROVED.equals(o.getAttribute("status"))) {
						kos.put(com.lanbelor.xds.standin.XdsRegistryStandIn.slot(o, "studyInstanceUID"), o);
						approved++;
					}
			}
			File[] pending = dir.resolve("proxyInfo").toFile().listFiles(f -> f.getName().endsWith(".json"));
			if (approved >= n && (pending == null || pending.length == 0)) break;
		}
		assertEquals(n, approved, "one approved KOS per study: " + kos.keySet());
		assertEquals(n, kos.size());
		return kos;
	}

	private static String uniqueId(org.w3c.dom.Element entry) {
		org.w3c.dom.NodeList ids = entry.getElementsByTagNameNS(com.lanbelor.xds.standin.XdsRegistryStandIn.RIM, "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++)
			if ("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab".equals(((org.w3c.dom.Element) ids.item(i)).getAttribute("identificationScheme")))
				return ((org.w3c.dom.Element) ids.item(i)).getAttribute("value");
		return null;
	}

	private int store(int proxy, Dataset ds) throws Exception {
		StoreScu scu = new StoreScu(ds.getString(0x00080016), new ArrayList<>(), stl);
		scu.openAssoc(dcme(proxy, "proxy"), "modality", stl);
		try {
			return scu.doStore(ds, ds.getString(0x00080018));
		} finally {
			scu.closeAssoc();
		}
	}

	/** A study root C-FIND SCP (the PACS) answering with the stored objects. */
	private static org.dcm4che.server.Server findScp(List<Dataset> stored) throws Exception {
		org.dcm4che.net.AssociationFactory af = org.dcm4che.net.AssociationFactory.getInstance();
		org.dcm4che.server.ServerFactory sf = org.dcm4che.server.ServerFactory.getInstance();
		org.dcm4che.server.DcmHandler handler = sf.newDcmHandler(af.newAcceptorPolicy(), af.newDcmServiceRegistry());
		handler.getAcceptorPolicy().putPresContext(FIND, new String[] {"1.2.840.10008.1.2", "1.2.840.10008.1.2.1"});
		handler.getDcmServiceRegistry().bind(FIND, new org.dcm4che.net.DcmServiceBase() {
			@Override
			protected MultiDimseRsp doCFind(org.dcm4che.net.ActiveAssociation assoc, org.dcm4che.net.Dimse rq, org.dcm4che.data.Command rspCmd) throws java.io.IOException {
				// the images of the study asked for, with the keys the request asks for
				Dataset keys = rq.getDataset();
				List<Dataset> matches = new ArrayList<>();
				synchronized (stored) {
					for (Dataset ds : stored)
						if (ds.getString(0x0020000D).equals(keys.getString(0x0020000D))) {
							Dataset answer = DcmObjectFactory.getInstance().newDataset();
							for (int tag : new int[] {0x00080016, 0x00080018, 0x00080054, 0x00080060, 0x00100010, 0x00100020, 0x0020000D, 0x0020000E})
								if (keys.get(tag) != null && ds.getString(tag) != null) answer.putXX(tag, ds.getString(tag));
							matches.add(answer);
						}
				}
				java.util.Iterator<Dataset> answers = matches.iterator();
				return new MultiDimseRsp() {
					public org.dcm4che.net.DimseListener getCancelListener() {
						return null;
					}

					public Dataset next(org.dcm4che.net.ActiveAssociation a, org.dcm4che.net.Dimse r, org.dcm4che.data.Command cmd) {
						if (answers.hasNext())
							return answers.next();
						cmd.putUS(0x00000900, 0);
						return null;
					}

					public void release() {
					}
				};
			}
		});
		org.dcm4che.server.Server server = sf.newServer(handler);
		server.setPort(freePort());
		server.start();
		return server;
	}

	/** The shipped DCMServerKOS.xml with the test's ports, registry and info folder. */
	private void startKos(int proxy, int pacs, String registry) throws Exception {
		String cfg = new String(getClass().getClassLoader().getResourceAsStream("cs/DCMServerKOS.xml").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
				.replace("port=\"11115\"", "port=\"" + proxy + "\"").replace("port=\"11116\"", "port=\"" + pacs + "\"")
				.replace("http://localhost:8096/xds", registry).replace("\"StudyInfoKOS\"", "\"" + dir.resolve("proxyInfo") + "\"");
		Path file = dir.resolve("DCMServerKOS.xml");
		Files.writeString(file, cfg);
		COBClassModelDCMServer.init();
		// a code system name of its own: the configuration of the other tests' DCMServer stays apart
		host = new DCMServerMain(new String[] {file.toString()}, com.lanbelor.susi.core.service.SusiBaseService.class, "DCMServerKOS");
		host.start();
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
		return object(SC, INSTANCE);
	}

	private static Dataset object(String sopClass, String instance) {
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		ds.putUI(0x00080016, sopClass);
		ds.putUI(0x00080018, instance);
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
