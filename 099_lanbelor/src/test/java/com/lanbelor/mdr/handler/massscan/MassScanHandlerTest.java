/*
 * Drives one pass of the MassScan timer daemon of cs/SusiMDRMassScan.xml against local XDS,
 * PIX/PDQ and STS servers. The test registers a patient under two ids and lays out three
 * organisation directories of PDF files and semicolon-delimited metafiles. It rewrites the
 * resource by adding a CLINIC copy of the HOSP resource, the scan root, long timer periods and the
 * server urls, then starts the host. After runOnce it polls until the expected documents and error
 * files exist and stops the host. It then checks the submitted patient ids, the error info text,
 * the removed metafile, the error file contents and the write permission.
 */
package com.lanbelor.mdr.handler.massscan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.daemon.SusiTimerDaemon;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped mass scan daemon of cs/SusiMDRMassScan.xml with the XDS registry/repository, PIX/PDQ and STS stand-ins:
 * a metadata file of an organisation's directory with two documents of a patient PDQ knows and one of a patient it
 * does not know; the two are submitted for the patient's XDS id, the third is refused into an error file, written back
 * in the metafile's delimiter as is a line that cannot be read (organisation CLINIC). A metafile of an organisation with
 * no configuration (OTHER) becomes an error file that can be written again.
 */
class MassScanHandlerTest {

	/**
	 * Shared temporary root for the massscan directories and the rewritten configuration.
	 */
	@TempDir
	static Path dir;

	@Test
	void submitsTheDocumentsOfAMetadataFileAndRefusesAnUnknownPatient() throws Exception {
		StsKeyStore.ensure();
		// The three servers are closed only after the inner finally has stopped the host.
		try (XdsRegistryStandIn xds = new XdsRegistryStandIn(0); V3ManagerStandIn pdq = new V3ManagerStandIn(0); STSStandIn sts = new STSStandIn(0)) {
			PixV3Consumer pix = new PixV3Consumer();
			pix.setEndpoint(new URL(pdq.url()));
			RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
			patient.addPatientId("4711", "1.2.3.9", null);
			patient.addPatientId("X4711", "1.2.40.0.99", null);
			patient.addPersonName("Muster", "Max", null, null);
			// The patient is registered before the host runs, so a lookup of 4711 can find them
			// while 4799 stays unknown.
			pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
			Path hosp = Files.createDirectories(dir.resolve("massscan/HOSP"));
			for (String name : new String[] { "a.pdf", "b.pdf", "c.pdf" })
				Files.writeString(hosp.resolve(name), "%PDF-1.4 " + name, StandardCharsets.US_ASCII);
			// The first two lines name patient 4711 with a.pdf and b.pdf, and the third names the
			// unregistered 4799 with c.pdf.
			Files.writeString(hosp.resolve("scan.csv"), "Befund;HOSP;4711;scanner;a.pdf;20250101100000;Entlassungsbrief\n"
					+ "Befund;HOSP;4711;scanner;b.pdf;20250101100500;Laborbefund\nBefund;HOSP;4799;scanner;c.pdf;20250101101000;Unbekannt\n");
			Path clinic = Files.createDirectories(dir.resolve("massscan/CLINIC"));
			// A line of only four fields cannot be read and is expected back in CLINIC's error
			// file.
			Files.writeString(clinic.resolve("short.csv"), "Befund;CLINIC;4711;scanner\n");
			Path other = Files.createDirectories(dir.resolve("massscan/OTHER"));
			// OTHER gets no configuration resource, so this whole metafile is expected to become
			// an error file.
			Files.writeString(other.resolve("scan.csv"), "Befund;OTHER;4711;scanner;a.pdf;20250101100000;Entlassungsbrief\n");
			String cfg;
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("cs/SusiMDRMassScan.xml")) {
				cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// (?s) lets .*? span line breaks, and the lazy match stops at the first closing tag,
			// so exactly the HOSP resource is captured.
			Matcher hospital = Pattern.compile("(?s)<Resource key=\"HOSP\">.*?</Resource>").matcher(cfg);
			hospital.find();
			// Appends a copy of that resource keyed CLINIC, giving CLINIC a configuration while
			// OTHER still has none.
			cfg = cfg.replace(hospital.group(), hospital.group() + hospital.group().replace("\"HOSP\"", "\"CLINIC\""));
			Path file = dir.resolve("SusiMDRMassScan.xml");
			// An interval and delay of 3600000 ms (one hour) keep the daemon's own timer idle
			// during the test, so only runOnce processes the files.
			Files.writeString(file, cfg.replace("target/massscan", dir.resolve("massscan").toString()).replace("interval=\"10000\"", "interval=\"3600000\"")
					.replace("delay=\"1000\"", "delay=\"3600000\"").replace("http://localhost:8096/xds", xds.url())
					.replace("http://localhost:8095/pixpdq", pdq.url()).replace("http://localhost:8097/sts", sts.url()));
			COBClassModelHl7Client.init();
			COBClassModelSecurity.init();
			Domains.init();
			COBClassModelMemCache.init();
			SusiMain<SusiBaseService> host = new SusiMain<SusiBaseService>(new String[] { file.toString() }, SusiBaseService.class, "SusiMDRMassScan");
			host.start();
			try {
				((SusiTimerDaemon) host.services().stream().filter(s -> s.getKey().equals("MassScan")).findFirst().get()).runOnce();
				// Polls at most 100 times at 200 ms, about 20 s, until both HOSP documents are in
				// the registry and HOSP has an error file. On timeout the loop simply ends and the
				// assertions report what is missing.
				for (int i = 0; i < 100 && (xds.documents.size() < 2 || errors(hosp) == 0); i++)
					Thread.sleep(200);
				// Uses the same bound, waiting until CLINIC and OTHER each have one error file.
				for (int i = 0; i < 100 && errors(clinic) + errors(other) < 2; i++)
					Thread.sleep(200);
			} finally {
				host.stop();
			}
			assertEquals(2, xds.documents.size());
			assertTrue(xds.documents.values().stream().anyMatch(d -> new String(d, StandardCharsets.US_ASCII).equals("%PDF-1.4 b.pdf")));
			// For each ExtrinsicObject with a sourcePatientId slot, the value of its first
			// ExternalIdentifier is taken. Both must be X4711 in 1.2.40.0.99, the patient's id in
			// that domain rather than the metafile's 4711.
			assertEquals(List.of("X4711^^^&1.2.40.0.99&ISO", "X4711^^^&1.2.40.0.99&ISO"), xds.objects.values().stream()
					.filter(o -> o.getLocalName().equals("ExtrinsicObject")).map(o -> XdsRegistryStandIn.slot(o, "sourcePatientId") != null
							? ((org.w3c.dom.Element) o.getElementsByTagNameNS("*", "ExternalIdentifier").item(0)).getAttribute("value") : null)
					.collect(Collectors.toList()));
			assertEquals(1, errors(hosp));
			try (Stream<Path> files = Files.walk(hosp)) {
				String info = Files.readString(files.filter(f -> f.toString().endsWith(".info")).findFirst().get());
				assertTrue(info.contains("msc-9: Unable to find patient."), info);
			}
			// The processed metafile no longer exists under its name.
			assertTrue(Files.notExists(hosp.resolve("scan.csv")));
			// The refused line is written back with every field quoted, the same semicolon
			// delimiter and a CRLF ending.
			assertEquals("\"Befund\";\"HOSP\";\"4799\";\"scanner\";\"c.pdf\";\"20250101101000\";\"Unbekannt\"\r\n", Files.readString(error(hosp)));
			assertEquals("\"Befund\";\"CLINIC\";\"4711\";\"scanner\"\r\n", Files.readString(error(clinic)));
			// getPosixFilePermissions throws on file systems without POSIX attributes.
			assertTrue(Files.getPosixFilePermissions(error(other)).contains(PosixFilePermission.OWNER_WRITE));
		}
	}

	/**
	 * Walks the directory recursively and returns the first .err file; get() throws when there is
	 * none.
	 */
	private static Path error(Path organisation) throws Exception {
		try (Stream<Path> files = Files.walk(organisation)) {
			return files.filter(f -> f.toString().endsWith(".err")).findFirst().get();
		}
	}

	/**
	 * Counts .err files at any depth. The walk stream is closed by try-with-resources to release
	 * its directory handles.
	 */
	private static long errors(Path organisation) throws Exception {
		try (Stream<Path> files = Files.walk(organisation)) {
			return files.filter(f -> f.toString().endsWith(".err")).count();
		}
	}
}
