package com.lanbelor.susi.dcm.srv;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dicom.kos.KeyObjectParser;
import com.lanbelor.dicom.kos.dataobject.LoadableImage;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrDcmMapper;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.susi.core.resource.cert.SSLConfigImpl;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.dcm.client.EchoScu;
import com.lanbelor.susi.dcm.client.StoreScu;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.lanbelor.xds.util.DateFormater;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
	void echoesOverTlsWithoutRevocationList() throws Exception {
		String store = dir.resolve("tls.p12").toString();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "dcm", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit")
				.inheritIO().start().waitFor());
		String tls = "keyStore=\"" + store + "\" keyStorePwd=\"changeit\" trustStore=\"" + store + "\" trustStorePwd=\"changeit\""
				+ " cipherSuites=\"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256\"";
		int port = freePort();
		Path file = dir.resolve("DCMServer.xml");
		Files.writeString(file, "<SusiCfg key=\"DCMServer\">\n<DCMServer key=\"Archive\" port=\"" + port + "\" isSecure=\"true\">"
				+ "<SSLConfigImpl key=\"tls\" type=\"Server\" " + tls + "/><CalledAET key=\"archive\" calledAET=\"archive\">"
				+ "<PresentationContext key=\"1.2.840.10008.1.1\"/><DCMTransaction key=\"echo\" dcmEvent=\"doCEcho\"/></CalledAET></DCMServer>\n</SusiCfg>\n");
		COBClassModelDCMServer.init();
		host = new DCMServerMain(new String[] {file.toString()}, com.lanbelor.susi.core.service.SusiBaseService.class, "DCMServer");
		host.start();

		// the client side's TLS configuration names no revocation list either
		DcmEndpointImpl dcme = dcme(port, "archive");
		dcme.setAttribute("isSecure", "true");
		SSLConfigImpl client = new SSLConfigImpl();
		client.setAttribute("key", "tls");
		client.setAttribute("type", "Client");
		client.setAttribute("keyStore", store);
		client.setAttribute("keyStorePwd", "changeit");
		client.setAttribute("trustStore", store);
		client.setAttribute("trustStorePwd", "changeit");
		dcme.addChild(client);
		EchoScu scu = new EchoScu("1.2.840.10008.1.1", new ArrayList<>(), stl);
		scu.openAssoc(dcme, "modality", stl);
		try {
			assertEquals(0, scu.actAssoc().invoke(scu.makeEchoRQ()).get().getCommand().getStatus());
		} finally {
			scu.closeAssoc();
		}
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

	@Test
	void infoFileStaysValidJsonWhenItsContentGetsShorter() throws Exception {
		String infoDir = dir.resolve("shrinkInfo").toString();
		InfoFileUtil info = InfoFileUtil.getInstance(STUDY + ".9", "modality", infoDir, false, stl);
		info.setStoreDCMEKey("archive");
		info.persistLocked(stl);
		info.setStoreDCMEKey("pacs");
		info.persistLocked(stl);
		JsonNode json = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
				.readTree(new File(infoDir, info.getInfoFileName()));
		assertEquals("pacs", json.get("storeFwdDCME").asText());
	}

	private static final String CT = "1.2.840.10008.5.1.4.1.1.2";
	private static final String KOS_STUDY = "1.2.826.0.1.3680043.2.1125.2";

	/**
	 * The KOS run as the README gives it (the shipped DCMServerKOS.xml, its PACS Debian's Orthanc as AE PACS1, whose
	 * C-FIND answers no retrieve AE title): two patients linked at the PIX/PDQ stand-in by the README's pix-link feed, a
	 * study of each with its images stored one association at a time at the PACS and at the proxy, each image more than
	 * the daemon's interval after the last. Each study becomes one KOS of all its images (none made before its last
	 * image), registered in the XDS registry stand-in for the patient's XDS id, each image with its SOP class and the
	 * retrieve AE title PACS1; the KOS of the first study, whose images carry the patient's name and birth date and the
	 * study's date, time, description and accession number, holds them as its registry entry does (source patient info,
	 * title, event codes, creation time), and each image's instance number (stored 2 before 1: 098's EhrDcmMapper gives
	 * the XDS-I viewer's order by instance number), the other study's images (as the README's img2dcm loop makes them) name no
	 * patient; the first study stored again has its KOS replaced; an image of a patient PIX does not know is refused.
	 */
	@Test
	void storedStudiesBecomeKosRegisteredInXds() throws Exception {
		try (XdsRegistryStandIn registry = new XdsRegistryStandIn(0);
				V3ManagerStandIn pix = new V3ManagerStandIn(0)) {
			link(pix, "4711", "X4711");
			link(pix, "4712", "X4712");
			int pacs = freePort();
			Process orthanc = orthanc(pacs);
			try {
				int proxy = freePort();
				startKos(proxy, pacs, registry.url(), pix.url());
				String other = KOS_STUDY + ".2";
				Dataset two = named(CT, KOS_STUDY + ".1.1"), one = named(SC, KOS_STUDY + ".1.2");
				two.putXX(0x00200013, "2");
				one.putXX(0x00200013, "1");
				storeStudy(proxy, pacs, KOS_STUDY, two, one);
				Dataset second = object(CT, other + ".1.1"), third = object(CT, other + ".1.2");
				for (Dataset ds : new Dataset[] {second, third}) ds.putXX(0x00100020, "4712");
				storeStudy(proxy, pacs, other, second, third);
				Map<String, Element> kos = awaitKos(registry, 2);
				assertEquals(2, kos.size(), "one KOS of each study, none before its last image: " + kos.keySet());
				Element entry = kos.get(KOS_STUDY);
				Dataset made = assertImages(registry, entry, "X4711", KOS_STUDY + ".1.1", CT, KOS_STUDY + ".1.2", SC);
				assertEquals("Muster^Max", made.getString(0x00100010));
				assertEquals("19650412", made.getString(0x00100030));
				assertEquals(List.of("PID-3|4711^^^&1.2.3.4.1&ISO", "PID-5|Muster^Max", "PID-7|19650412"), XdsRegistryStandIn.slotValues(entry, "sourcePatientInfo"));
				assertEquals("CT - Thorax", name(entry));
				List<String> events = new ArrayList<>();
				NodeList codes = entry.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "Classification");
				for (int i = 0; i < codes.getLength(); i++) {
					Element c = (Element) codes.item(i);
					if ("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4".equals(c.getAttribute("classificationScheme")))
						events.add(c.getAttribute("nodeRepresentation") + "^" + name(c) + "^" + XdsRegistryStandIn.slot(c, "codingScheme"));
				}
				assertEquals(List.of("A4711^AccessionNumber^DCM", KOS_STUDY + "^StudyInstanceUID^1.2.840.10008.2.16.4"), events);
				assertEquals(DateFormater.formatDate(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240131101500")), XdsRegistryStandIn.slot(entry, "creationTime"));
				// the XDS-I viewer's thumbnails (XdsiViewer: DtoSorter(3)) by the instance numbers that 098's mapper reads from the KOS
				List<XdsIInstanceClientDto> instances = new EhrDcmMapper((WSE) null, null).mapKosToDto(new DocumentClientDto(), new ByteArrayInputStream(registry.documents.get(
						XdsRegistryStandIn.identifier(entry, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"))), new STLSoapSysOut()).getStudies().get(0).getSeries().get(0).getInstances();
				instances.sort(new DtoSorter(3, false));
				assertEquals(List.of(KOS_STUDY + ".1.2=1", KOS_STUDY + ".1.1=2"), instances.stream().map(i -> i.getSOPInstanceUID() + "=" + i.getInstNr()).toList());
				assertImages(registry, kos.get(other), "X4712", other + ".1.1", CT, other + ".1.2", CT);
				// (the other study's images name neither the patient nor the birth date: its source patient info holds the local id alone)
				assertEquals(List.of("PID-3|4712^^^&1.2.3.4.1&ISO"), XdsRegistryStandIn.slotValues(kos.get(other), "sourcePatientInfo"));

				// the first study again: its KOS is replaced, the other study's stays
				String first = kos.get(KOS_STUDY).getAttribute("id"), kept = kos.get(other).getAttribute("id");
				storeStudy(proxy, pacs, KOS_STUDY, named(SC, KOS_STUDY + ".1.3"));
				kos = awaitKos(registry, 3);
				assertNotEquals(first, kos.get(KOS_STUDY).getAttribute("id"));
				assertEquals(kept, kos.get(other).getAttribute("id"));
				assertImages(registry, kos.get(KOS_STUDY), "X4711", KOS_STUDY + ".1.1", CT, KOS_STUDY + ".1.2", SC, KOS_STUDY + ".1.3", SC);

				Dataset unknown = object(SC, KOS_STUDY + ".1.9");
				unknown.putXX(0x00100020, "9999");
				unknown.putUI(0x0020000D, KOS_STUDY + ".9");
				assertTrue(store(proxy, "proxy", "modality", unknown) != 0, "an image of a patient PIX does not know is refused");
			} finally {
				orthanc.destroy();
				orthanc.waitFor();
			}
		}
	}

	/** Links the HOSP id with the XDS id at the PIX/PDQ stand-in as the README's pix-link feed does. */
	private static void link(V3ManagerStandIn pix, String local, String xds) throws Exception {
		String feed = Files.readString(Path.of("050_lanbelor/example/pix-link.xml")).replace("extension=\"900\" root=\"1.2.3.9\"", "extension=\"" + xds + "\" root=\"1.2.3.4.2\"")
				.replace("extension=\"4800\" root=\"1.2.3.4\"", "extension=\"" + local + "\" root=\"1.2.3.4.1\"");
		HttpResponse<String> ack = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(pix.url()))
				.header("Content-Type", "application/soap+xml").POST(HttpRequest.BodyPublishers.ofString(feed)).build(), HttpResponse.BodyHandlers.ofString());
		assertTrue(ack.body().contains("\"AA\""), ack.body());
	}

	/** The README's PACS of the KOS run: Orthanc as AE PACS1 in a folder of its own on the port, answering the AEs KOS and STORESCU. */
	private Process orthanc(int port) throws Exception {
		Path pacs = Files.createDirectories(dir.resolve("pacs"));
		Files.writeString(pacs.resolve("orthanc.json"), "{\"Name\":\"pacs\",\"StorageDirectory\":\"" + pacs + "\",\"IndexDirectory\":\"" + pacs + "\",\"Plugins\":[],"
				+ "\"HttpServerEnabled\":false,\"DicomAet\":\"PACS1\",\"DicomPort\":" + port + ",\"DicomCheckModalityHost\":true,\"DicomAlwaysAllowEcho\":false,"
				+ "\"DicomAlwaysAllowStore\":false,\"DicomAlwaysAllowFind\":false,\"DicomModalities\":{\"kos\":[\"KOS\",\"127.0.0.1\",104],\"load\":[\"STORESCU\",\"127.0.0.1\",104]}}");
		Process orthanc = new ProcessBuilder("/usr/sbin/Orthanc", pacs.resolve("orthanc.json").toString()).redirectErrorStream(true)
				.redirectOutput(pacs.resolve("orthanc.log").toFile()).start();
		for (int i = 0; i < 100 && orthanc.isAlive(); i++, Thread.sleep(100)) {
			try (Socket up = new Socket("localhost", port)) {
				return orthanc;
			} catch (IOException notYet) {
			}
		}
		orthanc.destroy();
		throw new AssertionError("Orthanc did not start: " + Files.readString(pacs.resolve("orthanc.log")));
	}

	/** Stores the images of the study one association at a time at the PACS, then at the proxy, 1.5 s apart (the daemon runs each second). */
	private void storeStudy(int proxy, int pacs, String study, Dataset... images) throws Exception {
		for (Dataset ds : images) {
			ds.putUI(0x0020000D, study);
			assertEquals(0, store(pacs, "PACS1", "STORESCU", ds));
			assertEquals(0, store(proxy, "proxy", "modality", ds));
			Thread.sleep(1500);
		}
	}

	/** The KOS of the entry: for the patient's XDS id, its images (instance, SOP class, ...), each to be retrieved from PACS1. */
	private static Dataset assertImages(XdsRegistryStandIn registry, Element entry, String xdsId, String... images) throws Exception {
		assertEquals("application/dicom", entry.getAttribute("mimeType"));
		assertEquals(xdsId + "^^^&1.2.3.4.2&ISO", XdsRegistryStandIn.identifier(entry, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427"));
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		ds.readFile(new ByteArrayInputStream(registry.documents.get(XdsRegistryStandIn.identifier(entry, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"))), null, -1);
		assertEquals("PACS1", ds.getString(0x00080054));
		Map<String, String> referenced = new TreeMap<>(), expected = new TreeMap<>();
		for (LoadableImage image : new KeyObjectParser().parseKOSDataset(ds).getLoadableImage()) {
			assertEquals("PACS1", image.getRetrieveAET());
			referenced.put(image.getSopInstanceUID(), image.getSopClassUID());
		}
		for (int i = 0; i < images.length; i += 2) expected.put(images[i], images[i + 1]);
		assertEquals(expected, referenced);
		return ds;
	}

	/** The name of the registry object (a document entry's title, a code's display). */
	private static String name(Element object) {
		return ((Element) object.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "LocalizedString").item(0)).getAttribute("value");
	}

	/**
	 * The approved KOS entries of the registry by the study UID of their event code, once it holds n KOS entries (approved
	 * or replaced) and the daemon has no info file left to process.
	 */
	private Map<String, Element> awaitKos(XdsRegistryStandIn registry, int n) throws Exception {
		Map<String, Element> kos = new HashMap<>();
		int all = 0;
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			kos.clear();
			all = 0;
			synchronized (registry) {
				for (Element o : registry.objects.values())
					if ("ExtrinsicObject".equals(o.getLocalName())) {
						all++;
						if (XdsRegistryStandIn.APPROVED.equals(o.getAttribute("status")))
							kos.put(XdsRegistryStandIn.slot(o, "studyInstanceUID"), o);
					}
			}
			File[] pending = dir.resolve("proxyInfo").toFile().listFiles(f -> f.getName().endsWith(".json"));
			if (all >= n && (pending == null || pending.length == 0)) break;
		}
		assertEquals(n, all, "KOS made: " + kos.keySet());
		return kos;
	}

	private int store(int port, String calledAet, String callingAet, Dataset ds) throws Exception {
		StoreScu scu = new StoreScu(ds.getString(0x00080016), new ArrayList<>(), stl);
		scu.openAssoc(dcme(port, calledAet), callingAet, stl);
		try {
			return scu.doStore(ds, ds.getString(0x00080018));
		} finally {
			scu.closeAssoc();
		}
	}

	/** The shipped DCMServerKOS.xml with the test's ports, registry, PIX manager and info folder. */
	private void startKos(int proxy, int pacs, String registry, String pix) throws Exception {
		String cfg = new String(getClass().getClassLoader().getResourceAsStream("cs/DCMServerKOS.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("port=\"11115\"", "port=\"" + proxy + "\"").replace("port=\"11116\"", "port=\"" + pacs + "\"")
				.replace("http://localhost:8096/xds", registry).replace("http://localhost:8095/pixpdq", pix)
				.replace("\"StudyInfoKOS\"", "\"" + dir.resolve("proxyInfo") + "\"");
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
		ds.putCS(0x00080060, "CT");
		ds.putXX(0x00100020, "4711");
		ds.putUI(0x0020000D, STUDY);
		ds.putUI(0x0020000E, STUDY + ".1");
		ds.putUS(0x00280010, 2);
		ds.putUS(0x00280011, 2);
		return ds;
	}

	/** An image of patient 4711, Muster^Max, of a study with date, time, description and accession number. */
	private static Dataset named(String sopClass, String instance) {
		Dataset ds = object(sopClass, instance);
		ds.putXX(0x00100010, "Muster^Max");
		ds.putXX(0x00100030, "19650412");
		ds.putXX(0x00080020, "20240131");
		ds.putXX(0x00080030, "101500");
		ds.putXX(0x00081030, "Thorax");
		ds.putXX(0x00080050, "A4711");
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
